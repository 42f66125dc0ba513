/*
 * Shows the about screen, with its body from the CMS "about-app" section and a signature with a
 * variable filled in. It logs a page view each time the view is created.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays information about filo-mobile application
 */
public class AboutAppFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls; the texts are still
        // set again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.about_app, container,
                    false);
        }
        GAManager.getInstance().logPageView("about-app");
        TextView contentText = view.findViewById(R.id.contentText);
        contentText.setText(
                LanguageManager.getInstance()
                        .getCMSLabelText("about-app", "info"));

        TextView bottomInfo = view.findViewById(R.id.bottomInfo);
        String bottomSignature = LanguageManager.getInstance()
                .getCMSLabelText("about-app", "signature");
        // The literal "4.1" is the only variable that replaceCMSVariables substitutes into the
        // signature label.
        List<String> bottomSignatureVariables = new ArrayList<>();
        bottomSignatureVariables.add("4.1");
        bottomInfo.setText(LanguageManager.getInstance()
                .replaceCMSVariables(bottomSignature, bottomSignatureVariables));

        return view;
    }
}
