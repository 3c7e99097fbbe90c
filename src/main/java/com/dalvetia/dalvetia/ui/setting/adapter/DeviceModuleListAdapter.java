/*
 * Shows one list row per sensor of a device, with its title, the device serial number and its
 * firmware version. setData marks the first sensor selected and setSelectedItem moves that mark.
 * getView gives special treatment to the sensor whose id is "0": it shows an upgrading label, an
 * upgrade dot or an arrow. It also writes the static clickable flag that the row's click handler
 * reads later, and only that row can open FirmwareUpdateActivity.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.WrappedSensor;
import com.dalvetia.dalvetia.ui.setting.activity.FirmwareUpdateActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceModuleListAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount returns 0 before setData has been called.
	 */
	private List<WrappedSensor> list = new ArrayList<WrappedSensor>();
	private Context mContext;
	/**
	 * Static, so one value is shared by every adapter instance. getView writes it whenever it
	 * binds the sensor "0" row, and the click handler reads whatever value was written last.
	 */
	public static boolean isVersionContainerClickable = false;
	private UserDeviceInfo userDeviceInfo;

	public DeviceModuleListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * @param list 设备下的传感器
	 * @param userDeviceInfo 用户设备详情
	 */
	public void setData(List<WrappedSensor> list, UserDeviceInfo userDeviceInfo) {
		// userDeviceInfo is replaced even when list is null, while a null list keeps the previous
		// rows and triggers no redraw.
		this.userDeviceInfo = userDeviceInfo;
		if (list != null) {
			this.list = list;
			// 默认选择第一个item
			if (list.size() > 0) {
				// Only sets the first entry; it does not clear isSelected on the other entries of
				// the incoming list.
				list.get(0).isSelected = true;
			}
			notifyDataSetChanged();
		}
	}

	public void setSelectedItem(int position) {
		// Clears every entry first so that afterwards only the entry at position is marked. A
		// position outside the list throws IndexOutOfBoundsException after the flags have already
		// been cleared.
		for (WrappedSensor d : list) {
			d.isSelected = false;
		}
		list.get(position).isSelected = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WrappedSensor getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.device_module_list_item_layout, null);
		}
		// There is no view holder, so every bind looks up all six views again.
		TextView tv_device_module_name = (TextView) convertView.findViewById(R.id.tv_device_module_name);
		TextView sn_value = (TextView) convertView.findViewById(R.id.sn_value);
		TextView version_value = (TextView) convertView.findViewById(R.id.version_value);
		final ImageView iv_version_arrow_right = (ImageView) convertView.findViewById(R.id.iv_version_arrow_right);
		ImageView iv_version_upgrade_tip_dot = (ImageView) convertView.findViewById(R.id.iv_version_upgrade_tip_dot);
		RelativeLayout version_container = (RelativeLayout) convertView.findViewById(R.id.version_container);

		final WrappedSensor itemData = list.get(position);
		// 主板
		if (itemData.sensor.getSensor_id().equals("0")) {
			// Only the sensor "0" row shows the arrow, and only it can open the firmware screen on
			// click.
			iv_version_arrow_right.setVisibility(View.VISIBLE);
			// 正在升级UI
			if (itemData.sensor.getUpgrading().equals("1")) {
				version_value.setText(R.string.upgradding);
				iv_version_arrow_right.setVisibility(View.INVISIBLE);
				// 标记主板是否可点击
				isVersionContainerClickable = false;
			} else {
				// 可升级UI
				if (itemData.sensor.getUpgrade().equals("1")) {
					iv_version_upgrade_tip_dot.setVisibility(View.VISIBLE);
				} else {
					// 不可升级UI
					iv_version_upgrade_tip_dot.setVisibility(View.INVISIBLE);
				}
				isVersionContainerClickable = true;
			}
		} else {
			iv_version_arrow_right.setVisibility(View.INVISIBLE);
			iv_version_upgrade_tip_dot.setVisibility(View.INVISIBLE);
		}
		tv_device_module_name.setText(itemData.sensor.getTitle());
		sn_value.setText(userDeviceInfo.getSn());
		// 升级中保留升级提示文字
		if (!(itemData.sensor.getSensor_id().equals("0") && itemData.sensor.getUpgrading().equals("1"))) {
			version_value.setText(itemData.sensor.getVersion());
		}

		version_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the sensor id and the shared flag again at click time rather than when
				// the row was bound.
				if (list.get(position).sensor.getSensor_id().equals("0") && isVersionContainerClickable) {
					Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Both extras come from the device info, not from the sensor in this row.
					intent.putExtra("device_id", userDeviceInfo.getDevice_id());
					intent.putExtra("upgrade", userDeviceInfo.getUpgrade());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
