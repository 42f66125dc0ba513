/*
 * Shows one page of the welcome slides, with CMS title and description keys and an image chosen by
 * the page_position argument. For example, page 3 reads "title-3" and "desc-3" and loads
 * welcome_img_3.
 */
package com.gt.filomobilebranch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.utility.LanguageManager;

/**
 * Controller for welcome slides
 */

public class WelcomeFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything, including the page-view log, runs only on first inflation, so recreating the
        // view of a retained fragment does not log again.
        if (view == null) {
            view = inflater.inflate(R.layout.welcome_fragment, container, false);
            GAManager.getInstance().logPageView("welcome");
            TextView mTitle = (TextView) view.findViewById(R.id.title);
            TextView mSubTitle = (TextView) view.findViewById(R.id.subtitle);
            ImageView mImg = (ImageView) view.findViewById(R.id.img);
            // The arguments bundle must be set before display, since it is read without a null
            // check.
            int pagePosition = getArguments().getInt("page_position");
            mTitle.setText(LanguageManager.getInstance().getCMSLabelText("intro", "title-" + pagePosition));
            mSubTitle.setText(LanguageManager.getInstance().getCMSLabelText("intro", "desc-" + pagePosition));
            // Positions 1 to 5 map to their own images; any other value, such as 0 or 7, falls
            // back to the first image while still using keys like "title-7".
            switch (pagePosition) {
                case 1:
                    Glide.with(this).load(R.drawable.welcome_img_1).into(mImg);
                    break;
                case 2:
                    Glide.with(this).load(R.drawable.welcome_img_2).into(mImg);
                    break;
                case 3:
                    Glide.with(this).load(R.drawable.welcome_img_3).into(mImg);
                    break;
                case 4:
                    Glide.with(this).load(R.drawable.welcome_img_4).into(mImg);
                    break;
                case 5:
                    Glide.with(this).load(R.drawable.welcome_img_5).into(mImg);
                    break;
                default:
                    Glide.with(this).load(R.drawable.welcome_img_1).into(mImg);
                    break;
            }
        }
        return view;
    }
}
