/*
 * Writes an AppContext holding a manager login, the authenticated flag and one JS callback
 * subscription into a Parcel. It reads the AppContext back and checks all three, as when the
 * activity state returns after the process is recreated.
 */
package com.gt.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.gt.common.model.AuthState;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session is saved with AppContext in the activity state and must come back whole when the
 * process is recreated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionDataTest {

    @Test
    public void sessionSurvivesTheSavedAppContext() {
        AppContext saved = new AppContext();
        saved.getSessionData().setAuthState(AuthState.MGR_LOGGED_IN);
        saved.getSessionData().setAuthenticated(true);
        saved.getSessionData().getJsCallbacks().put("SESSION_IDLE", true);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(saved, 0);
        // Rewinds to the start, because reading from the write position would find no data.
        parcel.setDataPosition(0);
        AppContext restored = parcel.readParcelable(AppContext.class.getClassLoader());
        parcel.recycle();

        assertEquals(AuthState.MGR_LOGGED_IN, restored.getSessionData().getAuthState());
        assertTrue(restored.getSessionData().isAuthenticated());
        // checkIfSubscribedCallBack answers from the callbacks map, so the map must come back with
        // its entry.
        assertTrue(restored.checkIfSubscribedCallBack("SESSION_IDLE"));
    }
}
