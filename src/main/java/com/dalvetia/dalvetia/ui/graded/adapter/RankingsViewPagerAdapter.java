/*
 * Pages a list of RankingsView objects by adding each one's view to the ViewPager and removing it
 * again; the view itself serves as the page key.
 */
package com.dalvetia.dalvetia.ui.graded.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetia.dalvetia.control.RankingsView;

import java.util.List;

/**
 * 排行榜的两页（综合指数、kci）：每页是一个RankingsView的视图
 */
public class RankingsViewPagerAdapter extends PagerAdapter {
	private List<RankingsView> list;

	/**
	 * The context is not kept, and a null list gives zero pages.
	 */
	public RankingsViewPagerAdapter(Context context, List<RankingsView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position).getView();
		// A view still attached to another parent is detached first, because addView throws when
		// the child already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position).getView());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
