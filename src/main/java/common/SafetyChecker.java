/*
 * Decides session safety from the native root check: check fails only when
 * Zips.isRootedOrJailbroken() returns exactly 1, and both contexts go unused.
 */
package common;

import android.content.Context;

import com.prinevia.zips.Zips;

/**
 * The session is safe while the native engine finds the device not rooted.
 */
public class SafetyChecker implements AppChecker {
    public SafetyChecker(Context context) {
    }

    @Override
    public boolean check(Context context) {
        return Zips.isRootedOrJailbroken() != 1;
    }
}
