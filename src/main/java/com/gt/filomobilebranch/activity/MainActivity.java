/*
 * Runs the logged-in main screen: a footer tab grid picks the top-level content, a header stack
 * kept by HeaderUtility follows navigation depth, and back presses walk that depth down. onCreate
 * shows the first tab, builds the level-0 header, sends footer taps to selectFooter, hides the
 * footer while the keyboard is up and re-syncs the push token. State is shared through the
 * AppContext singleton (selected tab index, shown cells) and the inherited depthLevel,
 * selectedTable and inCellWithTable fields, which selectFooter, the back listeners and the header
 * icon listeners all read and reset. Back handling runs from onBackPressed to the header's left
 * icon or CellBackListener, then to MainTabBackListener, which either returns to tab 0 or logs
 * out.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gt.common.utility.DisplayUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.FooterTabAdapter;
import com.gt.filomobilebranch.fragment.CellListFragment;
import com.gt.filomobilebranch.fragment.GFYWebFragment;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.fragment.NotificationCenterFragment;
import com.gt.filomobilebranch.fragment.ProfileAndSettingsFragment;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.FragmentUtil;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtil;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.LogoutClickListener;
import com.gt.filomobilebranch.utility.NotificationPushUtil;
import com.gt.filomobilebranch.utility.NotificationTokenUtil;
import com.gt.filomobilebranch.utility.ResourceUtil;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.TabBar;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	private GridView footerTabGridVw;
	protected FooterTabAdapter footerTabAdapter;
	/**
	 * Footer cell currently shown as selected. Null means no tab was picked since start-up or
	 * since the last return to tab 0, and tab 0 is then treated as the highlighted one.
	 */
	protected View previousSelectedItem;
	private MainTabBackListener mainTabBackListener;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AppContext.getInstance().setRunningActivity(MainActivity.this);

		super.onCreate(savedInstanceState);

		// One column per tab so the whole tab bar fits in a single row; for example, 4 tabs give 4
		// columns.
		footerTabGridVw.setNumColumns(AppContext.getInstance()
				.getAppInitialValues().getTabBarList().size());
		footerTabAdapter = new FooterTabAdapter(MainActivity.this,
				AppContext.getInstance().getAppInitialValues().getTabBarList());
		final LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
		// Returning true for ACTION_MOVE consumes drags so the footer grid does not scroll. Other
		// actions return false and fall through, so taps still reach the item click listener.
		footerTabGridVw.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		footerTabGridVw.setAdapter(footerTabAdapter);

		// Forced to 0 before the lookup below, so start-up always shows the first tab whatever
		// index AppContext held before.
		AppContext.getInstance().setSelectedTabIndex(0);
		cellBackListener = new CellBackListener();
		mainTabBackListener = new MainTabBackListener();

		TabBar tabBar = AppContext.getInstance().getAppInitialValues().getTabBarList()
				.get(AppContext.getInstance().getSelectedTabIndex());
		GAManager.getInstance().parseAnaliticsDataAndLog(tabBar.getAnalyticsName());
		String relativeUrl = tabBar.getRelativeUrl();
		// A tab with a relative URL loads it into the shared GFY web fragment. Otherwise its url
		// is a CMS key under "global-table", resolved to the page an InAppWebFragment opens.
		if (relativeUrl != null) {
			changeFragment(ActivityUtils.getBaseActivity().getGfyWebFragment(), relativeUrl);
			setPrevRunningFragment(ActivityUtils.getBaseActivity().getGfyWebFragment());
		} else {
			InAppWebFragment inAppWebFragment = new InAppWebFragment();
			inAppWebFragment.setUrl(LanguageManager.getInstance().getCMSLabelText("global-table", tabBar.getUrl()));
			changeFragment(inAppWebFragment);
			setPrevRunningFragment(inAppWebFragment);
		}

		// Start header: level 0, no title, the person icon on the left and the notification-center
		// icon on the right.
		HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL0).analiticsName(null).headerText("").garantiFiloWebPage(false).shouldComeBack(false).hasHelp(false).leftClickListener(new PersonalInfoIconListener()).rightClickListener(new NotificationCenterListener()).build(),toolbarLeftImgVw,toolbarHeaderImgVw,toolbarHeaderTxtVw,toolbarRightImgVw);

		footerTabGridVw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				selectFooter(view, position);
			}
		});

		final View activityRootView = findViewById(R.id.rootView);
		final ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
			private static final int DEFAULT_KEYBOARD_HEIGHT = 200;

			@Override
			public void onGlobalLayout() {
				// hide the footer while the soft keyboard is shown
				int heightDiff = activityRootView.getRootView().getHeight()
						- activityRootView.getHeight();
				// Compares the gap between the window root and this layout with 200dp converted to
				// pixels. If that threshold came to 600px, a 2000px root over a 1300px layout
				// gives 700 and hides the footer, while a 100px gap shows it again.
				if (heightDiff > DisplayUtils.dpToPixel(DEFAULT_KEYBOARD_HEIGHT)) {
					footerLayout.setVisibility(View.GONE);
				} else {
					footerLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(l);


		// savedCustomer is read before updateCustomer runs so the two reads can be compared. Only
		// when the stored customer becomes a different non-null value are the notifications kept
		// for the previous customer cleared; a null new customer clears nothing.
		NotificationTokenUtil instance = NotificationTokenUtil.getInstance();
		String savedCustomer = instance.getSavedCustomer(this);
		instance.updateCustomer(this);
		instance.sendTokenToBackend(this);
		String newCustomer = instance.getSavedCustomer(this);
		if (newCustomer != null && !newCustomer.equals(savedCustomer)) {
			NotificationPushUtil.getInstance().clearAllPush(this);
		}

	}

	/**
	 * Switches to the footer tab at position by un-highlighting the old tab, rebuilding the header
	 * from scratch, highlighting view, recording the index, logging analytics and showing the
	 * tab's cell list or its tab content. position must be a valid index into the tab bar list.
	 */
	public void selectFooter(final View view, final int position) {
		// Leaves any table context, so a later back press restores the tab's own cells and not a
		// table's.
		selectedTable = null;
		if (previousSelectedItem != null) {
			if (ActivityUtils.isCorporateMainActivity()) {
				previousSelectedItem.setBackgroundColor(ResourceUtil
						.getColor(R.color.colorCorporateTab));
			} else {
				previousSelectedItem.setBackgroundColor(ResourceUtil
						.getColor(R.color.colorPersonalTab));
			}
		} else {
			// With nothing recorded yet, tab 0 is still highlighted from start-up, so it is the
			// one reset.
			if (ActivityUtils.isCorporateMainActivity()) {
				footerTabAdapter.getAllViews().get(0).setBackgroundColor(
						ResourceUtil.getColor(R.color.colorCorporateTab));
			} else {
				footerTabAdapter.getAllViews().get(0).setBackgroundColor(
						ResourceUtil.getColor(R.color.colorPersonalTab));
			}
		}

		HeaderUtility.resetHeader();
		// A tab's root counts as depth 1. onBackPressed only uses the header's left icon above
		// this depth.
		depthLevel = 1;
		// Tab 0 gets the plain start header with the notification icon. Any other tab gets a
		// level-0 entry without that icon, plus a level-1 entry titled with the tab's CMS "tabbar"
		// name.
		if (position == 0) {
			HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL0).analiticsName(null).headerText("").garantiFiloWebPage(false).shouldComeBack(false).hasHelp(false).leftClickListener(new PersonalInfoIconListener()).rightClickListener(new NotificationCenterListener()).build(),toolbarLeftImgVw,toolbarHeaderImgVw,toolbarHeaderTxtVw,toolbarRightImgVw);
		} else {
			HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL0).analiticsName(null).headerText("").garantiFiloWebPage(false).shouldComeBack(false).hasHelp(false).leftClickListener(new PersonalInfoIconListener()).rightClickListener(null).build(),toolbarLeftImgVw,toolbarHeaderImgVw,toolbarHeaderTxtVw,toolbarRightImgVw);
			HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL1).analiticsName(null).headerText(LanguageManager.getInstance().getCMSLabelText("tabbar",
					AppContext.getInstance().getAppInitialValues().getTabBarList()
							.get(position).getBarName())).garantiFiloWebPage(false).shouldComeBack(false).hasHelp(false).leftClickListener(null).rightClickListener(null).build(),toolbarLeftImgVw,toolbarHeaderImgVw,toolbarHeaderTxtVw,toolbarRightImgVw);
		}

		if (ActivityUtils.isCorporateMainActivity()) {
			view.setBackgroundColor(ResourceUtil
					.getColor(R.color.colorCorporateSelectedTab));
		} else {
			view.setBackgroundColor(ResourceUtil
					.getColor(R.color.colorPersonalSelectedTab));
		}

		AppContext.getInstance().setSelectedTabIndex(position);
		// Also appended to the shown-tab collection on every call.
		AppContext.getInstance().getShowedTabIndex().add(position);

		previousSelectedItem = view;

		GAManager.getInstance().parseAnaliticsDataAndLog(
				AppContext.getInstance().getAppInitialValues().getTabBarList()
						.get(position).getAnalyticsName());

		// Tabs with cells show a CellListFragment whose taps open entries at LEVEL2. The index
		// read below equals position because it was just stored.
		if (AppContext.getInstance().getAppInitialValues().getTabBarList()
				.get(position).getCells() != null) {
			AppContext.getInstance().setShowedCells(
					AppContext
							.getInstance()
							.getAppInitialValues()
							.getTabBarList()
							.get(AppContext.getInstance()
									.getSelectedTabIndex()).getCells());

			CellListFragment myFragment = new CellListFragment();
			myFragment
					.setCellListOnItemClickListener(new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2));
			myFragment.setShowedCellList(AppContext.getInstance()
					.getShowedCells());
			changeFragment(myFragment);
		} else {
			ActivityUtils.changeFragmentForTabbar();
		}
	}

	/**
	 * Back step for cell navigation. At LEVEL2 it pops one header entry and one fragment and, when
	 * that reveals a cell list, puts back the cells that list showed; at any other level it hands
	 * over to MainTabBackListener.
	 */
	public class CellBackListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			if (!HeaderUtility.getLevel().equals(
					HeaderUtility.FragmentLevel.LEVEL2)) {
				mainTabBackListener.onClick(null);
			} else {
				depthLevel--;
				HeaderUtility.removeAndSetHeader(toolbarLeftImgVw,
						toolbarHeaderImgVw, toolbarHeaderTxtVw,
						toolbarRightImgVw);
				FragmentUtil.backFragment(ActivityUtils
						.getBaseActivity());
				// The shown cells are reset to match the revealed list. The cells of an entered
				// table are used once, after which inCellWithTable clears; otherwise the current
				// tab's cells are used.
				if (FragmentUtil.getTopFragment(ActivityUtils
						.getBaseActivity())
						instanceof CellListFragment) {
					if (inCellWithTable && selectedTable != null) {
						AppContext.getInstance().setShowedCells(
								selectedTable.getCellList());
						inCellWithTable = false;
					} else {
						selectedTable = null;
						AppContext
								.getInstance()
								.setShowedCells(
										AppContext
												.getInstance()
												.getAppInitialValues()
												.getTabBarList()
												.get(AppContext
														.getInstance()
														.getSelectedTabIndex())
												.getCells());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The header's left icon handles back only when it is visible, depth is above a tab root
		// and the header is past level 0. For example, depthLevel 2 at LEVEL1 clicks the icon,
		// while depthLevel 1 falls through to CellBackListener.
		if (toolbarLeftImgVw.getVisibility() == View.VISIBLE
				&& depthLevel > 1
				&& !HeaderUtility.getLevel().equals(
						HeaderUtility.FragmentLevel.LEVEL0)) {
			toolbarLeftImgVw.performClick();
		} else {
			cellBackListener.onClick(null);
		}
	}

	/**
	 * Listener that returns to the first tab, or logs out when the home page
	 * is already shown.
	 */
	public class MainTabBackListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			//  baseUrl  + anasayfa
			String baseUrl = getResources()
					.getString(R.string.baseUrl);
			// The home page URL is baseUrl plus tab 0's relative URL as returned by
			// AppContext.getRelativeUrlPath.
			String anasayfa = AppContext
					.getRelativeUrlPath(AppContext.getInstance()
							.getAppInitialValues().getTabBarList().get(0)
							.getRelativeUrl());

			// The app logs out only at depth 1 or less, and only when the running fragment is not
			// the GFY web fragment or that fragment's last URL already equals the home URL. For
			// example, depth 1 on a GFY page away from home returns home instead of logging out.
			boolean shouldCloseApp = true;
			if (depthLevel > 1 || (runningFragment instanceof GFYWebFragment && !(baseUrl + anasayfa).equals(gfyWebFragment.getWebViewUtil()
					.getChromeClient().getPrevUrl()))) {
				shouldCloseApp = false;
			}

			if (!shouldCloseApp) {
				changeSelectedFooterColor();

				// Cleared so the next selectFooter treats tab 0 as the highlighted tab.
				previousSelectedItem = null;

				removeAndSetHeader();

				ActivityUtils.changeFragmentForTabbar();

			} else {
				new LogoutClickListener().onClick(null);
			}

			// Reset in both branches, so after returning home the next back press is again judged
			// at tab-root depth.
			depthLevel = 1;
		}

		/**
		 * Pops the current header entry, drops the top fragment unless the GFY web fragment is
		 * running, marks the GFY fragment as the previous running one and selects tab 0. If
		 * popping emptied the header stack, a level-0 header without the notification icon is
		 * pushed.
		 */
		private void removeAndSetHeader() {
			HeaderUtility.removeAndSetHeader(toolbarLeftImgVw,
					toolbarHeaderImgVw, toolbarHeaderTxtVw, toolbarRightImgVw);

			if (!(runningFragment instanceof GFYWebFragment))
				FragmentUtil.backFragment(ActivityUtils.getBaseActivity());

			setPrevRunningFragment(gfyWebFragment);
			AppContext.getInstance().setSelectedTabIndex(0);

			if (HeaderUtility.getLevel() == null) {
				HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL0).analiticsName(null).headerText("").garantiFiloWebPage(false).shouldComeBack(false).hasHelp(false).leftClickListener(new PersonalInfoIconListener()).rightClickListener(null).build(),
						toolbarLeftImgVw,toolbarHeaderImgVw,toolbarHeaderTxtVw,toolbarRightImgVw);
				
			}

		}

		/**
		 * Un-highlights the previously selected tab and highlights tab 0, using the corporate or
		 * personal palette.
		 */
		private void changeSelectedFooterColor() {
			if (ActivityUtils.isCorporateMainActivity()) {
				if (previousSelectedItem != null) {
					previousSelectedItem.setBackgroundColor(ResourceUtil
							.getColor(R.color.colorCorporateTab));
				}

				footerTabAdapter.getAllViews().get(0)
						.setBackgroundColor(
								ResourceUtil
										.getColor(R.color.colorCorporateSelectedTab));
			} else {
				if (previousSelectedItem != null) {
					previousSelectedItem.setBackgroundColor(ResourceUtil
							.getColor(R.color.colorPersonalTab));
				}

				footerTabAdapter.getAllViews().get(0)
						.setBackgroundColor(
								ResourceUtil
										.getColor(R.color.colorPersonalSelectedTab));
			}
		}
	}

	/**
	 * Opens the notification center by wrapping it in a one-item cell list and firing the shared
	 * cell-click path at LEVEL1 for item 0, so it gets the same header and fragment handling as a
	 * tapped cell. depthLevel rises by one first.
	 */
	private class NotificationCenterListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NotificationCenterFragment notificationCenterFragment = new NotificationCenterFragment();
			depthLevel++;
			Cell notificationPage = new Cell("page-ttl", null, null, null,
					notificationCenterFragment,
					"notification-list", null);
			List<Cell> showedCells = new ArrayList<>();
			showedCells.add(notificationPage);
			AppContext.getInstance().setShowedCells(showedCells);
			CellOnItemClickListener cellItemOnItemClickListener = new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL1);
			// Null parent and view with position 0 select the single cell just stored in
			// AppContext.
			cellItemOnItemClickListener.onItemClick(null, null, 0, 0);
		}

	}

	/**
	 * Uses the same one-cell route for the profile and settings page, with an analytics name built
	 * from the header user-menu interaction.
	 */
	private class PersonalInfoIconListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			depthLevel++;
			List<Cell> cellList = new ArrayList<>();
			ProfileAndSettingsFragment myFragment = new ProfileAndSettingsFragment();
			String analiticsName = GAManager.getFormattedAnaliticsName(
					"Navigation Header", "Interaction", "User Menu Click");

			Cell cell = new Cell("page-ttl", null, null, null, myFragment,
					"profile-and-settings", analiticsName);
			cellList.add(cell);

			AppContext.getInstance().setShowedCells(cellList);

			CellOnItemClickListener cellItemOnItemClickListener = new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL1);
			cellItemOnItemClickListener.onItemClick(null, null, 0, 0);
		}

	}

	public GridView getFooterTabGridVw() {
		return footerTabGridVw;
	}

	/**
	 * onCreate dereferences this field right after super.onCreate, so it must hold the grid by
	 * then.
	 */
	public void setFooterTabGridVw(final GridView footerTabGridVw) {
		this.footerTabGridVw = footerTabGridVw;
	}

	public FooterTabAdapter getFooterTabAdapter() {
		return footerTabAdapter;
	}

	public void setFooterTabAdapter(final FooterTabAdapter footerTabAdapter) {
		this.footerTabAdapter = footerTabAdapter;
	}
}
