/*
 * Fills a grid with one cell per sensor reading, showing an icon chosen by sensor id and the value
 * followed by its unit. Cells are recycled through a ViewHolder kept as the view's tag. getView
 * uses normal icons and the row's original text color for online sensors, and offline icons with
 * black text otherwise. The list given to the constructor is held by reference, so the caller's
 * changes to it appear once the adapter is notified.
 */
package com.dalvetia.dalvetia.ui.home.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.model.SensorsListShowMolde;
import com.dalvetia.dalvetia.utility.XMLResParser;

import java.util.List;

/** 
 * @desc 传感器个数列表显示——Gridview内容填充适配器
 */

public class SensorListGridviewAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null or empty, which getCount reports as zero, so the grid then asks for no cells.
     */
    private List<SensorsListShowMolde> sensorsShowValueList = null;//传感器值及条目数
    private XMLResParser.Item[] sensorItems;
    
    public SensorListGridviewAdapter(Context context, List<SensorsListShowMolde> arrayList){
        this.context = context;
        this.sensorsShowValueList = arrayList;
    }

    @Override
    public int getCount() {
        return ArrayUtil.isEmpty(sensorsShowValueList) ? 0 : sensorsShowValueList.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null here instead of an index error.
        return sensorsShowValueList.size() > 0 ? 
                sensorsShowValueList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled view already carries its holder as its tag; a new view is inflated and its
        // child views are looked up once.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(this.context, R.layout.gridview_sensor_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_sensor_icon = (ImageView) convertView.findViewById(R.id.iv_sensor_icon);
            viewHolder.iv_overproof_icon = (ImageView) convertView.findViewById(R.id.iv_overproof_icon);
            viewHolder.tv_sensor_value = (TextView) convertView.findViewById(R.id.tv_sensor_value);
            // Saved before any cell changes the color, because offline cells set black and a
            // recycled view must get the original color back when it later shows an online sensor.
            viewHolder.defaultTextColors = viewHolder.tv_sensor_value.getTextColors();
            convertView.setTag(viewHolder);
        }
        // Sensor ids are compared as the strings "1" to "9". Id "6" clears the icon with resource
        // 0 in both states. Any other id changes neither icon nor text, so a recycled cell keeps
        // what it showed before.
        SensorsListShowMolde sensorsValueMolde = sensorsShowValueList.get(position);
        
        // The color is reset once before the id branches, so every online reading, even one with
        // an unknown id, gets the default color.
        if(sensorsValueMolde.isIsonline()){
            viewHolder.tv_sensor_value.setTextColor(viewHolder.defaultTextColors);
            if("1".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_temperature_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("2".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_lamplight_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("3".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_humidity_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("4".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_noise_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("5".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_pm_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("6".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(0);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("7".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_hcho_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("8".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_domestic_pollution_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("9".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.rb_decoration_normal);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }
        }else{//灰色
            if("1".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_wendu);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("2".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_liangdu);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("3".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_huminity);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("4".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_noise);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("5".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_pm);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("6".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(0);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("7".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_hcho);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("8".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_domestic_pollution);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }else if("9".equals(sensorsValueMolde.getSensorid())){
                viewHolder.iv_sensor_icon.setBackgroundResource(R.drawable.off_line_decoration);
                viewHolder.tv_sensor_value.setTextColor(Color.BLACK);
                viewHolder.tv_sensor_value.setText(sensorsValueMolde.getValue() + sensorsValueMolde.getUnit());
            }
        }
        
        return convertView;
    }
    
    /**
     * Per-cell cache attached with setTag. defaultTextColors lives in the holder because each
     * inflated view reads its own starting colors, which later rebinding of that view restores.
     */
    class ViewHolder{
        ImageView iv_sensor_icon;//传感器图标
        ImageView iv_overproof_icon;//超标提示小图标
        TextView tv_sensor_value;//传感器对应的值
        ColorStateList defaultTextColors;
    }
}
