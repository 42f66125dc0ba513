/*
 * Keeps one URL from construction until it runs, then passes it, together with the service it runs
 * on, to the static whitelist accessor.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Adds a URL to the VPN's whitelist.
 */
public class WhitelistAction implements ZVpnService.ServiceAction {
    private final String url;

    public WhitelistAction(String url) {
        this.url = url;
    }

    @Override
    public void run(ZVpnService service) {
        ZVpnService.accessWhitelist(url, service);
    }
}
