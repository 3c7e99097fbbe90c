/*
 * Shows one row per sensor reading, pairing an icon, the value and a unit chosen by the reading's
 * type code. A custom typeface is loaded from assets once, in the constructor, and applied only to
 * freshly inflated rows. Recycled rows keep it through the ViewHolder stored as the view tag.
 * addMoreSensorValue swaps the backing list's contents, and getView sets grey backgrounds at fixed
 * positions before filling the sensor fields.
 */
package com.dalvetia.dalvetia.ui.graded.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.SensorValue;

import java.util.List;

public class RankingDetailsAdapter extends BaseAdapter{

	private List<SensorValue> list = null;
	private Context context;
	private Typeface tf = null;
	
	public RankingDetailsAdapter(Context context,List<SensorValue> links) {
		super();
		this.context = context;
		this.list = links;
		
		tf = Typeface.createFromAsset(context.getAssets(),"font/helvetica_neueltpro_th.ttf");
	}
	
	 /**
	  * Despite its name, this replaces the contents: the list is cleared and refilled, so input
	  * [a,b] over [x,y,z] leaves [a,b]. Null or empty input keeps the old rows, and no
	  * notification is sent here.
	  */
	 public void addMoreSensorValue(List<SensorValue> list2){
    	 if(list2==null || list2.size()<=0)
    		 return;
    	 list.clear();
    	 for(SensorValue sensorValue:list2){
    		 list.add(sensorValue);
    	 }
    }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of indexing into it.
		return list.size()>0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否有缓存
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.rank_details_view,
					null);
			holder = new ViewHolder();
			holder.rl_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_bg);
			holder.iv_sensor = (ImageView) convertView
					.findViewById(R.id.iv_sensor);
			holder.tv_sensor_value = (TextView) convertView
					.findViewById(R.id.tv_sensor_value);
			holder.tv_sensor_value_unit = (TextView) convertView
					.findViewById(R.id.tv_sensor_value_unit);
			convertView.setTag(holder);
			
		    // The typeface is set only on inflation, because a recycled view already carries it
		    // from when it was created.
		    holder.tv_sensor_value.setTypeface(tf);
		    holder.tv_sensor_value_unit.setTypeface(tf);
		}

		// Positions 1, 2, 5 and 6 get a light grey background (244,244,244). Other positions set
		// no colour here, so they keep whatever the row view already has.
		if(position == 1){
			holder.rl_bg.setBackgroundColor(Color.rgb(244, 244, 244));
		}else if(position == 2){
			holder.rl_bg.setBackgroundColor(Color.rgb(244, 244, 244));
		}else if(position == 5){
			holder.rl_bg.setBackgroundColor(Color.rgb(244, 244, 244));
		}else if(position == 6){
			holder.rl_bg.setBackgroundColor(Color.rgb(244, 244, 244));
		}
		
		// A null entry skips all binding, so the row keeps what its view held before.
		SensorValue sensorValue = list.get(position);
		if(sensorValue != null){
			// Type code "1" pairs the temperature icons with the Celsius sign. Each type branch
			// shows its no_exist icon and "_ _" when the value is "", and otherwise its checked
			// icon and the raw value.
			if(sensorValue.getS().equals("1")){
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_temperature_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("\u2103");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_temperature_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("\u2103");
				}
			}else if(sensorValue.getS().equals("2")){
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_lamplight_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("lx");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_lamplight_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("lx");
				}
			}else if(sensorValue.getS().equals("3")){
				// Code "3" uses the humidity icons with a percent unit.
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_humidity_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("%");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_humidity_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("%");
				}
			}else if(sensorValue.getS().equals("4")){
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_noise_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("dB");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_noise_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("dB");
				}
			}else if(sensorValue.getS().equals("5")){
				// Code "5" shows micrograms per cubic metre as its unit.
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_pm_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("\u00B5g/m\u00B3");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_pm_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("\u00B5g/m\u00B3");
				}
			}else if(sensorValue.getS().equals("6")){
				// sensor type 6 is not displayed
			}else if(sensorValue.getS().equals("7")){
				// Code "6" above binds nothing, so a row for it keeps the icon and text its view
				// already held.
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_hcho_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("ppm");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_hcho_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("ppm");
				}
			}else if(sensorValue.getS().equals("8")){
				// Code "8" shows its value with the word "level" as the unit.
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_domestic_pollution_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("level");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_domestic_pollution_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("level");
				}
			}else if(sensorValue.getS().equals("9")){
				// Codes "7" and "9" both use ppm. Any code not listed matches no branch and leaves
				// the row unchanged.
				if("".equals(sensorValue.getV())){
					holder.iv_sensor.setBackgroundResource(R.drawable.rank_decoration_no_exist);
					holder.tv_sensor_value.setText("_ _");
					holder.tv_sensor_value_unit.setText("ppm");
				}else{
					holder.iv_sensor.setBackgroundResource(R.drawable.rb_decoration_checked);
					holder.tv_sensor_value.setText(sensorValue.getV());
					holder.tv_sensor_value_unit.setText("ppm");
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById. It is stored on the row
	 * as its tag.
	 */
	class ViewHolder {
		ImageView iv_sensor;
		RelativeLayout rl_bg;
		TextView tv_sensor_value;
		TextView tv_sensor_value_unit;
	}
}
