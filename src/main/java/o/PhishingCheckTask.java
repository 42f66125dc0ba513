/*
 * Stores a service, a session key and a URL when constructed. When run, it reports that URL as
 * clean for that session through the service's static accessor, without checking the URL at all.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Answers a phishing check as clean; used while phishing threats are not collected.
 */
public class PhishingCheckTask implements Runnable {
    private final ZVpnService service;
    private final String sessionKey;
    private final String url;

    public PhishingCheckTask(ZVpnService service, String sessionKey, String url) {
        this.service = service;
        this.sessionKey = sessionKey;
        this.url = url;
    }

    @Override
    public void run() {
        ZVpnService.accessNotifyPhishingCheckClean(service, sessionKey, url);
    }
}
