/*
 * Tracks whether this Android service exists through the static running flag, which onCreate sets
 * and onDestroy clears. stopDetection clears the flag itself before asking the system to stop the
 * service. onStartCommand logs, makes calls whose results are discarded and returns
 * START_NOT_STICKY, so the system does not restart the service after killing it. Binding hands out
 * an empty LocalBinder.
 */
package com.prinevia.zdetection.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import common.Logger2;

/**
 * Background Android Service used by the detection.
 * <p>
 * {@link #running} tells whether the service is currently created.
 */
public class DetectionService extends Service {

    private final IBinder binder = new LocalBinder();

    /**
     * Not synchronized or volatile, so it is only a hint read from the main thread, where the
     * lifecycle callbacks run.
     */
    public static boolean running;

    private static final String TAG = "DetectionService";

    public final class LocalBinder extends Binder {
    }

    public static void stopDetection(Context context) {

        // stop the service.

        if (DetectionService.running) {
            // Cleared before stopService so a second call made before onDestroy runs does not send
            // another stop request.
            DetectionService.running = false;
            context.stopService(new Intent(context, DetectionService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger2.log(Log.INFO, TAG + ": onCreate");

        DetectionService.running = true;
    }

    @Override
    public void onDestroy() {
        Logger2.log(Log.INFO, TAG + ": onDestroy");

        DetectionService.running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.d(TAG + ": onStartCommand");

        // the returned services are not used
        getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZDetectionInternal.getDetectionConfig();
            getApplicationContext();
        }

        // START_NOT_STICKY: if the process is killed, the service stays stopped until started
        // again.
        return START_NOT_STICKY;
    }
}
