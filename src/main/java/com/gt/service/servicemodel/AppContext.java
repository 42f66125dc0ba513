/*
 * Keeps application-wide state in one lazily created instance: session data, init models, content
 * models, tab and URL state, keys, session tokens and several flags. The state can be written to
 * an Android Parcel and read back into a new object, and setInstanceValues then copies it onto the
 * shared instance. getRelativeUrlPath reads the auth state from the shared instance's session data
 * to build service paths. Only some fields go through the parcel: showedTabIndex, the four content
 * models, the running activity and the stored context are never written.
 */
package com.gt.service.servicemodel;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gt.common.model.AuthState;
import com.gt.common.utility.GFYLogger;
import com.gt.service.model.SessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppContext implements Parcelable {
    /**
     * Android rebuilds parcelled objects through this public static CREATOR, and createFromParcel
     * hands the parcel to the protected constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Creator<AppContext> CREATOR = new Creator<AppContext>() {
        @Override
        public AppContext createFromParcel(Parcel in) {
            return new AppContext(in);
        }

        @Override
        public AppContext[] newArray(int size) {
            return new AppContext[size];
        }
    };

    /**
     * Set once by getInstance and then changed field by field by setInstanceValues and the
     * setters, so every caller shares the same state.
     */
    private static AppContext instance;

    /**
     * initial values of the application.
     */
    private InitalValues appInitialValues;

    /**
     * Application-wide initiation values
     */
    private AppInitModel appInitModel;

    /**
     * fields contain value of user session.
     */
    private SessionData sessionData;

    /**
     * current selected tab menu index.
     */
    private int selectedTabIndex;

    /**
     * idle timeout value in minutes.
     */
    private int idleTimeoutInMinutes;

    /**
     * currently opened url.
     */
    private String openedUrl;

    /**
     * fields contain cell items of the view-model in menu models.
     */
    private List<Cell> showedCells;

    /**
     * fields contain id of the view-model in user tabs.
     */
    private List<Integer> showedTabIndex;

    /**
     * Content for turkish.
     */
    private CMSContentModel cmsTrContent;

    /**
     * Content for english.
     */
    private CMSContentModel cmsEnContent;

    /**
     * Offline content for turkish.
     */
    private CMSContentModel cmsOfflineTrContent;

    /**
     * Offline content for english.
     */
    private CMSContentModel cmsOfflineEnContent;

    /**
     * for encrypt/decrypt request-response flow.
     */
    private byte[] serviceChannelPublicKey;

    /**
     * for encrypt/decrypt request-response flow.
     */
    private byte[] nonceKey;

    /**
     * for session related session keys
     */
    private String jSessionID;

    /**
     * for session related session keys.
     */
    private String csrfToken;

    /**
     * information related with current activity
     */
    private Activity runningActivity;

    /**
     * information related with current Context
     */
    private Context appContContext;

    /**
     * This flag and the three below travel through the parcel as one byte each, 1 for true and 0
     * for false.
     */
    private boolean isDeviceRooted;

    private boolean historyBackCalled;

    private boolean shouldPreLoginMenuCalled;

    private boolean inAppBrowserInGFY;


    /**
     * Default constructor.
     */
    public AppContext() {
        // sessionData is created here, so getRelativeUrlPath and the js callback methods can call
        // getSessionData() on a fresh instance without a null check.
        this.sessionData = new SessionData();
        this.showedTabIndex = new ArrayList<>();
        this.appInitModel = new AppInitModel();
        // A new AppContext starts with SSL pinning switched on in its init model, and only a later
        // setter or a replaced model turns it off.
        this.appInitModel.setSslPinningEnabled(true);
    }

    /**
     * Constructor used only for parcelable.
     *
     * @param in parsed parcel object
     */
    protected AppContext(Parcel in) {
        // Each read must match writeToParcel in the same position, because a Parcel carries no
        // field names; swapping two lines would hand one field's bytes to another.
        this.appInitialValues = in.readParcelable(InitalValues.class.getClassLoader());
        this.appInitModel = in.readParcelable(AppInitModel.class.getClassLoader());
        this.sessionData = in.readParcelable(SessionData.class.getClassLoader());
        this.selectedTabIndex = in.readInt();
        this.idleTimeoutInMinutes = in.readInt();
        this.openedUrl = in.readString();
        // showedTabIndex is not in the parcel, and this constructor does not call the default one,
        // so an object restored here has a null showedTabIndex.
        this.showedCells = in.createTypedArrayList(Cell.CREATOR);
        this.serviceChannelPublicKey = in.createByteArray();
        this.nonceKey = in.createByteArray();
        this.jSessionID = in.readString();
        this.csrfToken = in.readString();
        this.isDeviceRooted = in.readByte() != 0;
        this.historyBackCalled = in.readByte() != 0;
        this.shouldPreLoginMenuCalled = in.readByte() != 0;
        this.inAppBrowserInGFY = in.readByte() != 0;
    }

    /**
     * produce singleton instance of class.
     *
     * @return newly created or previous instance
     */
    public static synchronized AppContext getInstance() {
        // The method is synchronized, so two threads calling at once still create only one
        // instance.
        if (instance == null) {
            instance = new AppContext();
            GFYLogger.info("app context", "initialized");
        }
        return instance;
    }

    /**
     * prefixes the given path with the manager or user path depending on the auth state; without auth state the
     * path is returned unchanged, for other auth states null is returned.
     */
    public static String getRelativeUrlPath(String directsUrl) {
        // If the auth state is null the path is returned as given. For example, with MGR_LOGGED_IN
        // the input "profile" becomes "/mngr/profile", with DRI_OTP it becomes "/user/profile",
        // and with any state outside both lists the result is null.
        String servicesUrlPath = directsUrl;

        if (AppContext.getInstance().getSessionData().getAuthState() != null) {
            // Every getAuthState() call goes back through getInstance(), so the result follows the
            // shared instance even when this method is reached through another object.
            if (AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_LOGIN ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_LOGIN_CAPTCHA ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_OTP ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_INFO_PERMIT ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_LOGGED_IN ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_CAPTCHA ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_OTP ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_SECRET_Q ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_PRE_SECRET_Q ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_SELECT_SECRET_Q ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_NEW_PASS ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_FORGOT_NEW_PASS_SUCCESS) {
                servicesUrlPath = "/mngr/" + directsUrl;
            } else if (AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_LOGIN ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_LOGIN_CAPTCHA ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_OTP ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_INFO_PERMIT ||
                    AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_LOGGED_IN) {
                servicesUrlPath = "/user/" + directsUrl;
            } else {
                servicesUrlPath = null;
            }
        }
        return servicesUrlPath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the protected constructor, and a field added
        // to one method must be added to the other at the same position.
        dest.writeParcelable(this.appInitialValues, flags);
        dest.writeParcelable(this.appInitModel, flags);
        dest.writeParcelable(this.sessionData, flags);
        dest.writeInt(this.selectedTabIndex);
        dest.writeInt(this.idleTimeoutInMinutes);
        dest.writeString(this.openedUrl);
        // writeTypedList writes a null list as a null marker, and createTypedArrayList turns that
        // marker back into null.
        dest.writeTypedList(this.showedCells);
        dest.writeByteArray(this.serviceChannelPublicKey);
        dest.writeByteArray(this.nonceKey);
        dest.writeString(this.jSessionID);
        dest.writeString(this.csrfToken);
        dest.writeByte((byte) (this.isDeviceRooted ? 1 : 0));
        dest.writeByte((byte) (this.historyBackCalled ? 1 : 0));
        dest.writeByte((byte) (this.shouldPreLoginMenuCalled ? 1 : 0));
        dest.writeByte((byte) (this.inAppBrowserInGFY ? 1 : 0));
    }

    public InitalValues getAppInitialValues() {
        return appInitialValues;
    }

    public void setAppInitialValues(InitalValues appInitialValues) {
        this.appInitialValues = appInitialValues;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void setSelectedTabIndex(int selectedTabIndex) {
        this.selectedTabIndex = selectedTabIndex;
    }

    public String getOpenedUrl() {
        return openedUrl;
    }

    public void setOpenedUrl(String openedUrl) {
        this.openedUrl = openedUrl;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    public List<Cell> getShowedCells() {
        return showedCells;
    }

    public void setShowedCells(List<Cell> showedCells) {
        this.showedCells = showedCells;
    }

    public List<Integer> getShowedTabIndex() {
        return showedTabIndex;
    }

    public void setShowedTabIndex(List<Integer> showedTabIndex) {
        this.showedTabIndex = showedTabIndex;
    }

    public CMSContentModel getCmsTrContent() {
        return cmsTrContent;
    }

    public void setCmsTrContent(CMSContentModel cmsTrContent) {
        this.cmsTrContent = cmsTrContent;
    }

    public CMSContentModel getCmsEnContent() {
        return cmsEnContent;
    }

    public void setCmsEnContent(CMSContentModel cmsEnContent) {
        this.cmsEnContent = cmsEnContent;
    }

    public CMSContentModel getCmsOfflineTrContent() {
        return cmsOfflineTrContent;
    }

    public void setCmsOfflineTrContent(CMSContentModel cmsOfflineTrContent) {
        this.cmsOfflineTrContent = cmsOfflineTrContent;
    }

    public CMSContentModel getCmsOfflineEnContent() {
        return cmsOfflineEnContent;
    }

    public void setCmsOfflineEnContent(CMSContentModel cmsOfflineEnContent) {
        this.cmsOfflineEnContent = cmsOfflineEnContent;
    }

    @SuppressWarnings("unused")
    public Context getAppContContext() {
        return appContContext;
    }

    public void setAppContContext(Context appContContext) {
        this.appContContext = appContContext;
    }

    public int getIdleTimeoutInMinutes() {
        return idleTimeoutInMinutes;
    }

    public void setIdleTimeoutInMinutes(int idleTimeoutInMinutes) {
        this.idleTimeoutInMinutes = idleTimeoutInMinutes;
    }

    public AppInitModel getAppInitModel() {
        return appInitModel;
    }

    public void setAppInitModel(AppInitModel appInitModel) {
        this.appInitModel = appInitModel;
    }

    public byte[] getServiceChannelPublicKey() {
        return serviceChannelPublicKey;
    }

    public void setServiceChannelPublicKey(byte[] serviceChannelPublicKey) {
        this.serviceChannelPublicKey = serviceChannelPublicKey;
    }

    public byte[] getNonceKey() {
        return nonceKey;
    }

    public void setNonceKey(byte[] nonceKey) {
        this.nonceKey = nonceKey;
    }

    /**
     * checks existence of js callback value in session context to retrieve the information about given callback.
     *
     * @param callBackName name of js callback method
     * @return boolean depending on js callback existence
     */
    public boolean checkIfSubscribedCallBack(String callBackName) {
        boolean isSubscribed = false;
        if (getSessionData().getJsCallbacks() != null && getSessionData().getJsCallbacks().containsKey(callBackName)) {
            // The stored value is returned only when the map exists and holds the key; a missing
            // map or a missing key both give false.
            isSubscribed = getSessionData().getJsCallbacks().get(callBackName);
        }
        return isSubscribed;
    }

    /**
     * when this method called for a given callback name, the desire value associated with this key is put into callbacks hash map.
     *
     * @param callBackName  name of js callback method
     * @param callBackValue boolean depending on js callback existence
     */
    public void setJsCallbackValue(String callBackName, boolean callBackValue) {
        // When the session data has no callback map, the value is dropped without any error.
        if (getSessionData().getJsCallbacks() != null) {
            getSessionData().getJsCallbacks().put(callBackName, callBackValue);
        }
    }

    public String getjSessionID() {
        return jSessionID;
    }

    public void setjSessionID(String jSessionID) {
        this.jSessionID = jSessionID;
    }

    @SuppressWarnings("unused")
    public Activity getRunningActivity() {
        return runningActivity;
    }

    public void setRunningActivity(Activity runningActivity) {
        this.runningActivity = runningActivity;
    }

    @SuppressWarnings("unused")
    public boolean isDeviceRooted() {
        return isDeviceRooted;
    }

    public void setDeviceRooted(boolean deviceRooted) {
        isDeviceRooted = deviceRooted;
    }

    public boolean isHistoryBackCalled() {
        return historyBackCalled;
    }

    public void setHistoryBackCalled(boolean historyBackCalled) {
        this.historyBackCalled = historyBackCalled;
    }

    public boolean isShouldPreLoginMenuCalled() {
        return shouldPreLoginMenuCalled;
    }

    public void setShouldPreLoginMenuCalled(boolean shouldPreLoginMenuCalled) {
        this.shouldPreLoginMenuCalled = shouldPreLoginMenuCalled;
    }

    @Override
    public String toString() {
        // Lists most fields, the key bytes through Arrays.toString, but leaves out csrfToken,
        // shouldPreLoginMenuCalled and inAppBrowserInGFY.
        return "AppContext{" +
                "appInitialValues=" + appInitialValues +
                ", appInitModel=" + appInitModel +
                ", sessionData=" + sessionData +
                ", selectedTabIndex=" + selectedTabIndex +
                ", idleTimeoutInMinutes=" + idleTimeoutInMinutes +
                ", openedUrl='" + openedUrl + '\'' +
                ", showedCells=" + showedCells +
                ", showedTabIndex=" + showedTabIndex +
                ", cmsTrContent=" + cmsTrContent +
                ", cmsEnContent=" + cmsEnContent +
                ", cmsOfflineTrContent=" + cmsOfflineTrContent +
                ", cmsOfflineEnContent=" + cmsOfflineEnContent +
                ", serviceChannelPublicKey=" + Arrays.toString(serviceChannelPublicKey) +
                ", nonceKey=" + Arrays.toString(nonceKey) +
                ", jSessionID='" + jSessionID + '\'' +
                ", runningActivity=" + runningActivity +
                ", appContContext=" + appContContext +
                ", isDeviceRooted=" + isDeviceRooted +
                ", historyBackCalled=" + historyBackCalled +
                '}';
    }

    /**
     * Writes onto the static instance, not onto this object, so getInstance() must have run first
     * or the first line throws NullPointerException.
     */
    public void setInstanceValues(AppContext appContext){
        instance.setAppInitialValues(appContext.getAppInitialValues());
        instance.setAppInitModel(appContext.getAppInitModel());
        // The setters store references, so the session data, init models, cell list and key arrays
        // become shared between the source object and the instance.
        instance.setSessionData(appContext.getSessionData());
        instance.setSelectedTabIndex(appContext.getSelectedTabIndex());
        instance.setIdleTimeoutInMinutes(appContext.getIdleTimeoutInMinutes());
        instance.setOpenedUrl(appContext.getOpenedUrl());
        instance.setShowedCells(appContext.getShowedCells());
        instance.setServiceChannelPublicKey(appContext.getServiceChannelPublicKey());
        instance.setNonceKey(appContext.getNonceKey());
        instance.setjSessionID(appContext.getjSessionID());
        // The three flags are assigned directly; showedTabIndex, the content models,
        // runningActivity, appContContext and inAppBrowserInGFY keep the values the instance
        // already had.
        instance.isDeviceRooted = appContext.isDeviceRooted();
        instance.historyBackCalled = appContext.isHistoryBackCalled();
        instance.shouldPreLoginMenuCalled = appContext.isShouldPreLoginMenuCalled();
        instance.setCsrfToken(appContext.getCsrfToken());
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    @SuppressWarnings("unused")
    public boolean isInAppBrowserInGFY() {
        return inAppBrowserInGFY;
    }

    public void setInAppBrowserInGFY(boolean inAppBrowserInGFY) {
        this.inAppBrowserInGFY = inAppBrowserInGFY;
    }

}
