/*
 * Receives the result of a location lookup, or a failure notice.
 */
package com.gt.filomobilebranch.utility;

import android.location.Location;

public interface MapEventListener {
    void onMapResult(Location location);

    void onMapError();
}
