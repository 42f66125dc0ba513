/*
 * A deferred call that keeps a reference to the service until it runs, and then asks that service
 * to reopen its native resources.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Reopens the native phishing databases from the files directory.
 */
public class PhishingDbReloadTask implements Runnable {
    private final ZVpnService service;

    public PhishingDbReloadTask(ZVpnService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ZVpnService.accessReopenNativeResources(service);
    }
}
