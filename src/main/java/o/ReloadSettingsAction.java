/*
 * A stateless singleton; the private constructor leaves INSTANCE as the only object. Running it
 * makes the given service push its current VPN settings again.
 */
package o;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Sends the current VPN settings to the native side again.
 */
public final class ReloadSettingsAction implements ZVpnService.ServiceAction {
    public static final ReloadSettingsAction INSTANCE = new ReloadSettingsAction();

    private ReloadSettingsAction() {
    }

    @Override
    public void run(ZVpnService service) {
        service.reloadVPNSettings();
    }
}
