/*
 * Maps menu tags to screens and resolves header text for detail pages. getFragment turns a tag
 * into a new fragment, and supported-services tags carry a numeric type id.
 * doExtraForContractedServiceFragment then loads city data and brand data for that fragment in
 * sequence, and shows the fragment only when both calls succeed. getHeaderTextForDetailPages looks
 * up a CMS label and falls back to the last entry in HeaderUtility's header list. The class holds
 * only static constants and methods and cannot be instantiated.
 */
package com.gt.filomobilebranch.utility;

import android.app.Fragment;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.HTTPConstants;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.fragment.AboutAppFragment;
import com.gt.filomobilebranch.fragment.ContractedServiceFragment;
import com.gt.filomobilebranch.fragment.DuringDamageFragment;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.fragment.HelpWithSubjectFragment;
import com.gt.filomobilebranch.fragment.IntroduceFleetFragment;
import com.gt.filomobilebranch.fragment.OtherVehiclesFragment;
import com.gt.filomobilebranch.fragment.SuggestionsFragment;
import com.gt.filomobilebranch.fragment.UpdateKmFragment;
import com.gt.service.service.BrandsService;
import com.gt.service.service.CitiesService;
import com.gt.service.servicemodel.BrandModelInput;
import com.gt.service.servicemodel.BrandModelOutput;
import com.gt.service.servicemodel.CityInputModel;
import com.gt.service.servicemodel.CityOutput;
import com.gt.service.servicemodel.User;
import com.gt.service.utility.LanguageManager;

public class MenuUtil {
    private MenuUtil() {
    }

    // general
    public static final String TEL = "tel:";
    public static final String MAIL_TO = "mailto:";

    public static final String PAGE_CAR_DETAIL = "car-park/cars/all/car-detail";

    public static final int NATIVE_TYPE = 0;
    public static final int WEB_TYPE = 1;
    public static final int FILO_WEB_TYPE = 2;

    // local fragments
    public static final String FRAGMENT_ABOUT = "about";
    public static final String FRAGMENT_SUGGESTIONS = "suggestions";
    public static final String FRAGMENT_DURING_DAMAGE = "during-damage";
    /**
     * Used as a prefix, not a full tag: getFragment expects it to be followed by a colon and an
     * integer type id, for example "supportedServices:12".
     */
    public static final String FRAGMENT_SUPPORTED_SERVICES = "supportedServices";
    public static final String FRAGMENT_CURRENT_KM = "currentKm";
    public static final String FRAGMENT_OTHER_VEHICLES = "otherVehicles";
    public static final String FRAGMENT_HELP = "help";
    public static final String FRAGMENT_ABOUT_FLEET = "aboutFleet";

    // src urls
    public static final String TRAFFIC_INSURANCE = "/document/traffic-insurance";
    public static final String INVOICES_PDF = "/invoices/get-invoice";
    public static final String MAIN_CONTRACT = "/document/get-main-contract";
    public static final String TRAFFIC_PENALTIES_FILE = "/inquiries/trafficpenalties/get-traffic-penalty-document";

    // security
    public static final String LOGIN_PSSWRD_ENTRY = "login/password-entry";
    public static final String LOGIN_SECURITY_LOGOUT = "login/security-logout";

    // cms
    public static final int SUBTABLE_USEFUL_DOCS_ID = 0;

    public static final int SUBTABLE_OWNED_CARS_ID = 104;

    /**
     * Returns a new fragment for a menu tag, or null when the tag matches no branch or its id
     * cannot be parsed. menuTag must not be null, because startsWith is called on it first. Apart
     * from the supported-services prefix, matching is exact and case-sensitive.
     */
    public static Fragment getFragment(String menuTag){
        if(menuTag.startsWith(FRAGMENT_SUPPORTED_SERVICES)){
            try {
                // The text after the first colon is the id: "supportedServices:12" yields 12. A
                // tag with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric id
                // throws NumberFormatException; both are logged and the method falls through to
                // return null.
                int id = Integer.parseInt(menuTag.split(":")[1]);
                return getContractedServicesFragment(id);
            } catch (Exception e){
                GFYLogger.error("Exception", e.getMessage());
            }
        } else {
            if(menuTag.equals(FRAGMENT_ABOUT)){
                return new AboutAppFragment();
            } else if (menuTag.equals(FRAGMENT_ABOUT_FLEET)) {
                return new IntroduceFleetFragment();
            } else if(menuTag.equals(FRAGMENT_DURING_DAMAGE)){
                return new DuringDamageFragment();
            } else if(menuTag.equals(FRAGMENT_SUGGESTIONS)){
                return new SuggestionsFragment();
            }else if(menuTag.equals(FRAGMENT_HELP)){
                return new HelpWithSubjectFragment();
            }else if(menuTag.equals(FRAGMENT_CURRENT_KM)){
                return new UpdateKmFragment();
            }else if(menuTag.equals(FRAGMENT_OTHER_VEHICLES)){
                return new OtherVehiclesFragment();
            }
        }
        return null;
    }

