/*
 * Exposes methods to the web page's JavaScript through the WebView bridge; each parses its string
 * argument and either logs analytics, updates session data in AppContext, or drives native
 * navigation. Bridge calls arrive off the main thread, so methods that touch views, dialogs or
 * fragments post their work with runOnUiThread, while the pure session updates run directly on the
 * calling thread. The class also serves as its own MapEventListener: sendLocation starts a
 * location lookup, and onMapResult geocodes the fix and sends it back to the page as a dispatched
 * event. getKvkkInputs picks a permit type from the auth state and passes it to
 * doInfoPermitInformation, which routes on the service response.
 */
package com.gt.filomobilebranch.utility;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.webkit.JavascriptInterface;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.AuthState;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.filomobilebranch.activity.MainActivity;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.fragment.UpdateKmFragment;
import com.gt.service.service.LoginService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.InfoPermitRequestModel;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.servicemodel.PlateModel;
import com.gt.service.servicemodel.SubTable;
import com.gt.service.servicemodel.UserProfile;
import com.gt.service.utility.JsonUtils;
import com.gt.service.utility.LanguageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web ekranı js bridge uzerinden Android projesine baglı Js komutlarının kullanılmasını saglar.
 */
public class JSInterface implements MapEventListener {

    private static final String TAG = "JSInterface";

    /**
     * A null page key is ignored.
     */
    @JavascriptInterface
    public void gaSendPageView(String pageKey) {
        if (pageKey != null) {
            GAManager.getInstance().logPageView(pageKey);
        }
    }

