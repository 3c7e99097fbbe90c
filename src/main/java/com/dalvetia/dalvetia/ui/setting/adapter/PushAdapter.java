/*
 * Shows push notification settings as an expandable list: each PushItem is a group, and its
 * sensors are the children. Each child has a toggle button. A tap flips the sensor's isforbidden
 * flag and the button image straight away, then sends the new value to the server through
 * HttpTask. SendSensorForbiddenListener receives the reply. It finds the sensor again by group and
 * child position, shows a toast, and flips the flag back and redraws when the server reports a
 * failure, the request fails, the token has expired or there is no network.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.PushItem;
import com.dalvetia.dalvetia.model.Sensor;

import java.util.List;

/**
 * @ClassName: PushAdapter
 * @Description: 推送条件adapter
 */
public class PushAdapter extends BaseExpandableListAdapter {

	/**
	 * Stays null until setData is called; getGroupCount handles that state through
	 * ArrayUtil.isEmpty.
	 */
	private List<PushItem> list;

	private Context mContext;

	public PushAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(List<PushItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Returns 0 whenever ArrayUtil.isEmpty reports the list as empty, so the view asks for no
		// groups.
		return ArrayUtil.isEmpty(list) ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups whose sensor list counts as empty under ArrayUtil.isEmpty report no children.
		return ArrayUtil.isEmpty(list.get(groupPosition).getSensors()) ? 0 : list.get(groupPosition).getSensors().size();
	}

	@Override
	public PushItem getGroup(int groupPosition) {
		// Returns null only in the empty case; in that case getGroupCount is 0, so the list view
		// does not request groups.
		return ArrayUtil.isEmpty(list) ? null : list.get(groupPosition);
	}

