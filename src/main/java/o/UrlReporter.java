/*
 * Turns a blocked URL into an engine event. It builds a MALICIOUS_WEBSITE detection with the URL
 * as the suspected URL of a host attack, wraps that in an IPS event, and passes it to
 * Zcloud.notifyZipsEvent.
 */
package o;

import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import common.Logger2;

/**
 * Reports malicious web sites to the engine.
 */
public class UrlReporter {
    /**
     * Reports a MALICIOUS_WEBSITE threat for a page the VPN blocked.
     */
    public void maliciousUrlBlocked(String url) {
        // A null or empty URL is logged and dropped, so no event is ever sent without a URL.
        if (TextUtils.isEmpty(url)) {
            Logger2.warn("maliciousUrlBlocked - url was blank");
            return;
        }
        // The type is converted by number from the API enum value to the protocol enum. For a
        // number it does not know, valueOf gives null, and the generated builder rejects a null
        // type.
        ZipsZcloud.zEventThreatDetected detected = ZipsZcloud.zEventThreatDetected.newBuilder()
                .setType(ZipsZcloud.threat_type.valueOf(ThreatType.MALICIOUS_WEBSITE.getValue()))
                .setHostAttack(ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder().setSuspectedUrl(url).build())
                .build();
        ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(detected).build();
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
    }
}
