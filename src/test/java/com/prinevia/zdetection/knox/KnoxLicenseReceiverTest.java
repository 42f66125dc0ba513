package com.prinevia.zdetection.knox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class KnoxLicenseReceiverTest {

    // The license status broadcast reaches the receiver the manifest registers; only error code 0
    // marks the license enabled.
    @Test
    public void licenseIsEnabledByStatusWithoutError() {
        Application app = RuntimeEnvironment.getApplication();
        KnoxLicenseReceiver.isEnabled = false;
        Intent status = new Intent("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");

        app.sendBroadcast(new Intent(status).putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 999));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(KnoxLicenseReceiver.isEnabled);

        app.sendBroadcast(new Intent(status).putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KnoxLicenseReceiver.isEnabled);
    }

    // Knox's result of an audit log dump moves the dump out of the app's private files into the
    // app's own external folder, not into shared storage.
    @Test
    public void auditLogDumpGoesToTheAppsOwnFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KnoxManager.activateLicense(app);
        Files.write(app.getFileStreamPath("dump.gz").toPath(), new byte[] {1, 2, 3});

        app.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT")
            .putExtra("com.samsung.android.knox.intent.extra.AUDIT_RESULT", 0), KnoxManager.KNOX_ANDROID_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(app.getExternalFilesDir(null), "dump_audit.gz").toPath()));
        assertFalse(app.getFileStreamPath("dump.gz").exists());
    }
}
