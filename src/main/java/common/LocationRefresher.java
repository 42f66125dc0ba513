/*
 * One listener instance serves every enabled provider and only logs each fix it receives.
 * Callbacks are delivered on the main looper, whatever thread calls refresh. Each request ends by
 * itself after one fix, so nothing is unregistered here.
 */
package common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks every enabled location provider for one new fix, so the next reading of the last known
 * location is fresh. Needs a location permission.
 */
public class LocationRefresher {
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void refresh(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service nothing is requested.
        if (manager == null) {
            return;
        }
        // A new listener per refresh call, so calls in quick succession each get their own
        // callbacks.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger2.debug("LocationRefresher: new fix from " + location.getProvider());
            }
        };
        // getProviders(true) lists only enabled providers; without a location permission
        // requestSingleUpdate throws SecurityException, which is not caught here.
        for (String provider : manager.getProviders(true)) {
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        }
    }
}
