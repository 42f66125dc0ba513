/*
 * Empty ProfileStore: the constructor ignores its context and the class keeps no state.
 */
package common;

import android.content.Context;

/**
 * The profile store ZDetectionInternal creates on first use.
 */
public class ProfileStoreImpl implements ProfileStore {
    public ProfileStoreImpl(Context context) {
    }
}
