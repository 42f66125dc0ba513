/*
 * A stateless singleton that stops the VPN of whichever service it runs on. INSTANCE is the only
 * object.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Stops the VPN.
 */
public final class StopVpnAction implements ZVpnService.ServiceAction {
    public static final StopVpnAction INSTANCE = new StopVpnAction();

    private StopVpnAction() {
    }

    @Override
    public void run(ZVpnService service) {
        ZVpnService.accessStopVpn(service);
    }
}
