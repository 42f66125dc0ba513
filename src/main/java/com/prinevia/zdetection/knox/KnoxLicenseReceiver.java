/*
 * Handles the Knox license status broadcast by reading the error code extra from an intent whose
 * action is the license-status action and setting the static isEnabled flag to true when that code
 * is 0. A missing extra falls back to DEFAULT_ERROR_CODE, so it is treated as a failure, and
 * isEnabled is never reset to false here.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class KnoxLicenseReceiver extends BroadcastReceiver {

    private static final String TAG = "ZKNOX";
    /**
     * Static and unsynchronized, and written only by onReceive, so it stays false until a
     * successful license broadcast reaches this receiver.
     */
    public static boolean isEnabled;
    private int DEFAULT_ERROR_CODE = -1;

    private void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
    }

    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                // The -1 default keeps an intent that lacks the extra out of the success branch.
                int errorCodeFromReceiver = intent.getIntExtra(
                        "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                // Only 0 counts as success; any other code leaves isEnabled as it was rather than
                // clearing it.
                if (errorCodeFromReceiver == 0) {
                    isEnabled = true;
                } else {
                    switch (errorCodeFromReceiver) {
                        case 101:
                        case 102:
                        case 201:
                        case 203:
                        case 204:
                        case 205:
                        case 301:
                        case 401:
                        case 501:
                        case 502:
                        case 601:
                            showToast(context, -1);
                            context.getString(-1);
                            break;
                        default:
                            intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                            break;
                    }
                }
            }
        }
    }
}