    /**
     * The type id set here is what doExtraForContractedServiceFragment later reads to build both
     * service inputs.
     */
    private static ContractedServiceFragment getContractedServicesFragment(int id){
        ContractedServiceFragment fragment = new ContractedServiceFragment();
        fragment.setTypeId(id);
        return fragment;
    }

    /**
     * Resolves a page title from a path-like id by using its last segment as the CMS label key in
     * the responsive-pages group.
     */
    public static String getHeaderTextForDetailPages(String detailOfMenuItemId){ // responsive-pages
        String headerText = "";
        try {
            // lastIndexOf returns -1 when there is no slash, so the whole string is used; for
            // PAGE_CAR_DETAIL the key becomes "car-detail".
            String detailId = detailOfMenuItemId.substring(detailOfMenuItemId.lastIndexOf('/') + 1);
            headerText = LanguageManager.getInstance().getCMSLabelText("responsive-pages", detailId);
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }

        // When the lookup yields an empty string or threw, the header text of the last item in
        // HeaderUtility's list is used instead. If that also fails, the empty string is returned.
        if(headerText.isEmpty()){
            try {
                headerText = ((HeaderUtil) HeaderUtility.getAllHeaderUtilData()
                        .get((HeaderUtility.getAllHeaderUtilData().size() - 1))).getHeaderText();
            } catch (Exception e) {
                GFYLogger.error("Exception", e.getMessage());
            }
        }

        return headerText;
    }

    // extra service calls for detail pages
    public static void doExtraForContractedServiceFragment(final ContractedServiceFragment fragment){
        // Loads cities and then brands for the fragment's type id, stores each result on the
        // fragment, and switches to the fragment only after both succeed. The brand request is
        // sent from inside the city success branch, so a failed city call never triggers it and
        // the fragment is not shown. A response with no body or a non-success status code opens a
        // warning with the service message; a transport error opens the generic CMS error dialog.
        CityInputModel cityInputModel = new CityInputModel();
        cityInputModel.setTypeId(fragment.getTypeId());
        CitiesService.getCityModels(ActivityUtils.getBaseActivity(), new User("User"),
                new ServiceCompletionHandler<CityOutput>() {
            @Override
            public void onSuccess(BaseServiceOutput<CityOutput> output) {
                CityOutput cityOutput = output.getResponse();
                if (null != cityOutput && output.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS) {
                    fragment.setOutput(cityOutput);

                    BrandModelInput brandModelInput = new BrandModelInput();
                    brandModelInput.setTypeId(fragment.getTypeId());
                    BrandsService.getBrandModels(ActivityUtils.getBaseActivity(), new User("User"),
                            new ServiceCompletionHandler<BrandModelOutput>() {
                        @Override
                        public void onSuccess(BaseServiceOutput<BrandModelOutput> brandModelOutput) {
                            BrandModelOutput brandOutput = brandModelOutput.getResponse();
                            if (null != brandOutput && brandModelOutput.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS) {
                                fragment.setBrandOutput(brandOutput);
                                // Reached only once both outputs are set, so the fragment is
                                // displayed with its city and brand data already in place.
                                ActivityUtils.getBaseActivity().changeFragment(fragment);
                            } else {
                                GTDialog.openDialog(brandModelOutput.getServiceStatus().getMessage(), DialogType.WARNING);
                            }
                        }

                        @Override
                        public void onError(ServiceException e) {
                            GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                        }
                    }, brandModelInput);
                } else {
                    GTDialog.openDialog(output.getServiceStatus().getMessage(), DialogType.WARNING);
                }
            }

            @Override
            public void onError(ServiceException e) {
                GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }
        }, cityInputModel);
    }
}
