/*
 * Click handler for phone links: it logs optional analytics data, then either starts a call
 * through the activity or asks for the CALL_PHONE permission. Each instance registers itself with
 * its BaseActivity when constructed.
 */
package com.gt.filomobilebranch.utility;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.gt.common.utility.PermissionUtils;
import com.gt.filomobilebranch.activity.BaseActivity;

import java.util.ArrayList;

public class PhoneClickListener implements View.OnClickListener {
    String phoneNumber;
    BaseActivity activity;
    String analiticsData;
    public PhoneClickListener(String phoneNumber,BaseActivity activity) {
        this.phoneNumber = phoneNumber;
        this.activity = activity;
        // Registering here gives the activity a reference to this listener as soon as it is
        // created.
        activity.setPhoneClickListener(this);
    }

    public PhoneClickListener(String phoneNumber, BaseActivity activity,String analiticsData) {
        this(phoneNumber, activity);
        this.analiticsData = analiticsData;
    }

    @Override
    public void onClick(View v) {
        if(analiticsData!=null){
            GAManager.getInstance().parseAnaliticsDataAndLog(analiticsData);
        }
        // When the permission is missing, this click only requests it and does not start the call
        // itself.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ArrayList<String>permisssionList= new ArrayList<>();
            PermissionUtils permissionUtils=new PermissionUtils(activity);
            permisssionList.add( Manifest.permission.CALL_PHONE);
            permissionUtils.check_permission(permisssionList,"Need  permission for phone call");
        }
        else activity.startPhoneCallIntent();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
