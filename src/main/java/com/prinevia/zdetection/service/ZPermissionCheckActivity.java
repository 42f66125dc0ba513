/*
 * Runs queued runtime permission requests in one activity and broadcasts the outcome. launch
 * either starts the activity or, when an instance already exists, turns the request into a
 * PermissionEntry appended to that instance's pendingEntries. processIntentQueue takes the last
 * unprocessed entry, finds which of its permissions are still missing, and either opens the
 * caller's justification screen or requests them, asking for VPN consent first. Each result
 * callback calls processIntentQueue again. When no entry is left, sendStatusBroadcasts reports
 * granted, denied and denied-forever lists for every processed permission and ends the task.
 */
package com.prinevia.zdetection.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prinevia.zdetection.utils.ZPermissionChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import common.Logger2;
import common.ResourceIds;

public class ZPermissionCheckActivity extends Activity {

    private final static String TAG = "ZPermissionCheckActivity";
    /**
     * The three request codes let onActivityResult and onRequestPermissionsResult tell apart which
     * prompt has just returned.
     */
    private final static int REQUEST_CODE_PERMISSIONS = 123;

    // request code used for the VPN consent prompt
    private final static int REQUEST_CODE_VPN_INTERCEPTION = 125;
    private final static int REQUEST_CODE_JUSTIFICATION = 124;

    /**
     * Union of the permissions of every processed entry, without duplicates. It lets later entries
     * skip permissions already asked for, and it is the list broadcast at the end.
     */
    private final ArrayList<String> processedPermissions = new ArrayList<>();
    /**
     * Entries are never removed; the processed flag marks the ones already handled.
     */
    private final LinkedList<PermissionEntry> pendingEntries = new LinkedList<>();
    /**
     * Set by sendStatusBroadcasts so that onStop does not broadcast a second time.
     */
    boolean broadcastSent = false;
    /**
     * True while the justification activity covers this one, so the onStop caused by that activity
     * does not broadcast too early.
     */
    boolean awaitingJustification = false;
    /**
     * Non-null only while the VPN consent screen is open; it holds the other permissions to
     * request once that screen returns.
     */
    private ArrayList<String> permissionsAfterVpn = null;

    /**
     * Set in onCreate and cleared in onDestroy. While set, launch queues onto this activity
     * instead of starting a new one.
     */
    private static ZPermissionCheckActivity instance;

    /**
     * permissions must not be null, because its size is logged.
     */
    public static void launch(Context context, ArrayList<String> permissions,
                              Intent justificationIntent, boolean alwaysShowJustification) {

        Logger2.d(TAG + ": launch()");

        Intent launchIntent = createLaunchIntent(context, permissions,
                justificationIntent, alwaysShowJustification);

        Logger2.d(TAG + ": \tPermissions: " + permissions.size());

        if (ZPermissionCheckActivity.instance == null) {

            // no Activity running, so launch it
            Logger2.d(TAG + ": \tStarting new Activity...");
            context.startActivity(launchIntent);

        } else {

            // an Activity already exists so add this request to the queue
            Logger2.d(TAG + ": \tAdding to existing Activity queue.");
            ZPermissionCheckActivity.instance.enqueueIntent(launchIntent);
        }
    }


    public static Intent createLaunchIntent(Context context, ArrayList<String> permissions,
                                            Intent justificationIntent, boolean alwaysShowJustification) {
        Intent intent = new Intent(context, ZPermissionCheckActivity.class);

        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context, and NO_ANIMATION
        // matches the overridePendingTransition(0, 0) in onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putStringArrayListExtra("permissions", permissions);

        if (justificationIntent != null) {

            // if we were supplied with a justification Intent then add it to the Intent extra
            // but also add the alwaysShowJustification value at the same time
            intent.putExtra("justificationIntent", justificationIntent);
            intent.putExtra("alwaysShowJustification", alwaysShowJustification);
        } else {

            // Without a justification intent the flag is always stored as false, so it can never
            // force a justification.
            intent.putExtra("alwaysShowJustification", false);
        }

        return intent;
    }

