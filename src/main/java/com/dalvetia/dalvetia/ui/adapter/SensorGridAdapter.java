/*
 * Grid adapter over a list of Sensor that add appends to and clear empties, each refreshing the
 * grid. Every cell is inflated fresh and shows the sensor's icon, value and unit, with an alert or
 * overproof marker and a text colour chosen by the sensor's state.
 */
package com.dalvetia.dalvetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.api.Sensor;
import com.dalvetia.dalvetia.R;

import java.util.ArrayList;
import java.util.List;

public class SensorGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Sensor> mSensors;

	public SensorGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mSensors = new ArrayList<Sensor>();
	}

	public void add(List<Sensor> sList) {
		mSensors.addAll(sList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list; changes made through it do not refresh the grid until
	 * notifyDataSetChanged is called.
	 */
	public List<Sensor> getDatas() {
		return mSensors;
	}

	public void clear() {
		mSensors.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSensors.size();
	}

	@Override
	public Sensor getItem(int position) {
		return mSensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.gridview_sensor_layout, null);
		ImageView iconIv = (ImageView) view.findViewById(R.id.iv_sensor_icon);
		TextView valueTv = (TextView) view.findViewById(R.id.tv_sensor_value);
		TextView unitTv = (TextView) view.findViewById(R.id.tv_sensor_unit);
		// Stays 0, fully transparent text, if the state matches none of the cases below.
		int fontColor = 0;

		Sensor sensor = getItem(position);
		view.findViewById(R.id.iv_overproof_icon)
				.setVisibility(sensor.isOut && !sensor.isAlert ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(R.id.iv_sensor_alert).setVisibility(sensor.isAlert ? View.VISIBLE : View.INVISIBLE);
		iconIv.setImageResource(sensor.resIcon);
		valueTv.setText(sensor.tipValue);
		switch (sensor.sensorState) {
			case online:
				fontColor = Color.parseColor("#ff00a2e3");
				break;
			case offline:
				fontColor = Color.parseColor("#ff787878");
				break;
			case noExist:
				// A sensor that does not exist gets a disabled, non-clickable, greyed cell.
				view.setEnabled(false);
				view.setClickable(false);
				fontColor = Color.parseColor("#ffcccccc");
				break;
		}

		unitTv.setText(sensor.unit);
		valueTv.setTextColor(fontColor);
		unitTv.setTextColor(fontColor);

		return view;
	}
}
