/*
 * Callback contract for a permission check: a justification screen may be offered first, then the
 * results arrive as three lists of permission names.
 */
package common;

import android.content.Intent;

import java.util.List;

/**
 * Receives the outcome of a permission check.
 */
public interface PermissionListener {
    /**
     * The screen that explains why the permissions are needed, or null for none.
     */
    Intent getJustificationIntent();

    void onPermissionResult(List<String> permissionsGranted,
                            List<String> permissionsDenied,
                            List<String> permissionsDontAsk);
}
