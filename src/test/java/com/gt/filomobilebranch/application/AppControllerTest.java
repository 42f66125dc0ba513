/*
 * Checks what the application object has set up by the time a test runs: Firebase, the build
 * flavor, the offline CMS texts in both languages, and a crash-report custom key named IPAddress.
 * The key is found in the files Crashlytics writes, after Phone.run gives its thread time, and
 * read turns each file into a string for the search.
 */
package com.gt.filomobilebranch.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.gt.common.constant.FlavorConstant;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class AppControllerTest {

    /** The process start: Firebase up from the manifest, the crash reports' IP key, flavor "prd", offline CMS texts. */
    @Test
    public void onCreateTagsCrashReportsSetsFlavorAndLoadsOfflineCms() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The runner creates the app's own AppController, so its onCreate has already run.
        assertTrue(app instanceof AppController);
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals("prd", FlavorConstant.getBuildFlavor());
        // The two languages give different texts for the same key, which shows that each loaded
        // its own content.
        assertEquals("Tamam", AppContext.getInstance().getCmsOfflineTrContent().getLabels().get("common").get("ok-btn"));
        assertEquals("OK", AppContext.getInstance().getCmsOfflineEnContent().getLabels().get("common").get("ok-btn"));

        // Crashlytics writes the custom keys of its open session on its own thread, under the files of the
        // application that Firebase started with (the first one in this JVM).
        Phone.run(1000);
        // Files.walk holds directory handles open, so try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(FirebaseApp.getInstance().getApplicationContext().getFilesDir().toPath())) {
            // Only files named keys are read, and the quoted name "IPAddress" is enough; its value
            // is not checked.
            assertTrue(files.filter(file -> file.endsWith("keys")).anyMatch(file -> read(file).contains("\"IPAddress\"")));
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), "UTF-8");
        } catch (IOException e) {
            // The checked IOException is wrapped because read is called from a stream lambda that
            // cannot throw it.
            throw new IllegalStateException(e);
        }
    }
}
