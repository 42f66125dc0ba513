/*
 * Supplies a fixed five-page pager, where each page is a new WelcomeFragment told its 1-based page
 * number.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gt.filomobilebranch.fragment.WelcomeFragment;

public class CustomPagerAdapter extends FragmentPagerAdapter {

	protected Context mContext;

	public CustomPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new WelcomeFragment();
		Bundle args = new Bundle();
		// Pages are numbered from 1, so position 0 gets page_position 1 and position 4 gets 5.
		args.putInt("page_position", position+1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}
}
