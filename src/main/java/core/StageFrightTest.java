package core;

import android.content.Context;
import android.os.Build;

/**
 * The StageFright media library bugs are fixed in Android 6.0 (API 23); older releases count as
 * vulnerable.
 */
public class StageFrightTest {
    public static StageFrightResult run(Context context) {
        return new StageFrightResult(Build.VERSION.SDK_INT < Build.VERSION_CODES.M, null);
    }
}
