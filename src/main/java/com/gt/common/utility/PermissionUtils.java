/*
 * Checks a list of Android runtime permissions against the activity given at construction and asks
 * the system for only those not yet granted. check_permission stores the list and text, then on
 * API 23 and later calls checkAndRequestPermissions, which collects the missing permissions and
 * sends one request tagged with the class-wide request code. Because that code is static,
 * setReqCode must run before check_permission for the request to carry the intended value. The
 * grant result goes to the activity's own permission-result callback, not to this class.
 */
package com.gt.common.utility;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    List<String> permission_list =new  ArrayList<>();
    ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    String dialog_content = "";

    Context context;
    Fragment fragment;
    /**
     * Shared by every instance and 0 until setReqCode is called.
     */
    private static int reqCode;
    Activity current_activity;



    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public PermissionUtils(Context context){
        this.context = context;
        current_activity =(Activity)context;
    }


    public  void check_permission(List<String> permission_list, String dialog_content) {

        this.permission_list = permission_list;
        this.dialog_content = dialog_content;

        // Below API 23 nothing is checked or requested, since permissions there are granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkAndRequestPermissions(permission_list)) {
            Log.i("all permissions", "granted");
            Log.i("proceed", "to callback");
        }

    }

    //*****************check and request missing permissions ********************
    private  boolean checkAndRequestPermissions(List<String> permission_list) {
        // An empty list counts as all granted and returns true without any request.
        if(!permission_list.isEmpty()) {
            int location_perm = 0;
            // Reset on each call so permissions gathered by an earlier call are not requested
            // again.
            listPermissionsNeeded = new ArrayList<>();
            for (int i = 0; i < permission_list.size(); i++) {
                location_perm = ContextCompat.checkSelfPermission(current_activity, permission_list.get(i));
                if (location_perm != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(permission_list.get(i));
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(current_activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), reqCode);
                // False means a request is pending and its answer arrives asynchronously under
                // reqCode.
                return false;
            }
        }
        return true;
    }


    public static int getReqCode() {
        return reqCode;
    }

    public static void setReqCode(int reqCode) {
        PermissionUtils.reqCode = reqCode;
    }



}