    /**
     * Expects a JSON object with eventCategory, eventAction and eventLabel strings; a missing key
     * throws JSONException, which is logged, and no event is sent.
     */
    @JavascriptInterface
    public void gaSendEvent(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            GAManager.getInstance().log(
                    jsonObject.getString("eventCategory"),
                    jsonObject.getString("eventAction"),
                    jsonObject.getString("eventLabel"),
                    null);
        } catch (JSONException e) {
            GFYLogger.error("GA params parse", e.getMessage());
        }
    }

    /**
     * Any call marks the web fragment's analytics as initialized. The payload is a JSON array such
     * as ["dimension1","value"]; only first elements starting with "dimension" are forwarded.
     */
    @JavascriptInterface
    public void gaSet(String params) {

        if (ActivityUtils.getBaseActivity().getGfyWebFragment() != null && !ActivityUtils.getBaseActivity().getGfyWebFragment().isGaInitialized()) {
            ActivityUtils.getBaseActivity().getGfyWebFragment().setGaInitialized(true);
        }

        try {
            JSONArray jsonObject = new JSONArray(params);
            if (jsonObject.getString(0).startsWith("dimension")) {
                GAManager.getInstance().logDimension(jsonObject.getString(0), jsonObject.getString(1));
            }
        } catch (JSONException e) {
            GFYLogger.error("GA params parse", e.getMessage());
        }
    }

    @JavascriptInterface
    public void sessionIdle(String event) {
        ActivityUtils.getBaseActivity().runOnUiThread(() -> {
            TimeUtils.getInstance().resetTimerWithPopUp();
        });
    }

    /**
     * jsonData is a JSON array of channel names. permitType stays 0 when the auth state is neither
     * DRI_INFO_PERMIT nor MGR_INFO_PERMIT.
     */
    @JavascriptInterface
    public void getKvkkInputs(String jsonData) {
        ActivityUtils.getBaseActivity().runOnUiThread(() -> {
            List<String> channels = JsonUtils.getFromJsonList(jsonData, String.class);
            InfoPermitRequestModel infoPermitRequestModel = new InfoPermitRequestModel();
            infoPermitRequestModel.setCommunicationChannels(channels);
            int permitType = 0;

            if (AppContext.getInstance().getSessionData().getAuthState() == AuthState.DRI_INFO_PERMIT) {
                permitType = LoginUtils.DRI_PERMIT_INFO;
            } else if (AppContext.getInstance().getSessionData().getAuthState() == AuthState.MGR_INFO_PERMIT) {
                permitType = LoginUtils.MGR_PERMIT_INFO;
            }

            // Both callbacks in doInfoPermitInformation dismiss this dialog.
            ActivityUtils.getBaseActivity().showTransparentDialog();
            doInfoPermitInformation(infoPermitRequestModel, permitType);
        });
    }

    @JavascriptInterface
    public void securityLogout(String state) {
        // Logout runs only when the current base activity is a MainActivity.
        ActivityUtils.getBaseActivity().runOnUiThread(() -> {
            if (ActivityUtils.getBaseActivity() instanceof MainActivity) {
                new LogoutClickListener().logout(true);
            }
        });
    }

    @JavascriptInterface
    public void currentKmClickAction(String state) {
        ActivityUtils.getBaseActivity().runOnUiThread(() -> {
            // Depth is raised before the level is chosen: going from 0 to 1 gives LEVEL1, from 1
            // to 2 or deeper gives LEVEL2.
            ActivityUtils.getBaseActivity().setDepthLevel(ActivityUtils.getBaseActivity().getDepthLevel() + 1);
            HeaderUtility.FragmentLevel level;
            if (ActivityUtils.getBaseActivity().getDepthLevel() > 1) {
                level = HeaderUtility.FragmentLevel.LEVEL2;
            } else {
                level = HeaderUtility.FragmentLevel.LEVEL1;
            }
            UpdateKmFragment fragment = new UpdateKmFragment();
            fragment.setSelectedPlate(AppContext.getInstance().getSessionData().getSelectedPlateModel());

            // A single-cell list carrying the fragment is stored so the click listener opens it at
            // position 0.
            List<Cell> cells = new ArrayList<>();
            cells.add(new Cell("current-km-row", null, null, null, fragment));
            AppContext.getInstance().setShowedCells(cells);

            (new CellOnItemClickListener(level)).onItemClick(null, null, 0, 0);
        });
    }

    /**
     * Web tarafindan gelen ad, soyad ve e-posta bilgileri ile kullanici profilini gunceller.
     *
     * @param jsonData name, surname ve email alanlarini iceren json
     */
    @JavascriptInterface
    public void personalInfoUpdate(String jsonData) {
        // The full name changes only when both name and surname are present, joined by a space:
        // "A" and "B" become "A B". The email is updated on its own. The profile is then written
        // back to the session.
        UserProfile userProfile = AppContext.getInstance().getSessionData().getUserProfile();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String name = (String)jsonObject.opt("name");
            String surname = (String)jsonObject.opt("surname");
            if(name != null && surname != null)
                userProfile.setFullName(name+" "+surname);

            String email = (String)jsonObject.opt("email");
            if(email != null)
                userProfile.setUserEmailAddress(email);
        } catch (JSONException e) {
            GFYLogger.error(TAG, e.getMessage(), e);
        }

        if(userProfile != null)
        AppContext.getInstance().getSessionData().setUserProfile(userProfile);
    }

    @JavascriptInterface
    public void selectedPlateGlobal(String jsonData) {
        // When JsonUtils returns null, the previously selected plate is kept.
        PlateModel plateModel = JsonUtils.getFromJson(jsonData, PlateModel.class);
        if (plateModel != null) {
            AppContext.getInstance().getSessionData().setSelectedPlateModel(plateModel);
        }
    }

    @JavascriptInterface
    public void ownedCarsClickAction(String state) {
        ActivityUtils.getBaseActivity().runOnUiThread(() -> {
            // Opens the owned-cars sub table. If it is not found, the depth and the shown cells
            // stay unchanged.
            SubTable subTable = InitalValues.getSubTableByTableId(String.valueOf(MenuUtil.SUBTABLE_OWNED_CARS_ID));
            if (subTable != null) {
                // Unlike currentKmClickAction, this always opens at LEVEL1, whatever the depth.
                ActivityUtils.getBaseActivity().setDepthLevel(ActivityUtils.getBaseActivity().getDepthLevel() + 1);
                List<Cell> cells = new ArrayList<>();
                // The cell names the sub table by name and id and carries no fragment.
                cells.add(new Cell(subTable.getTableName(), null, null, subTable.getTableId(), null));
                AppContext.getInstance().setShowedCells(cells);

                (new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL1)).onItemClick(null, null, 0, 0);
            }
        });
    }

    @JavascriptInterface
    public void ownedCars(String jsonData) {
        // Replaces the session's plate list with the parsed list.
        List<PlateModel> plateModels = JsonUtils.getFromJsonList(jsonData, PlateModel.class);
        AppContext.getInstance().getSessionData().setPlateModels(plateModels);
    }

    @JavascriptInterface
    public void sendLocation(String state) {
        // MapUtils reports back through onMapResult or onMapError on this object.
        MapUtils mapUtils = new MapUtils(this, ActivityUtils.getBaseActivity());
        mapUtils.checkPermissionAndGetLocation();
    }

    @Override
    public void onMapResult(Location location) {
        // A null location sends nothing to the page.
        if (location != null) {
            Geocoder geocoder = new Geocoder(ActivityUtils.getBaseActivity(), new Locale(LanguageManager.getInstance().getSelectedLocale().getCountryCode()));
            List<Address> addresses;
            String locatedAddress = "";
            try {
                // If geocoding throws IOException, the address stays empty but the coordinates are
                // still sent.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                StringBuilder address = new StringBuilder("");

                if (addresses != null && !addresses.isEmpty()) {
                    // The bound is inclusive because getMaxAddressLineIndex is the last line's
                    // index; it is -1 when there are no lines, so the loop is skipped.
                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                        address.append(addresses.get(0).getAddressLine(i)).append("\n");
                    }
                }

                locatedAddress = address.toString();
            } catch (IOException e) {
                GFYLogger.error(TAG, e.getMessage(), e);
            }

            // adres tek tirnakli bir JS metnine yerlestirildigi icin kacis karakterleri eklenir
            String escapedAddress = locatedAddress.replaceAll("\n", "").replaceAll("\r", "")
                    .replace("\\", "\\\\").replace("'", "\\'");
            // A JavaScript object literal with unquoted keys, not strict JSON: latitude 41.0,
            // longitude 29.0 and address X give {location: {latitude:41.0, longitude:29.0,
            // address:'X'}}.
            String payload = "{location: {latitude:" + location.getLatitude() + ", longitude:" + location.getLongitude() + ", address:'" + escapedAddress + "'}}";
            // The GEO_LOCATION event and its payload become a script that the web fragment
            // evaluates.
            String js = EventBus.getDispatchUrl("GEO_LOCATION", payload);
            ActivityUtils.getBaseActivity().getGfyWebFragment().evaluateJs(js, null);
        }
    }

    @Override
    public void onMapError() {
        GFYLogger.error("Exception", "can not get location");
    }

    /**
     * clientType is the permit type chosen by getKvkkInputs. A response is routed through
     * LoginRouteUtility; a null output or response, or a service error, opens the general error
     * dialog.
     */
    private void doInfoPermitInformation(InfoPermitRequestModel infoPermitRequestModel, int clientType) {
        LoginService.doInfoPermitOperation(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<LoginResponseModel>() {
            @Override
            public void onSuccess(final BaseServiceOutput<LoginResponseModel> output) {
                ActivityUtils.getBaseActivity().dismissTransparentDialog();
                if (output != null && output.getResponse() != null) {
                    LoginRouteUtility.route(output.getResponse());
                } else {
                    GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }

            @Override
            public void onError(final ServiceException exception) {
                ActivityUtils.getBaseActivity().dismissTransparentDialog();
                GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }
        }, infoPermitRequestModel, clientType);
    }
}
