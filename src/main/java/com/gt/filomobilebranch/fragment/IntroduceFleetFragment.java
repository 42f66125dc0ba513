/*
 * Shows an information page with text from the CMS and four social-media icons. Each icon click
 * logs an analytics event and calls openAppExitRequest with that icon's id constant. That method
 * shows a confirmation dialog, and its continue button picks one of four open methods by the id.
 * Each open method reads a profile or page id from the CMS labels and starts a VIEW intent. Three
 * of them first try an app-specific intent and fall back to a web URL when starting it throws.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.gt.common.constant.DialogType;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.exception.MaxCrashCountException;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.utility.LanguageManager;

public class IntroduceFleetFragment extends Fragment {

    public static final String FACEBOOK_URL = "https://www.facebook.com/";
    public static final String INSTAGRAM_URL = "http://instagram.com/";
    public static final String LINKEDIN_URL = "http://www.linkedin.com/company/";
    public static final String YOUTUBE_URL = "http://www.youtube.com/user/user/";

    /**
     * These are the operation ids passed to openAppExitRequest. They only need to be distinct from
     * each other, because the dispatch there compares them with ==.
     */
    private static int youtubeId = 0;
    private static int facebookId = 1;
    private static int instagramId = 2;
    private static int linkedinId = 4;

    private View view;
    /**
     * Counts taps on the main image for this fragment instance. The handler below resets it and
     * throws.
     */
    private int crashCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field and reused when onCreateView runs again, so the
        // text and listeners are reapplied to the same views each time.
        if (view == null) {
            view = inflater.inflate(R.layout.introduce_fleet, container, false);
        }

        // This is logged on every onCreateView call, including calls that reuse the cached view.
        GAManager.getInstance().logPageView("introduce-fleet");
        TextView content = (TextView) view.findViewById(R.id.contentText);
        ImageView mainImg = (ImageView) view.findViewById(R.id.mainImg);
        ImageView facebook = (ImageView) view.findViewById(R.id.facebook);
        ImageView instagram = (ImageView) view.findViewById(R.id.instagram);
        ImageView linkedin = (ImageView) view.findViewById(R.id.linkedin);
        ImageView youtube = (ImageView) view.findViewById(R.id.youtube);

        content.setText(LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "info"));

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAManager.getInstance().log("About Acme Fleet","Interaction","About Acme Fleet Facebook",null);
                openAppExitRequest(facebookId);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAManager.getInstance().log("About Acme Fleet","Interaction","About Acme Fleet Instagram",null);
                openAppExitRequest(instagramId);
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAManager.getInstance().log("About Acme Fleet","Interaction","About Acme Fleet Youtube",null);
                openAppExitRequest(youtubeId);
            }
        });

        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAManager.getInstance().log("About Acme Fleet","Interaction","About Acme Fleet Linkedin",null);
                openAppExitRequest(linkedinId);
            }
        });

        mainImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Trace: taps 1 to 13 only raise the count. The 14th tap makes it 14, which is
                // above 13, so the count goes back to 0 and the exception is thrown out of the
                // click handler. Later taps repeat the same cycle.
                crashCount++;
                if(crashCount > 13){
                    crashCount = 0;
                    throw new MaxCrashCountException("Max Crash Count Exceeded");
                }
            }
        });

        return view;
    }

   /**
    * The icon click only shows the dialog. Nothing leaves the app until the user confirms, because
    * the chosen open method runs from the continue button.
    */
   private void openAppExitRequest(final int opId){
        final GTDialog gtDialog = new GTDialog(ActivityUtils.getBaseActivity(), LanguageManager.getInstance().getCMSLabelText("common", "continue-btn"), LanguageManager.getInstance().getCMSMessageText("common", "exit-app-message"), DialogType.WARNING,LanguageManager.getInstance().getCMSLabelText("common", "cancel-btn"));
        gtDialog.show();
        // The button listeners are attached only if show() left the dialog visible. Otherwise the
        // request is dropped.
        if(gtDialog.isShowing()){
            gtDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed before the external activity starts, so it is not
                    // still open when the user returns.
                    gtDialog.dismiss();
                    if(opId == youtubeId){
                        openYoutube();
                    }else if(opId == facebookId){
                        openFacebook();
                    }else if(opId == linkedinId){
                        openLinkedin();
                    }else if(opId == instagramId){
                        openInstagram();
                    }
                }
            });
            // The cancel button can be absent, so its listener is set only when the button exists.
            // Cancelling only dismisses the dialog.
            if(gtDialog.getNoButton() != null) {
                gtDialog.getNoButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gtDialog.dismiss();
                    }
                });
            }
      }
    }

    private void openLinkedin(){
        String linkedInProfileID = LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "linkedin-url");
        // There is no fallback here. If no activity handles the URL, the exception from
        // startActivity is not caught.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINKEDIN_URL + linkedInProfileID)));
    }

    private void openYoutube(){
        String youtubeProfileID = LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "youtube-url");
        try{
            // Any exception while building or starting the YouTube app intent falls back to the
            // web profile URL. For example, an id of abc gives YOUTUBE_URL followed by abc.
            startActivity(YouTubeIntents.createUserIntent(getActivity(), youtubeProfileID));
        }catch(Exception e){
            Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
            youtubeIntent.setData(Uri.parse(YOUTUBE_URL + youtubeProfileID));
            startActivity(youtubeIntent);
        }

    }

    private void openInstagram(){
        String instagramProfileID = LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "instagram-url");
        try{
            Uri uri = Uri.parse("http://instagram.com/_u/" + instagramProfileID);
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

            // Limiting the intent to the Instagram app package makes startActivity throw when that
            // app is not installed, which sends control to the web fallback below.
            instagramIntent.setPackage("com.instagram.android");

            startActivity(instagramIntent);
        }catch(Exception e){
            String url = INSTAGRAM_URL + instagramProfileID;

            Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
            instagramIntent.setData(Uri.parse(url));
            startActivity(instagramIntent);
        }
    }

    private void openFacebook(){
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // The app deep link uses the facebook-page-id label, while the web fallback uses the
            // separate facebook-url label, so both labels have to be present in the CMS.
            facebookIntent.setData(Uri.parse("fb://page/" + LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "facebook-page-id")));
            startActivity(facebookIntent);
        }catch(Exception e){
            // The same intent object is reused; only its data is replaced with the web URL.
            facebookIntent.setData(Uri.parse(FACEBOOK_URL + LanguageManager.getInstance().getCMSLabelText("introduce-fleet", "facebook-url")));
            startActivity(facebookIntent);
        }
    }
}
