/*
 * Checks that the test app's own package appears in FileUtils' installed list and is not treated
 * as a system app.
 */
package common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import phone.PhoneRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneRunner.class)
public class FileUtilsTest {

    // The quick malware scan covers the installed apps that are not part of the system.
    @Test
    public void installedAppIsListedAndNotSystem() {
        Context context = RuntimeEnvironment.getApplication();
        // The test app is installed as a non-system package, so the list must contain it even with
        // false as the second argument.
        assertTrue(FileUtils.getAllInstalledPackages(context, false).contains(context.getPackageName()));
        assertFalse(FileUtils.isSystemApp(context, context.getPackageName()));
    }
}
