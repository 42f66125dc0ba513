/*
 * Handles a tap on a menu cell, using the tapped position as an index into AppContext's
 * showed-cells list. That list must match what the adapter displays. A cell whose table id
 * resolves to a sub-table replaces the shared list with that sub-table's cells and shows them in a
 * new CellListFragment with a LEVEL2 listener. Any other cell opens its content (a prebuilt
 * fragment, a URL the activity handles specially, or a web page). The toolbar header is then set,
 * with a help icon when CMS FAQs exist for the cell text.
 */
package com.gt.filomobilebranch.utility;

import android.view.View;
import android.widget.AdapterView;

import com.gt.filomobilebranch.fragment.CellListFragment;
import com.gt.filomobilebranch.fragment.HelpFragment;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.FAQModel;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.SubTable;
import com.gt.service.utility.LanguageManager;

import java.util.List;

/**
 * OnItemClickListener implementation of menu cells
 *
 */
public class CellOnItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Header level given to every header this listener builds; only LEVEL1 turns on
     * shouldComeBack.
     */
    private HeaderUtility.FragmentLevel level;
    /**
     * Left toolbar icon handler passed into headers; the one-argument constructor takes it from
     * the running activity's cell back listener.
     */
    View.OnClickListener backClickListener;
    /**
     * Right toolbar icon handler. It is overwritten with a help listener when a tapped cell has
     * FAQs, and that replacement stays on this listener for later taps.
     */
    View.OnClickListener rightIconListener;


    /**
     * Constructor with FragmentLevel
     *
     * @param level
     */
    public CellOnItemClickListener(HeaderUtility.FragmentLevel level) {
        this.level = level;
        // Read from the running activity at construction, so later changes to the activity's
        // listener are not picked up.
        backClickListener = ActivityUtils.getBaseActivity().getCellBackListener();
    }

    /**
     * Constructor with FragmentLevel and left icon OnClickListener
     *
     * @param level
     * @param backClickListener
     */
    public CellOnItemClickListener(HeaderUtility.FragmentLevel level, View.OnClickListener backClickListener) {
        this.level = level;
        this.backClickListener = backClickListener;
    }

    /**
     * Constructor with FragmentLevel, left icon OnClickListener and right icon OnClickListener
     *
     * @param level
     * @param backClickListener
     */
    public CellOnItemClickListener(HeaderUtility.FragmentLevel level, View.OnClickListener backClickListener, View.OnClickListener rightIconListener) {
        this.level = level;
        this.backClickListener = backClickListener;
        this.rightIconListener = rightIconListener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean shouldComeBack;

        // Only LEVEL1 sets shouldComeBack; LEVEL0, LEVEL2 and any other level leave it false.
        if (level == HeaderUtility.FragmentLevel.LEVEL1) {
            shouldComeBack = true;
        } else {
            shouldComeBack = false;
        }

        // A null parent text falls back to the global-table CMS group when the header text is
        // translated.
        String parentTranslate = AppContext.getInstance().getShowedCells().get(position).getParentCellText();
        // A non-null sub-table means the tapped cell opens a nested list instead of content.
        SubTable subTableByTableId = InitalValues.getSubTableByTableId(AppContext.getInstance().getShowedCells().get(position).getTableId());

        if (subTableByTableId != null) {

            // The header is built before the shared list is replaced, because it reads the tapped
            // cell's text from the old list by position.
            HeaderUtility.addHeaderUtil(
                    new HeaderUtil.HeaderUtilBuilder().level(level).analiticsName(null)
                            .headerText(LanguageManager.getInstance()
                                    .getCMSLabelText(parentTranslate != null ? parentTranslate : "global-table",
                                            AppContext.getInstance().getShowedCells().get(position).getCellText()))
                            .garantiFiloWebPage(false).shouldComeBack(shouldComeBack).hasHelp(false)
                            .leftClickListener(backClickListener).rightClickListener(null)
                            .build(),
                    ActivityUtils.getBaseActivity().getToolbarLeftImgVw(), ActivityUtils.getBaseActivity().getToolbarHeaderImgVw(),
                    ActivityUtils.getBaseActivity().getToolbarHeaderTxtVw(), ActivityUtils.getBaseActivity().getToolbarRightImgVw());

            // The selected table is remembered on the activity; handleChangeFragment later uses it
            // to mark that a cell inside a table was opened.
            ActivityUtils.getBaseActivity().setSelectedTable(subTableByTableId);

            // The page view name is global-table plus a dash and the table name; for example,
            // table accounts logs global-table-accounts.
            GAManager.getInstance().logPageView("global-table" + "-" + subTableByTableId.getTableName());

            // After this replacement, later position lookups index into the sub-table's cells. The
            // new fragment's listener is fixed at LEVEL2 and takes the activity's back listener.
            AppContext.getInstance().setShowedCells(subTableByTableId.getCellList());
            CellListFragment fragment = new CellListFragment();
            fragment.setCellListOnItemClickListener(new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2));
            fragment.setShowedCellList(AppContext.getInstance().getShowedCells());
            ActivityUtils.getBaseActivity().changeFragment(fragment);

        } else {

            handleNonTableCase(position, shouldComeBack, parentTranslate);

        }
    }

    private void handleNonTableCase(int position, boolean shouldComeBack, String parentTranslate) {

        boolean hasHelp = false;

        // Content is opened before the header is built, and the returned flag tells whether the
        // translated URL matched the portal host.
        boolean garantiWebPage = handleChangeFragment(position, false);

        if (AppContext.getInstance().getShowedCells().get(position).getCellText() != null) {
            // FAQs are looked up by the cell text key; a non-empty list turns on the help icon and
            // sets a listener that opens a HelpFragment holding those FAQs.
            List<FAQModel> cmsFaqs = LanguageManager.getInstance().getCmsFaqs(AppContext.getInstance().getShowedCells().get(position).getCellText());
            if (cmsFaqs != null && !cmsFaqs.isEmpty()) {
                hasHelp = true;

                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setFaqModels(cmsFaqs);

                rightIconListener = new DetailPageClickListener("help-row",
                        "global-table",
                        helpFragment);
            }
        }

        // rightIconListener is the field value, so a cell without FAQs still passes on whatever
        // listener the constructor or an earlier tap left there.
        HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(level).analiticsName(AppContext.getInstance().getShowedCells().get(position).getAnalyticsName())
                .headerText(LanguageManager.getInstance()
                        .getCMSLabelText(parentTranslate != null ? parentTranslate : "global-table",
                                AppContext.getInstance().getShowedCells().get(position).getCellText()))
                .garantiFiloWebPage(garantiWebPage).shouldComeBack(shouldComeBack).hasHelp(hasHelp)
                .leftClickListener(backClickListener).rightClickListener(rightIconListener)
                .build(),
                ActivityUtils.getBaseActivity().getToolbarLeftImgVw(), ActivityUtils.getBaseActivity().getToolbarHeaderImgVw(),
                ActivityUtils.getBaseActivity().getToolbarHeaderTxtVw(), ActivityUtils.getBaseActivity().getToolbarRightImgVw());
    }

    /**
     * garantiWebPage arrives as false and only handleWebFragment can turn it true.
     */
    private boolean handleChangeFragment(int position, boolean garantiWebPage) {
        // A non-null selected table means this cell belongs to a sub-table, which is flagged on
        // the activity.
        if (ActivityUtils.getBaseActivity().getSelectedTable() != null) {
            ActivityUtils.getBaseActivity().setInCellWithTable(true);
        }

        // Analytics for the cell are logged before any fragment change.
        GAManager.getInstance().parseAnaliticsDataAndLog(AppContext.getInstance().getShowedCells().get(position).getAnalyticsName());

        // Choice order: a prebuilt fragment comes first, then a type 0 cell with a URL goes to the
        // activity's special handling, and anything else is opened as web content.
        if (AppContext.getInstance().getShowedCells().get(position).getFragment() != null) {
            ActivityUtils.getBaseActivity().changeFragment(AppContext.getInstance().getShowedCells().get(position).getFragment());
        } else if (AppContext.getInstance().getShowedCells().get(position).getType() == 0
                && AppContext.getInstance().getShowedCells().get(position).getUrl() != null) {
            ActivityUtils.getBaseActivity().doExtraForSpecificFragments(AppContext.getInstance().getShowedCells().get(position).getUrl());
        } else {
            garantiWebPage = handleWebFragment(position, garantiWebPage);
        }
        return garantiWebPage;
    }

    private boolean handleWebFragment(int position, boolean garantiWebPage) {
        // A relative URL reuses the activity's web fragment. Otherwise the URL field is a CMS key
        // in global-table, which is translated to a full address and loaded in a new
        // InAppWebFragment.
        if (AppContext.getInstance().getShowedCells().get(position).getRelativeUrl() != null) {
            ActivityUtils.getBaseActivity().changeFragment(ActivityUtils.getBaseActivity().getGfyWebFragment(), AppContext.getInstance().getShowedCells().get(position).getRelativeUrl());

        } else {
            String translatedUrl = LanguageManager.getInstance().getCMSLabelText("global-table", AppContext.getInstance().getShowedCells().get(position).getUrl());
            // Only a translated URL containing the portal host sets the flag, which the header
            // then receives as garantiFiloWebPage.
            if (translatedUrl.contains("fleetportal.example")) {
                garantiWebPage = true;
            }

            InAppWebFragment fragment = new InAppWebFragment();
            fragment.setUrl(translatedUrl);
            ActivityUtils.getBaseActivity().changeFragment(fragment);
        }
        return garantiWebPage;
    }

}