	@Override
	public Sensor getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getSensors().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder mHolder;
		if (convertView == null) {
			mHolder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.push_group_item, null);
			mHolder.mGroupName = (TextView) convertView.findViewById(R.id.tv_push_list);
			convertView.setTag(mHolder);
		} else {
			mHolder = (GroupViewHolder) convertView.getTag();
		}
		mHolder.mGroupName.setText(getGroup(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Looked up before the holder is set up because the click listener below needs both
		// objects.
		final PushItem pushItem = getGroup(groupPosition);
		final Sensor s = getChild(groupPosition, childPosition);
		ChildViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.push_child_item, null);
			mHolder.mChildName = (TextView) convertView.findViewById(R.id.tv_push_list);
			mHolder.imageButton2 = (ImageView) convertView.findViewById(R.id.ib_push_list);
			mHolder.child_item_seperateline = (ImageView) convertView.findViewById(R.id.child_item_seperateline);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ChildViewHolder) convertView.getTag();
		}

		// 获取设备id
		final int device_id = Integer.parseInt(pushItem.getDevice_id());
		// device_id, parsed above from the PushItem's string id, and sensor_id are captured for
		// the click listener. A non-numeric device id makes Integer.parseInt throw
		// NumberFormatException during binding.
		final int sensor_id = s.getSensor_id();
		final ChildViewHolder holder = mHolder;
		// A new listener is attached on every bind, which replaces the one a recycled view held
		// for an earlier child.
		mHolder.imageButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Optimistic toggle. For example, a sensor with isforbidden 1 becomes 0 and shows
				// the open image before the request is sent; the request then carries 0.
				int isforbidden = 0;
				if (s.getIsforbidden() == 1) {
					holder.imageButton2.setBackgroundResource(R.drawable.open);
					isforbidden = 0;
					s.setIsforbidden(0);
				} else {
					holder.imageButton2.setBackgroundResource(R.drawable.close);
					isforbidden = 1;
					s.setIsforbidden(1);
				}
				// Passes positions rather than the Sensor, so the reply handler looks the sensor
				// up again in the current list.
				sendSensorForbiddedStatus(device_id, sensor_id, isforbidden, holder.imageButton2, groupPosition, childPosition);
			}
		});

		mHolder.mChildName.setText(s.getTitle());
		// Values other than 0 or 1 leave the button background as the recycled view had it.
		if (s.getIsforbidden() == 0) {
			mHolder.imageButton2.setBackgroundResource(R.drawable.open);
		} else if (s.getIsforbidden() == 1) {
			mHolder.imageButton2.setBackgroundResource(R.drawable.close);
		}

		// 更改分割线的颜色
		if (childPosition == getGroup(groupPosition).getSensors().size() - 1) {
			mHolder.child_item_seperateline.setBackgroundResource(R.drawable.myikair_device_item_seperateline);
		} else {
			mHolder.child_item_seperateline.setBackgroundColor(Color.rgb(204, 204, 204));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView mGroupName;
	}

	private class ChildViewHolder {
		TextView mChildName;
		ImageView imageButton2;
		ImageView child_item_seperateline;
	}

	/**
	 * 发送传感器转发消息的状态
	 * 
	 * @param device_id
	 * @param sensor_id
	 * @param isforbidded
	 * @param mIbtn
	 * @param groupPosition
	 * @param childPosition
	 */
	private void sendSensorForbiddedStatus(int device_id, int sensor_id, int isforbidded, ImageView mIbtn, int groupPosition, int childPosition) {
		// The listener is given the button and the positions so that it can find and revert the
		// right sensor.
		HttpTask httpTask = new HttpTask(mContext, new SendSensorForbiddenListener(mIbtn, groupPosition, childPosition));
		// The path ends with the device id, the sensor id and the new flag value.
		HttpParam httpParam = new HttpParam("http://api.airmonitor.example/v2.0/Devices/" + device_id + "/Sensors/" + sensor_id + "/" + isforbidded, false);
		httpTask.execute(httpParam);
	}

	/**
	 * Handles the reply to a single toggle request. All failure paths lead to the same revert
	 * logic in onLoadFailed.
	 */
	class SendSensorForbiddenListener implements HttpListener {
		private ImageView mIbtn;
		private int mGroupPosition;
		private int mChildPosition;

		public SendSensorForbiddenListener(ImageView mIbtn, int mGroupPosition, int mChildPosition) {
			this.mIbtn = mIbtn;
			this.mGroupPosition = mGroupPosition;
			this.mChildPosition = mChildPosition;

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
			// Handled exactly like a failed load: the flag is reverted and the error toast is
			// shown.
			onLoadFailed(httpTask, httpResult);

		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			// A null result or an empty body does nothing at all, so the optimistic toggle stays
			// in place.
			if (httpResult != null && !StringUtil.isEmpty(httpResult.getData())) {
				if (mIbtn != null) {
					OperationModel opm = JSONObject.parseObject(httpResult.getData(), OperationModel.class);
					String temp;
					// The sensor is found by the stored positions against the list as it is when
					// the reply arrives.
					Sensor s = getChild(mGroupPosition, mChildPosition);
					// On success the flag already holds the new value, so a flag of 1 selects the
					// notification-closed message and 0 selects the opened one.
					if (opm.getResult() == 1) {
						if (s.getIsforbidden() == 1) {
							temp = mContext.getResources().getString(R.string.sensor_notify_close);
						} else {
							temp = mContext.getResources().getString(R.string.sensor_notify_open);
						}
						ToastUtil.toast(mContext, temp);
					} else {
						temp = mContext.getResources().getString(R.string.edit_sensor_notify_failed);
						ToastUtil.toast(mContext, temp);
						// Undoes the optimistic toggle, and notifyDataSetChanged then redraws the
						// button with the old image.
						if (s.getIsforbidden() == 1) {
							s.setIsforbidden(0);
						} else {
							s.setIsforbidden(1);
						}
						notifyDataSetChanged();
					}
				}
			}

		}

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
			// For example, a toggle from 0 to 1 that fails here sets the sensor back to 0, and the
			// redraw shows the open image again.
			if (mIbtn != null) {
				Sensor s = getChild(mGroupPosition, mChildPosition);
				String temp = mContext.getResources().getString(R.string.edit_sensor_notify_failed);
				ToastUtil.toast(mContext, temp);
				if (s.getIsforbidden() == 1) {
					s.setIsforbidden(0);
				} else {
					s.setIsforbidden(1);
				}
				notifyDataSetChanged();

			}
		}

		@Override
		public void noNet(HttpTask httpTask) {
			// Passes a null result, which onLoadFailed does not read.
			onLoadFailed(httpTask, null);

		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {

		}

	}

}
