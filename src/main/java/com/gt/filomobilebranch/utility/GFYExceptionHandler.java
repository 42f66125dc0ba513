/*
 * Crash handler that records an uncaught exception in Firebase Crashlytics and restarts the app
 * from SplashScreenActivity. The constructor installs it as the default handler for every thread.
 * The restart intent carries an extra naming this class, which marks restarts made by this
 * handler.
 */
package com.gt.filomobilebranch.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.activity.SplashScreenActivity;

public class GFYExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity context;
    public static final String EXTRA_MY_EXCEPTION_HANDLER = "EXTRA_MY_EXCEPTION_HANDLER";

    public GFYExceptionHandler(Activity context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);// Register this handler as the default for all threads
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        try {
            int pid = Process.myPid();
            GFYLogger.error("Exception",exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.putExtra(EXTRA_MY_EXCEPTION_HANDLER, GFYExceptionHandler.class.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // Waits 2 seconds before starting the splash screen; if the thread is interrupted
            // during the wait, the interrupt flag is restored, the exception is logged and no
            // restart happens.
            Thread.sleep(2000);
            context.startActivity(intent);
            Process.killProcess(pid);
            // Terminate the VM
            System.exit(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            GFYLogger.error("Exception",exception.getMessage());
        } catch (Exception e) {
            GFYLogger.error("Exception",exception.getMessage());
        }
    }
}
