/*
 * Keeps a target service fixed at construction. When run, it passes both the running service and
 * that target to the Wi-Fi change accessor; the two need not be the same object.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Tells the native side of the VPN that the Wi-Fi changed.
 */
public class WifiChangeAction implements ZVpnService.ServiceAction {
    private final ZVpnService target;

    public WifiChangeAction(ZVpnService target) {
        this.target = target;
    }

    @Override
    public void run(ZVpnService service) {
        ZVpnService.accessNotifyVpnWifiChange(service, target);
    }
}
