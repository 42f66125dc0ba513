/*
 * Builds the footer tab bar cells from a list of TabBar entries. Each getView call inflates or
 * reuses a footer_tab_item view, loads its icon from a drawable named after the bar image, and
 * takes its title from the CMS "tabbar" labels. Every view it returns is also appended to
 * allViews. The first tab gets a selected background only while AppContext reports it as the
 * selected tab, with the color chosen by whether the session auth state is DRI_LOGGED_IN.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.common.model.AuthState;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.TabBar;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class FooterTabAdapter extends GTBaseAdapter {

    /**
     * Filled by getView. Every call appends the view it returns, including recycled ones, so one
     * view can appear in the list more than once.
     */
    private List<View> allViews = new ArrayList<>();

    public FooterTabAdapter(Context context, List<TabBar> footerTabCellList) {
        super(context, footerTabCellList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.footer_tab_item, null);
        }
        // Only position 0 is colored, and only while it is the selected tab. Other positions keep
        // whatever background the inflated or reused view already has.
        if(position == 0
                && AppContext.getInstance().getSelectedTabIndex() == position) {
            if (AppContext.getInstance()
                    .getSessionData()
                    .getAuthState()
                    == AuthState.DRI_LOGGED_IN) {
                view.setBackgroundColor(
                        ResourceUtil.getColor(R.color.colorPersonalSelectedTab));
            } else {
                view.setBackgroundColor(
                        ResourceUtil.getColor(R.color.colorCorporateSelectedTab));
            }
        }
        ImageView tabItemIconImgVw = view.findViewById(R.id.footerTabItemIconImgVw);
        TextView tabItemTitleTxtVw = view.findViewById(R.id.footerTabItemTitleTxtVw);
        final TabBar cell = (TabBar) cellList.get(position);
        tabItemIconImgVw.setImageDrawable(
                ResourceUtil.getDrawableWithName(cell.getBarImage().replaceAll("-", "")));
        tabItemTitleTxtVw.setText(
                LanguageManager.getInstance().getCMSLabelText("tabbar", cell.getBarName()));
        allViews.add(view);
        return view;
    }

    public List<View> getAllViews() {
        return allViews;
    }

    public void setAllViews(List<View> allViews) {
        this.allViews = allViews;
    }
}
