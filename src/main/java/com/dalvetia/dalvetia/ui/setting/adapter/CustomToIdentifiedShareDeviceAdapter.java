package com.dalvetia.dalvetia.ui.setting.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetia.dalvetia.control.CustomToIdentifiedShareDeviceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the views held by each CustomToIdentifiedShareDeviceView; the adapter moves them in
 * and out of the pager rather than creating them.
 */
public class CustomToIdentifiedShareDeviceAdapter extends PagerAdapter {
	private List<CustomToIdentifiedShareDeviceView> deviceList = new ArrayList<CustomToIdentifiedShareDeviceView>();
	private int mChildCount = 0;
	private Context context;
	private int size;
	public CustomToIdentifiedShareDeviceAdapter(Context context,List<CustomToIdentifiedShareDeviceView> deviceList) {
		this.context = context;
		this.deviceList = deviceList;
		// size is cached here and in setData, while getCount reads the list live, so later changes
		// to the list do not update size.
		this.size = deviceList != null ? deviceList.size() : 0;
	}

	public void setData(List<CustomToIdentifiedShareDeviceView> deviceList) {
		this.deviceList = deviceList;
		this.size = deviceList == null ? 0 : deviceList.size();
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return deviceList == null ? 0 : deviceList.size();
	}     
	/**
	 * Create the page for the given position. The adapter is responsible for
	 * adding the view to the container given here, although it only must ensure
	 * this is done by the time it returns from finishUpdate(ViewGroup).
	 * @param container The containing View in which the page will be shown.
	 * @param position The page position to be instantiated.
	 * @return Returns an Object representing the new page. This does not need
	 * to be a View, but can be some other container of the page.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A view can have only one parent, so one still attached elsewhere is detached before
			// adding. position % size wraps, e.g. size 3 and position 4 give view 1. size must be
			// nonzero; getCount returns 0 for an empty list.
			if(deviceList.get(position % size).getView().getParent() == null){
				((ViewPager) container).addView(deviceList.get(position % size).getView());
			}else{
				((ViewGroup)deviceList.get(position % size).getView().getParent()).removeView(deviceList.get(position % size).getView());
				((ViewPager) container).addView(deviceList.get(position % size).getView(),0);
			}
		} catch (Exception e) {
		}
		return deviceList.get(position % size).getView();
	}     
	/**
	 * Remove a page for the given position. The adapter is responsible
	 * for removing the view from its container, although it only must ensure
	 * this is done by the time it returns from finishUpdate(ViewGroup).
	 * @param container The containing View from which the page will be removed.
	 * @param position The page position to be removed.
	 * @param object The same object that was returned by instantiateItem(View, int).
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(deviceList.get(position % size).getView());
	}

	/**
	 * Called when the a change in the shown pages has been completed. At this
	 * point you must ensure that all of the pages have actually been added or
	 * removed from the container as appropriate.
	 * @param container The containing View which is displaying this adapter's page views.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {		
	}      
	/** 
	 * Determines whether a page View is associated with a specific key object 
	 * as returned by instantiateItem(ViewGroup, int). This method is required
	 * for a PagerAdapter to function properly. 
	 * @param view Page View to check for association with object
	 * @param object Object to check for association with view
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {		
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}
	

}
