/*
 * Adapter over a list of UserDeviceInfo: each row shows one device's title, and getItem returns
 * the device itself.
 */
package com.dalvetia.dalvetia.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;

import java.util.List;

/**
 * The devices of the home title's drop-down list, one title a row; an item is its UserDeviceInfo.
 */
public class DeviceSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserDeviceInfo> mDevices;

	public DeviceSelectAdapter(Context context, List<UserDeviceInfo> devices) {
		mContext = context;
		mDevices = devices;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the list asks for no rows.
		return mDevices == null ? 0 : mDevices.size();
	}

	@Override
	public UserDeviceInfo getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the row root's XML layout params are not applied; a
			// recycled row is reused and only its title text is reset.
			convertView = View.inflate(mContext, R.layout.select_device_listitem, null);
		}
		((TextView) convertView.findViewById(R.id.tv_device_name)).setText(getItem(position).getTitle());
		return convertView;
	}
}
