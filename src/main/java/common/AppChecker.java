/*
 * Declares one session check that callers run with a Context.
 */
package common;

import android.content.Context;

/**
 * A check of the app's session; true means safe.
 */
public interface AppChecker {
    boolean check(Context context);
}
