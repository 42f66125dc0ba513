/*
 * Builds the profile-and-settings screen. The layout is inflated once and the same view is reused
 * on later onCreateView calls. The header shows the session user's full name and company, and each
 * row label is CMS text from the "profile-and-settings" section. Which rows appear depends on
 * whether the base activity is a CorporateMainActivity: corporate users get change-password and
 * settings, and everyone else gets the pass-view-permission row. Navigation rows go through the
 * inner listener, which puts a single Cell into the shared AppContext and then has
 * CellOnItemClickListener open position 0 at LEVEL2; the logout row has its own listener.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CorporateMainActivity;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.LogoutClickListener;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.UserProfile;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileAndSettingsFragment extends Fragment {

    LinearLayout profileTitleLayout;
    TextView profileUsenameTxtVw;
    TextView profileCompanyTxtVw;

    RelativeLayout profilePersonalInfoLayout;
    RelativeLayout profileCompanyInfoLayout;
    RelativeLayout profileSettingLayout;
    RelativeLayout profileLogoutLayout;
    RelativeLayout passViewPermissionLayout;
    RelativeLayout changePasswordLayout;

    TextView profilePersonalInfoTitleTxtVw;
    TextView profileCompanyInfoTitleTxtVw;
    TextView profileSettingTitleTxtVw;
    TextView profileLogoutTitleTxtVw;
    TextView passViewPermissionTitleTxtVw;
    TextView changePasswordTitleTxtVw;

    /**
     * Root view cached on the fragment so it survives repeated onCreateView calls. The
     * findViewById lookups and text binding below still run again on each call.
     */
    private View profileAndSettingsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates. Later calls return this same view object, so all state set
        // below is applied to it again.
        if (profileAndSettingsView == null)
            profileAndSettingsView = inflater.inflate(R.layout.fragment_profileandsettings, container, false);

        // Runs on every onCreateView, so returning to a reused view still logs another page view.
        GAManager.getInstance().logPageView("profile-settings");

        profileTitleLayout = (LinearLayout)profileAndSettingsView.findViewById(R.id.profileTitleLayout);
        profileUsenameTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profileUsenameTxtVw);
        profileCompanyTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profileCompanyTxtVw);

        profilePersonalInfoLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.profilePersonalInfoLayout);
        profilePersonalInfoTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profilePersonalInfoTitleTxtVw);
        profileCompanyInfoLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.profileCompanyInfoLayout);
        profileCompanyInfoTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profileCompanyInfoTitleTxtVw);

        passViewPermissionLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.passViewPermissionLayout);
        passViewPermissionTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.passViewPermissionTitleTxtVw);

        profileSettingLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.profileSettingLayout);
        profileSettingTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profileSettingTitleTxtVw);

        profileLogoutLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.profileLogoutLayout);
        profileLogoutTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.profileLogoutTitleTxtVw);

        changePasswordLayout = (RelativeLayout)profileAndSettingsView.findViewById(R.id.changePasswordLayout);
        changePasswordTitleTxtVw = (TextView)profileAndSettingsView.findViewById(R.id.changePasswordTitleTxtVw);

        // The session must already hold a user profile when this screen is created, because its
        // name and company are read without any check.
        UserProfile userProfile = AppContext.getInstance().getSessionData().getUserProfile();
        profileUsenameTxtVw.setText(userProfile.getFullName());
        profileCompanyTxtVw.setText(userProfile.getCompanyName());

        // The label key passed as the second argument here is the same key each row later gives
        // its listener as cellText. This keeps a row's label and its Cell text tied to one CMS
        // entry.
        profilePersonalInfoTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "personal-info-row"));
        profileCompanyInfoTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "company-info-row"));
        passViewPermissionTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "pass-view-permission-row"));
        profileSettingTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "settings-row"));
        profileLogoutTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "logout-row"));
        changePasswordTitleTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("profile-and-settings", "change-password-row"));

        // Both branches set the visibility of all three optional rows explicitly, so a reused view
        // always matches the current activity type. Rows hidden with GONE get no listener in that
        // branch.
        if (ActivityUtils.getBaseActivity() instanceof CorporateMainActivity) {
            changePasswordLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setOnClickListener(new CellItemClickListener("change-password", "change-password-row"));

            profileSettingLayout.setVisibility(View.VISIBLE);
            profileSettingLayout.setOnClickListener(new CellItemClickListener("settings", "settings-row"));

            passViewPermissionLayout.setVisibility(View.GONE);
        }
        else
        {
            passViewPermissionLayout.setVisibility(View.VISIBLE);
            passViewPermissionLayout.setOnClickListener(new CellItemClickListener("user-pass-view-permission", "pass-view-permission-row"));

            changePasswordLayout.setVisibility(View.GONE);
            profileSettingLayout.setVisibility(View.GONE);
        }

        // These two rows and logout are wired for every activity type.
        profilePersonalInfoLayout.setOnClickListener(new CellItemClickListener("personal-information", "personal-info-row"));
        profileCompanyInfoLayout.setOnClickListener(new CellItemClickListener("company-information", "company-info-row"));
        profileLogoutLayout.setOnClickListener(new LogoutClickListener());

        return profileAndSettingsView;
    }

    /**
     * Turns a row tap into navigation. url acts as both the Cell's relative URL and the key that
     * picks the analytics name; cellText is the CMS label key that becomes the Cell's text.
     */
    private class CellItemClickListener implements View.OnClickListener {

        private String url;
        private String cellText;

        CellItemClickListener(String url, String cellText)
        {
            this.url = url;
            this.cellText = cellText;
        }

        @Override
        public void onClick(View view) {

            // Each of the five url values used by this fragment has a matching branch. Any other
            // value leaves analyticsName null, and it is passed into the Cell unchanged.
            String analyticsName = null;
            if (url.equals("personal-information"))
                analyticsName =  GAManager.getFormattedAnaliticsName("Header User Menu", "Interaction", "View Personal Information");
            else if (url.equals("company-information"))
                analyticsName = GAManager.getFormattedAnaliticsName("Header User Menu", "Interaction", "View Firm Information");
            else if (url.equals("change-password"))
                analyticsName = GAManager.getFormattedAnaliticsName("Header User Menu", "Interaction", "Change Password");
            else if (url.equals("settings"))
                analyticsName = GAManager.getFormattedAnaliticsName("Header User Menu", "Interaction", "View Settings");
            else if (url.equals("user-pass-view-permission"))
                analyticsName =  GAManager.getFormattedAnaliticsName("Header User Menu", "Interaction", "Pass View Permission");


            // The showed cells are replaced with a one-element list, so index 0 in the call below
            // always refers to this cell.
            List<Cell> list = new ArrayList<Cell>();
            // The section name "profile-and-settings" matches the CMS section used for the row
            // labels. For example, a tap on the settings row builds a Cell with text key
            // "settings-row" and relative URL "settings".
            Cell cell = new Cell(cellText, null, null, null, null, "profile-and-settings", analyticsName);
            cell.setRelativeUrl(url);
            list.add(cell);
            AppContext.getInstance().setShowedCells(list);

            // setShowedCells must run before this, because the listener resolves its item from the
            // cells stored in AppContext.
            CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2);
            // The listener is called directly rather than from a list view, so parent and view are
            // null. Position 0 picks the single cell stored above, and the id of 0 carries no
            // meaning here.
            cellOnItemClickListener.onItemClick(null, null, 0, 0);
        }
    }
}
