/*
 * Shows the first-run welcome pager: a five-page CustomPagerAdapter of welcome fragments with dot
 * tabs bound to it, and an OK button labelled from CMS text. Tapping OK records first usage in
 * AppPref and redirects to CoverActivity.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gt.common.utility.AppPref;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.adapter.CustomPagerAdapter;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The running activity is registered before super.onCreate and before any view lookups,
		// all of which go through ActivityUtils.getBaseActivity().
		AppContext.getInstance().setRunningActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		CustomPagerAdapter mPageAdapter = new CustomPagerAdapter(
				ActivityUtils.getBaseActivity().getSupportFragmentManager(),
				ActivityUtils.getBaseActivity());
		LinearLayout pagerParentLayout = (LinearLayout) ActivityUtils
				.getBaseActivity().findViewById(R.id.pagerParent);
		final ViewPager mViewPager = (ViewPager) ActivityUtils
				.getBaseActivity().findViewById(R.id.pager);
		mViewPager.setAdapter(mPageAdapter);
		pagerParentLayout.setVisibility(View.VISIBLE);
		TabLayout tablayout = (TabLayout) ActivityUtils.getBaseActivity()
				.findViewById(R.id.tabDots);
		// Passing true lets the dot tabs refresh when the adapter's data set changes.
		tablayout.setupWithViewPager(mViewPager, true);
		mPageAdapter = new CustomPagerAdapter(ActivityUtils.getBaseActivity()
				.getSupportFragmentManager(), ActivityUtils.getBaseActivity());
		((ViewPager) ActivityUtils.getBaseActivity().findViewById(R.id.pager))
				.setAdapter(mPageAdapter);
		LinearLayout okbutton = (LinearLayout) ActivityUtils.getBaseActivity()
				.findViewById(R.id.okBtnLayout);
		TextView okbuttonTxtvw = (TextView) ActivityUtils.getBaseActivity()
				.findViewById(R.id.okBtn);
		okbuttonTxtvw.setText(LanguageManager.getInstance().getCMSLabelText(
				"common", "ok-btn").toUpperCase());
		okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first-usage flag is saved before the redirect, so it is already set when
				// CoverActivity starts.
				AppPref.getInstance().setIsFirstUsage(
						ActivityUtils.getBaseActivity());
				ActivityUtils.redirectToActivity(CoverActivity.class);
			}
		});
	}
}
