/*
 * Creates DetectionService through Robolectric, then calls the static stopDetection twice and
 * reads the stop requests that the shadow application records.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class DetectionServiceTest {

    // Started, the service runs until stopDetection stops it; a second stop asks for nothing.
    @Test
    public void startedServiceIsStoppedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // create runs only onCreate, which sets the static running flag; onStartCommand is then
        // called by hand to check that it returns START_NOT_STICKY, so the system does not
        // recreate the service after killing it.
        DetectionService service = Robolectric.buildService(DetectionService.class).create().get();
        assertTrue(DetectionService.running);
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, DetectionService.class), 0, 1));

        DetectionService.stopDetection(app);
        assertFalse(DetectionService.running);
        // The stop shows up as a stopService request for DetectionService, queued on the shadow
        // application.
        assertEquals(DetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        DetectionService.stopDetection(app);
        // The first request was taken off the queue above, so null here means the second stop
        // queued nothing.
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
