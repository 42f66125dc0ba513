/*
 * Keeps the per-session state in one Parcelable object, so it can be passed through a Bundle or an
 * Intent and rebuilt. writeToParcel and the Parcel constructor must list the fields in the same
 * order and with matching types, so a field added to one belongs at the same position in the
 * other. The map and the list start empty rather than null, and their getters hand out the live
 * objects, so callers change the session state in place.
 */
package com.gt.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gt.common.model.AuthState;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.servicemodel.User;
import com.gt.service.servicemodel.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the current user session: login stage, the signed-in profile, the vehicles the web
 * page reported and which page events are already subscribed. A new instance is an anonymous
 * session.
 */
public class SessionData implements Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel; it must stay public
     * static and be named CREATOR.
     */
    public static final Creator<SessionData> CREATOR = new Creator<SessionData>() {
        @Override
        public SessionData createFromParcel(Parcel in) {
            return new SessionData(in);
        }

        @Override
        public SessionData[] newArray(int size) {
            return new SessionData[size];
        }
    };

    private AuthState authState;

    /**
     * Kept apart from authState; the services choose logged-in or pre-login endpoints by this flag
     * alone.
     */
    private boolean authenticated;

    /**
     * Page event name to whether the app has subscribed to it; never null.
     */
    private Map<String, Boolean> jsCallbacks = new HashMap<>();

    /**
     * Vehicles reported by the web page; empty until it reports them.
     */
    private List<PlateModel> plateModels = new ArrayList<>();

    private PlateModel selectedPlateModel;

    private UserProfile userProfile;

    /**
     * Written by the list services before each request, so it holds the user from the most recent
     * call.
     */
    private User user;

    public SessionData() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected SessionData(Parcel in) {
        String state = in.readString();
        // An enum travels as its name, and a null string stands for no state; a name that no
        // longer exists in AuthState makes valueOf throw.
        authState = state == null ? null : AuthState.valueOf(state);
        authenticated = in.readByte() != 0;
        // readMap fills the map that the field initializer already created, which works because
        // initializers run before the constructor body.
        in.readMap(jsCallbacks, Boolean.class.getClassLoader());
        // A list written as null by writeTypedList comes back as null, so the empty default
        // survives only if setPlateModels was never given null.
        plateModels = in.createTypedArrayList(PlateModel.CREATOR);
        selectedPlateModel = in.readParcelable(PlateModel.class.getClassLoader());
        userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authState == null ? null : authState.name());
        // A boolean is written as one byte, 1 or 0, and read back as not zero.
        dest.writeByte((byte) (authenticated ? 1 : 0));
        dest.writeMap(jsCallbacks);
        dest.writeTypedList(plateModels);
        dest.writeParcelable(selectedPlateModel, flags);
        dest.writeParcelable(userProfile, flags);
        dest.writeParcelable(user, flags);
    }

    public AuthState getAuthState() {
        return authState;
    }

    public void setAuthState(AuthState authState) {
        this.authState = authState;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * The live map is returned, so callers record subscriptions by putting entries into it
     * directly.
     */
    public Map<String, Boolean> getJsCallbacks() {
        return jsCallbacks;
    }

    /**
     * The live list is returned, so changes to it alter the session without going through
     * setPlateModels.
     */
    public List<PlateModel> getPlateModels() {
        return plateModels;
    }

    public void setPlateModels(List<PlateModel> plateModels) {
        this.plateModels = plateModels;
    }

    public PlateModel getSelectedPlateModel() {
        return selectedPlateModel;
    }

    public void setSelectedPlateModel(PlateModel selectedPlateModel) {
        this.selectedPlateModel = selectedPlateModel;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
