/*
 * Builds one of each interceptor exception around a RecordingScreen. The order of the recorded
 * calls then shows that each constructor alone calls its own alert on the screen, once and nothing
 * more.
 */
package com.gt.service.exception;

import static org.junit.Assert.assertEquals;

import com.gt.service.utility.ActivityControlCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each exception the request interceptors throw must be an IOException (so the call fails
 * through onFailure) and must tell the screen the one alert that belongs to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterceptorExceptionsTest {

    @Test
    public void eachExceptionTellsItsOwnAlert() {
        RecordingScreen screen = new RecordingScreen();
        // Typing the list as IOException makes the compiler check that each exception is one.
        List<IOException> thrown = new ArrayList<>();
        // Nothing is thrown, because constructing the exception is enough for it to call the
        // screen.
        thrown.add(new NoConnectivityException(screen));
        thrown.add(new ServerErrorException(screen));
        thrown.add(new LogoutException(screen));
        thrown.add(new DefaultErrorException(screen));

        // The recorded order follows the construction order, and no progress-dialog call may
        // appear.
        assertEquals("[giveConnectionAlert, serverErrorAlert, doLogout, defaultErrorAlert]", screen.calls.toString());
    }

    /**
     * Records each callback's name in call order, so one string comparison checks both which
     * alerts ran and how often.
     */
    private static class RecordingScreen extends ActivityControlCallBack {
        final List<String> calls = new ArrayList<>();

        @Override public void doLogout() { calls.add("doLogout"); }
        @Override public void showProggresDialog() { calls.add("showProggresDialog"); }
        @Override public void dismissProggresDialog() { calls.add("dismissProggresDialog"); }
        @Override public void giveConnectionAlert() { calls.add("giveConnectionAlert"); }
        @Override public void serverErrorAlert() { calls.add("serverErrorAlert"); }
        @Override public void defaultErrorAlert() { calls.add("defaultErrorAlert"); }
    }
}
