/*
 * Android service that returns a new analytics binder each time onBind is called.
 */
package com.prinevia.zips;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NPAService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new NPAService$AnalyticsBinder();
    }
}
