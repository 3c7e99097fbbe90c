/*
 * Shows a fixed list of prebuilt views as ViewPager pages. Each page's key object is the view
 * itself, so isViewFromObject matches by identity and destroyItem removes the view at that
 * position.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 开机引导页适配器：每页是GuideActivity事先建好的视图
 */
public class GuideAdapter extends PagerAdapter {
	private List<View> views;

	public GuideAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Index 0 puts the page first among the container's children. The same view instance is
		// returned as its key.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
