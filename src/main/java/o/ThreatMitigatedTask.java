/*
 * Holds a threat and its row URI. When run, it passes both to Threat.notifyThreatUriChanged; it
 * does not change the row itself.
 */
package o;

import android.net.Uri;

import com.prinevia.zdetection.db.model.Threat;

/**
 * Tells the listeners that a threat's row was marked mitigated.
 */
public class ThreatMitigatedTask implements Runnable {
    private final Threat threat;
    private final Uri uri;

    public ThreatMitigatedTask(Threat threat, Uri uri) {
        this.threat = threat;
        this.uri = uri;
    }

    @Override
    public void run() {
        Threat.notifyThreatUriChanged(threat, uri);
    }
}