    /**
     * Copies the extras written by createLaunchIntent into a new entry. A missing permissions
     * extra becomes an empty list, and that entry then broadcasts nothing of its own.
     */
    private void enqueueIntent(Intent intent) {
        Logger2.d(TAG + ": processIntent(): " + intent);
        PermissionEntry intentEntry = new PermissionEntry();

        if (intent.hasExtra("justificationIntent")) {
            intentEntry.justificationIntent = intent.getParcelableExtra("justificationIntent");
            Logger2.d(TAG + ": \tWill launch: " + intentEntry.justificationIntent + " when justification required.");
        }

        if (intent.hasExtra("alwaysShowJustification")) {
            intentEntry.alwaysShowJustification = intent.getBooleanExtra("alwaysShowJustification", false);
        }

        Logger2.d(TAG + ": \talwaysShowJustification: " + intentEntry.alwaysShowJustification);

        // get permissions from intent
        intentEntry.permissions = getPermissionsFromIntent(intent);
        intentEntry.launchIntent = intent;
        Logger2.d(TAG + ": \tAdding entry: " + intentEntry);
        pendingEntries.add(intentEntry);
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.log(Log.INFO, TAG + ": finish()");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger2.d(TAG + ": onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

        switch (requestCode) {
            // resultCode is ignored; the permission state is checked again when the queue runs.
            case REQUEST_CODE_JUSTIFICATION:
                // the justification Intent returned
                processIntentQueue();

                break;
            case REQUEST_CODE_VPN_INTERCEPTION:
                // the VPN consent screen returned, so request the remaining permissions
                List<String> remaining = permissionsAfterVpn;
                // Cleared before use so that a later VPN result cannot request the same list
                // again.
                permissionsAfterVpn = null;
                if (remaining != null && !remaining.isEmpty()) {
                    // Requests the rest; the queue then continues from onRequestPermissionsResult.
                    requestMissingPermissions(remaining);
                } else {
                    processIntentQueue();
                }

                break;
        }

        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.permissioncheck);

        ZPermissionCheckActivity.instance = this;

        overridePendingTransition(0, 0);

        Logger2.d(TAG + ": onCreate: SDK_INT=" + Build.VERSION.SDK_INT);

        // The activity's own launch intent becomes the first queue entry; later launches arrive
        // through enqueueIntent.
        enqueueIntent(getIntent());

        processIntentQueue();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(Log.INFO, TAG + ": onDestroy()");

        if (ZPermissionCheckActivity.instance == this) {
            ZPermissionCheckActivity.instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(Log.INFO, TAG + ": onPause()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger2.d(TAG + ": onRequestPermissionsResult(): grantResults=" + grantResults.length);

        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // grantResults is not read here. Each status is read again with
                // checkSelfPermission when the result is broadcast.
                processIntentQueue();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d(TAG + ": onResume()");

        // check to see if we've been brought back from the recents list
        if (getIntent() != null && (getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {

            Logger2.log(Log.INFO, TAG + ": \tResumed from recents..");

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.log(Log.INFO, TAG + ": onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.d(TAG + ": onStop(): hasBroadcastResult=" + broadcastSent);

        // broadcast subscribers if not already done
        if (!broadcastSent && !awaitingJustification) {
            for (PermissionEntry entry : pendingEntries) {
                sendStatusBroadcasts(entry.permissions);
            }
        }
    }

    private void processIntentQueue() {

        PermissionEntry entryToProcess = null;

        while (true) {
            Logger2.d(TAG + ": processIntentQueue()");

            // pick the last unprocessed entry and collect the permissions of already processed entries
            for (PermissionEntry entry : pendingEntries) {
                if (entry.processed) {
                    List<String> permissions = getPermissionsFromIntent(entry.launchIntent);
                    for (String permission : permissions) {
                        if (!processedPermissions.contains(permission)) {
                            processedPermissions.add(permission);
                        }
                    }
                } else {
                    entryToProcess = entry;
                }
            }

            if (entryToProcess == null) {
                // no more entries to process
                break;

            } else {

                Logger2.d(TAG + ": \tprocessing: " + entryToProcess);
                // Marked before any prompt so that the callback re-entering this method does not
                // pick the same entry again.
                entryToProcess.processed = true;
                List<String> permissionsToRequest = getPermissionsToRequest(entryToProcess.permissions);
                Logger2.d(TAG + ": getPermissionsToRequest() count=" + permissionsToRequest.size());

                // When nothing is missing, the loop runs another pass for the next entry and does
                // not stop to wait.
                if (permissionsToRequest.size() > 0) {
                    // we have some permissions to request
                    if (entryToProcess.justificationIntent != null &&
                            entryRequiresJustification(permissionsToRequest, entryToProcess.alwaysShowJustification)) {
                        Logger2.d(TAG + ": \tNeed to show permission justifications..");
                        awaitingJustification = true;
                        startActivityForResult(entryToProcess.justificationIntent, REQUEST_CODE_JUSTIFICATION);
                    } else {
                        awaitingJustification = false;
                        requestMissingPermissions(permissionsToRequest);
                    }

                    //don't process anymore since we have to wait for user
                    break;
                }
            }

            // Reset so the next pass can tell whether any unprocessed entry remains.
            entryToProcess = null;
        }

        // Still null only after the break taken when no entry remained. After the waiting break it
        // holds an entry, so nothing is broadcast yet.
        if (entryToProcess == null) {
            // no more permissions to process
            Logger2.d(TAG + ": \tAll processed..");
            // By now the final pass has added every entry's permissions, so all queued requests
            // are reported together.
            sendStatusBroadcasts(processedPermissions);
        }
    }

    /**
     * Returns the permissions of the list that still need asking, in input order, skipping those
     * already processed. On API 23+, VPN consent counts as granted when VpnService.prepare returns
     * null. Below that, only the three mock names can be returned.
     */
    private List<String> getPermissionsToRequest(final List<String> permissions) {
        List<String> permissionsToRequest = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (String permission : permissions) {

                // make sure we havent already processed it.
                if (processedPermissions.contains(permission)) {
                    continue;
                }

                int permissionStatus;

                if (TextUtils.equals(permission, "prinevia.mock.permission.localvpn")) {

                    // check to see if we have already been granted

                    if (VpnService.prepare(getApplicationContext()) == null) {
                        permissionStatus = PackageManager.PERMISSION_GRANTED;
                    } else {
                        permissionStatus = PackageManager.PERMISSION_DENIED;
                    }

                } else {

                    // check using normal means
                    permissionStatus = checkSelfPermission(permission);
                }

                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    // permission is still needed
                    permissionsToRequest.add(permission);
                }
            }
        } else {
            // below API 23 only the mock permissions are requested
            if (permissions.contains("prinevia.mock.permission.localvpn") &&
                    !processedPermissions.contains("prinevia.mock.permission.localvpn")) {
                permissionsToRequest.add("prinevia.mock.permission.localvpn");
            }

            if (permissions.contains("prinevia.mock.permission.deviceadmin") &&
                    !processedPermissions.contains("prinevia.mock.permission.deviceadmin")) {
                permissionsToRequest.add("prinevia.mock.permission.deviceadmin");
            }

            if (permissions.contains("prinevia.mock.permission.knox") &&
                    !processedPermissions.contains("prinevia.mock.permission.knox")) {
                permissionsToRequest.add("prinevia.mock.permission.knox");
            }
        }

        return permissionsToRequest;
    }

    private void requestMissingPermissions(List<String> permissions) {
        Logger2.log(Log.INFO, TAG + ": requestPermissions(): " + "count=" + permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The VPN consent screen is shown first. The other permissions are requested once its
            // result arrives in onActivityResult, and the queue continues from
            // onRequestPermissionsResult.
            if (permissions.contains("prinevia.mock.permission.localvpn")) {
                final Intent intent;

                // When prepare returns null, consent was already given, and the VPN name stays in
                // the list passed to the general request below.
                intent = VpnService.prepare(this);
                if (intent != null) {
                    Logger2.d(TAG + ": \tRequesting VPN permission.");
                    // Counted before the screen is shown, so a later denial counts as asked at
                    // least once.
                    ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), "prinevia.mock.permission.localvpn");
                    // A copy, so the caller's list is left unchanged.
                    permissionsAfterVpn = new ArrayList<>(permissions);
                    permissionsAfterVpn.remove("prinevia.mock.permission.localvpn");
                    startActivityForResult(intent, REQUEST_CODE_VPN_INTERCEPTION);
                    return;
                }
            }

            ArrayList<String> ret = new ArrayList<>();
            for (String permission : permissions) {
                // Request counts let entryRequiresJustification and sendStatusBroadcasts tell a
                // never-asked permission from one the user has refused.
                ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);

                ret.add(permission);
            }

            requestPermissions(ret.toArray(new String[ret.size()]), REQUEST_CODE_PERMISSIONS);
        } else {
            // below API 23 nothing is prompted here, so continue with the queue
            processIntentQueue();
        }
    }

    /**
     * A missing extra becomes a new empty list, so callers never get null.
     */
    private static List<String> getPermissionsFromIntent(Intent intent) {
        ArrayList<String> permissions = intent.getStringArrayListExtra("permissions");

        if (permissions == null) {
            permissions = new ArrayList<>();
        }

        Logger2.d(TAG + ": getPermissionsFromIntent() count=" + permissions.size());

        return permissions;
    }

    /**
     * Starts from alwaysShowJustification, so below API 23 it simply returns that flag. On API 23+
     * the first permission that needs justification makes the result true and ends the scan.
     */
    private boolean entryRequiresJustification(final List<String> permissions,
                                               final boolean alwaysShowJustification) {
        boolean requiresJustification = alwaysShowJustification;

        /* A permission needs no justification if:
         * - it is the VPN permission and already granted,
         * - it is denied (not READ_PHONE_STATE) and denied forever,
         * - it is granted and either justification is not forced or it was requested before.
         * Any other permission makes the entry require justification.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ZPermissionChecker permissionChecker = new ZPermissionChecker(getApplicationContext());

            for (String permission : permissions) {
                boolean noJustificationNeeded;

                if (TextUtils.equals(permission, "prinevia.mock.permission.localvpn")) {
                    noJustificationNeeded = VpnService.prepare(getApplicationContext()) == null;
                } else if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    // READ_PHONE_STATE always needs justification when denied. Another denied
                    // permission needs none if it is stored as denied forever, or if it is not a
                    // mock name and the system offers no rationale. For example, a denied CAMERA
                    // with no rationale, not yet marked, needs no justification.
                    noJustificationNeeded = !TextUtils.equals("android.permission.READ_PHONE_STATE", permission)
                            && (permissionChecker.getDeniedForever(permission)
                            || (!permission.startsWith("prinevia.mock")
                            && !shouldShowRequestPermissionRationale(permission)));
                } else {
                    // A granted permission needs justification only when it is forced and has
                    // never been requested, that is, when its count is 0.
                    noJustificationNeeded = !alwaysShowJustification
                            || ZPermissionChecker.getPermissionRequestCount(getApplicationContext(), permission) != 0;
                }

                if (!noJustificationNeeded) {
                    requiresJustification = true;
                    break;
                }
            }
        }

        Logger2.d(TAG + ": entryRequiresJustification(): " + requiresJustification);
        return requiresJustification;
    }

    /**
     * Sorts each permission by its current status, updates the stored denied-forever marks,
     * broadcasts the three lists and ends the task, so every call finishes this activity. Below
     * API 23 everything is reported as granted.
     */
    private void sendStatusBroadcasts(List<String> permissions) {
        broadcastSent = true;

        int numPermissions = permissions.size();

        Logger2.d(TAG + ": sendStatusBroadcasts(): " + numPermissions);

        Intent intent = new Intent("permission.check.result");
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedDontAsk = new ArrayList<>();
        ZPermissionChecker permissionChecker = new ZPermissionChecker(getApplicationContext(), false);

        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionStatus;

                if (TextUtils.equals("prinevia.mock.permission.localvpn", permission)) {
                    if (VpnService.prepare(this) == null) {
                        permissionStatus = PackageManager.PERMISSION_GRANTED;
                    } else {
                        permissionStatus = PackageManager.PERMISSION_DENIED;
                    }
                } else {

                    // use normal means to ascertain permission status
                    permissionStatus = checkSelfPermission(permission);
                }

                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    Logger2.d(TAG + ": \tsendStatusBroadcasts: " + permission + " GRANTED");
                    permissionChecker.setDeniedForever(permission, false);
                    granted.add(permission);
                } else if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                    denied.add(permission);

                    // Mock names never report denied-forever, because they have no rationale
                    // state.
                    boolean deniedDontAskAgain = !permission.startsWith("prinevia.mock") &&
                            !shouldShowRequestPermissionRationale(permission);

                    // Requiring a count above 0 separates never asked from refused for good, since
                    // both give no rationale. For example, a count of 2 with no rationale gives
                    // DENIED FOREVER, while a count of 0 stays plain denied.
                    if (deniedDontAskAgain &&
                            ZPermissionChecker.getPermissionRequestCount(getApplicationContext(), permission) > 0) {
                        Logger2.d(TAG + ": \tsendStatusBroadcasts" + permission + " DENIED FOREVER");
                        permissionChecker.setDeniedForever(permission, true);
                        deniedDontAsk.add(permission);
                    } else {
                        permissionChecker.setDeniedForever(permission, false);
                        Logger2.d(TAG + ": \tsendStatusBroadcasts" + permission + " DENIED");
                    }
                }
            } else {
                granted.add(permission);
            }
        }

        intent.putStringArrayListExtra("granted_key", granted);
        intent.putStringArrayListExtra("denied_key", denied);
        intent.putStringArrayListExtra("denied_dont_ask_key", deniedDontAsk);
        sendBroadcast(intent);

        finishAndRemoveTask();
    }

    /**
     * One queued request: its permissions, its optional justification screen and whether that
     * screen is forced, plus the launch intent it came from.
     */
    final class PermissionEntry {
        Intent justificationIntent;
        boolean alwaysShowJustification = false;
        Intent launchIntent;
        List<String> permissions = new ArrayList<>();
        boolean processed = false;
    }
}
