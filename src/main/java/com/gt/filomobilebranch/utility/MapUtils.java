/*
 * Gets the device location for a BaseActivity and reports it to a MapEventListener.
 * checkPermissionAndGetLocation is the full entry point. It first asks for location settings to be
 * turned on when neither GPS nor network location is enabled, then either requests fine-location
 * permission or calls getLocation. getLocation tries the fused provider's last known location
 * first. When there is none, it subscribes to high-accuracy updates, which are removed once a
 * non-null fix arrives. The settings check runs through a GoogleApiClient whose connection
 * callbacks are empty.
 */
package com.gt.filomobilebranch.utility;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.gt.common.constant.Constants;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.PermissionUtils;
import com.gt.filomobilebranch.activity.BaseActivity;

import java.util.ArrayList;

public class MapUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives every result. onMapResult is called with null when an update batch holds no
     * non-null location.
     */
    private MapEventListener listener;

    BaseActivity activity;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    public MapUtils(MapEventListener listener, BaseActivity activity) {
        this.listener = listener;
        this.activity = activity;
        // The activity keeps a reference to this instance through setMapUtils.
        activity.setMapUtils(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: updates every 10 s, never faster than every 5 s. They
        // apply only when getLocation finds no last known location.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                Location bestLoc = null;
                // Updates are removed as soon as a non-null location is seen, so one fix ends the
                // subscription. bestLoc ends as the last non-null location in the batch.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        if (mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                        bestLoc = location;
                    }
                }
                listener.onMapResult(bestLoc);
            }
        };
    }

    public void getLocation() {
        // Without fine-location permission this returns silently and the listener hears nothing.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Permission is checked again inside the callback, since
                        // requestLocationUpdates below needs it.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        if (location == null) {
                            // A null last location means no cached fix, so fresh updates are
                            // requested; they arrive through locationCallback.
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        } else {
                            listener.onMapResult(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onMapError();
                        GFYLogger.error("Exception", e.getMessage());
                    }
                });
    }

    /**
     * Prompts only when checkGpsAvailable reports both providers off, and does not wait for the
     * user's answer.
     */
    public void turnOnLocation() {
        if (!checkGpsAvailable()) {
            openLocation();
        }
    }

    public boolean checkGpsAvailable() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough: GPS off with network on still counts as available.
        if (gpsEnabled || networkLocationEnabled) {
            return true;
        }
        return false;
    }

    public void checkPermissionAndGetLocation() {
        // The settings prompt runs asynchronously, so the permission check below does not wait for
        // it.
        turnOnLocation();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permissions = new ArrayList<>();
            PermissionUtils permissionUtils = new PermissionUtils(activity);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // This branch only requests the permission; it does not call getLocation.
            permissionUtils.check_permission(permissions, "Need GPS permission for getting your location");
        } else {
            getLocation();
        }
    }

    public void openLocation() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        // A local request with 5 s and 2 s intervals, separate from the field used for updates.
        // Here it only describes the accuracy to check against device settings.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // When settings are already satisfied, the full flow runs again, starting with
                    // the provider check.
                    case LocationSettingsStatusCodes.SUCCESS:
                        //all location settings are satisfied
                        checkPermissionAndGetLocation();
                        break;
                    // The resolution dialog's outcome reaches the activity's onActivityResult with
                    // request code Constants.REQUEST_CHECK_SETTINGS. Other status codes are
                    // ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(activity, Constants.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    /**
     * The connection callbacks do nothing; the settings result is handled by its own callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
