/*
 * Reports storage encryption as on only for the active and per-user active statuses; default-key,
 * inactive, activating and unsupported all give false.
 */
package core;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * Storage encryption, as the device policy manager reports it for the library's app context.
 */
public class EncryptionCheck {
    public static boolean isEnabled() {
        Context context = ZDetectionInternal.getAppContext();
        // Before the library has an app context, or when the policy service is missing, the answer
        // is false rather than an exception.
        if (context == null) {
            return false;
        }
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (manager == null) {
            return false;
        }
        int status = manager.getStorageEncryptionStatus();
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }
}
