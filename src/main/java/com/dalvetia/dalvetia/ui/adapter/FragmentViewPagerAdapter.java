/*
 * Backs a ViewPager with a list of fragments: page n is list item n, and the page count is the
 * list size.
 */
package com.dalvetia.dalvetia.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page a fragment of the list, in its order.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is held, not copied, so the caller's later changes reach getItem and getCount.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
