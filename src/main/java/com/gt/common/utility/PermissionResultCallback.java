/*
 * Outcomes of a permission request by request code; a partial grant also lists the granted
 * permissions.
 */
package com.gt.common.utility;

import java.util.ArrayList;

public interface PermissionResultCallback {
    void PermissionGranted(int requestCode);
    void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

    void PermissionDenied(int requestCode);
    void NeverAskAgain(int requestCode);
}
