/*
 * Drives ZDetectionInternal's static start and stop in one test. A start records the application
 * as the context and sets up the cloud login handler. A stop also ends a running DetectionService.
 * After that, a start with the same config stays uninitialized until addThreatFilter is called.
 */
package com.prinevia.zdetection.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.service.DetectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import common.CloudSetup;
import common.DefaultDetectionConfig;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ZDetectionInternalTest {

    // Detection starts with the host's context; stopping it stops the detection service and
    // blocks later starts until a threat filter is added.
    @Test
    public void detectionStartsStopsAndRestartsByThreatFilter() {
        Application app = RuntimeEnvironment.getApplication();
        ZDetectionInternal.startDetection(app, new DefaultDetectionConfig());
        assertTrue(ZDetectionInternal.isInitialized());
        assertTrue(ZDetectionInternal.isStarted());
        assertSame(app, ZDetectionInternal.getAppContext());
        assertNotNull(CloudSetup.getInstance().loginHandler);

        // The service is created first so that stopAllDetection2 has a running DetectionService to
        // end; creating it sets the static running flag that is checked afterwards.
        Robolectric.buildService(DetectionService.class).create();
        ZDetectionInternal.stopAllDetection2();
        assertFalse(ZDetectionInternal.isStarted());
        assertFalse(DetectionService.running);

        ZDetectionInternal.startDetection(app, new DefaultDetectionConfig());
        assertFalse(ZDetectionInternal.isInitialized());
        // The filter lambda ignores every threat; only the call itself matters here, since it is
        // what brings isInitialized back to true.
        ZDetectionInternal.addThreatFilter(app, ThreatSeverity.IMPORTANT, threat -> { });
        assertTrue(ZDetectionInternal.isInitialized());
    }
}
