/*
 * Draws a filled circle holding a sensor reading. In the normal layout a description line sits
 * above a value string with its unit after it. When the value is one of two special status
 * strings, only that value is drawn, in a fixed blue. The setters only store state, so callers set
 * texts and colors and then call reDraw. The default size comes from the home sensor list row
 * height, and it applies unless the parent measures EXACTLY or caps it smaller with AT_MOST.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.MeasureUtil;

public class CustomSensorValueCircleView extends View {
	
	/**
	 * Placeholder defaults; the constructor replaces both with values derived from the row-height
	 * resource.
	 */
	private int DEFAULT_HEIGHT = 100;
	private int DEFAULT_WIDTH = 89;
	/**
	 * Pixel height of one home sensor list row. It is used for the default size and as the
	 * reference height for vertical text placement in onDraw.
	 */
	private int sensor_list_item_height; 
	public static final String DEFAULT_CIRCLE_BACKGROUND_COLOR_STR = "#f2ffffff";
	
	private Paint mPaint;
	private int mCircleBgColor;
	private Typeface tf2;
	private Paint descTextPaint;
	private int descTextBgColor;
	private float density;
	
	private Paint valueTextPaint;
	private int valueTextBgColor;
	
	private Paint unitTextPaint;
	private int unitTextBgColor;
	
	/**
	 * Initial texts, shown until setDescText, setValueText or setUnitText replace them.
	 */
	private String descText = "舒适";
	private String valueText = "100";
	private String unitText = "lx";
	
	
	private Context context;
	
	public CustomSensorValueCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 
		// Value typeface. onDraw puts it back on the value paint for normal values, because the
		// status branch switches that paint to the default typeface.
		tf2 = Typeface.createFromAsset(context.getAssets(), "font/helvetica_neueltpro_th.ttf"); 
		sensor_list_item_height = context.getResources().getDimensionPixelSize(R.dimen.home_sensor_list_item_height);
		// Example: with a 100px row, height is 100*150/100 = 150px and width is 150*89/100 = 133px
		// after integer division.
		DEFAULT_HEIGHT = sensor_list_item_height * 150/100;
		DEFAULT_WIDTH = DEFAULT_HEIGHT * 89/100;
		
		density = getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Same color as DEFAULT_CIRCLE_BACKGROUND_COLOR_STR (0xf2 alpha over white), built
		// numerically; the constant is not read here.
		mCircleBgColor = Color.argb(0xf2, 0xff, 0xff, 0xff);
		
		descTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		descTextPaint.setTextSize(MeasureUtil.sp2px(context, 17f));
		// Alpha 0 makes the description transparent until setDescTextBackgroundColor supplies a
		// visible color; the value and unit paints below start the same way.
		descTextBgColor = Color.argb(0x00, 0xdc, 0xe4, 0xea);
		descTextPaint.setColor(descTextBgColor);		
		
		valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueTextPaint.setTypeface(tf2);
		valueTextPaint.setTextSize(MeasureUtil.sp2px(context, 30f));
		valueTextBgColor = Color.argb(0x00, 0xdc, 0xe4, 0xea);
		valueTextPaint.setColor(valueTextBgColor);
	
		unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitTextPaint.setTextSize(MeasureUtil.sp2px(context, 15f));
		unitTextBgColor = Color.argb(0x00, 0xdc, 0xe4, 0xea);
		unitTextPaint.setColor(unitTextBgColor);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(calculateMeasureWidth(widthMeasureSpec),
				calculateMeasureHeight(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The circle is centered at (radius, radius), so it spans the full view height and starts
		// at the left edge; the width is not considered.
		int radius = getHeight()/2;
		mPaint.setColor(mCircleBgColor);
		canvas.drawCircle(radius, radius, radius, mPaint);
		int valueText_font_size;
		int valueText_num_length = valueText.length();
		// Size in sp by character count: for example "7" gets 34, "100" gets 34, "12345" gets 27,
		// and six or more characters get 24.
		switch(valueText_num_length){
		case 1 : valueText_font_size = 34; break;
		case 2 : valueText_font_size = 36; break;
		case 3 : valueText_font_size = 34; break;
		case 4 : valueText_font_size = 30; break;
		case 5 : valueText_font_size = 27; break;
		default : valueText_font_size = 24; 
		}
		// yuRe selects status mode: both special strings use 24sp, the default typeface and a
		// fixed blue, and skip the description and unit.
		boolean yuRe = false;
		if(valueText.equals("预热中")){
			valueText_font_size = 24;
			valueTextPaint.setTypeface(Typeface.DEFAULT );
			// This color stays on the paint after the status is replaced, because the else branch
			// below restores only the typeface.
			valueTextPaint.setColor(Color.rgb(0x0a, 0x98, 0xc7));
			yuRe = true;
		}else if(valueText.equals("校准中")){
			valueText_font_size = 24;
			valueTextPaint.setTypeface(Typeface.DEFAULT );
			valueTextPaint.setColor(Color.rgb(0x0a, 0x98, 0xc7));
			yuRe = true;
		}else{
			valueTextPaint.setTypeface(tf2); 
		}
		// Set on every draw because the size depends on the current value text.
		valueTextPaint.setTextSize(MeasureUtil.sp2px(context, valueText_font_size));
		int spacing = (int) (1*density);
		int marginTop = (int) (7*density);
		int x, y, descTextHeight, valueTextHeight;
		float descTextWidth, valueTextWidth, unitTextWidth;
		Paint.FontMetrics fm2 = valueTextPaint.getFontMetrics();
		// Line height from top to descent, rounded up; it serves as the block height of the value
		// line.
		valueTextHeight = (int) Math.ceil(fm2.descent - fm2.top);
		if(!yuRe){
			Paint.FontMetrics fm = descTextPaint.getFontMetrics();
			descTextWidth = descTextPaint.measureText(descText);
			descTextHeight = (int) Math.ceil(fm.descent - fm.top);
			x = (int) (radius - descTextWidth/2.0f);
			// Centers the description + spacing + value block in the row height, then moves down
			// by marginTop, the description height and 4dp to reach the description baseline.
			// Example at density 1 with row 100, description height 20 and value height 40:
			// (100-61)/2 = 19, then 19+7+20+4 = 50.
			y = (int) ((sensor_list_item_height-(descTextHeight+spacing+valueTextHeight))/2 + marginTop + descTextHeight + 4*density);
			canvas.drawText(descText, x, y, descTextPaint);
			valueTextWidth = valueTextPaint.measureText(valueText);
			unitTextWidth = unitTextPaint.measureText(unitText);
			// Value and unit are centered together as one run about the circle's center.
			x = (int) (radius - (valueTextWidth+unitTextWidth)/2.0f);
			// Next baseline is spacing plus the value height minus 4dp; continuing the example,
			// 50+1+40-4 = 87.
			y += spacing + valueTextHeight - 4*density;
			canvas.drawText(valueText, x, y, valueTextPaint);
			// The unit starts 1dp after the end of the value and shares its baseline.
			x += valueTextWidth + 1*density;
			canvas.drawText(unitText, x, y, unitTextPaint);
			Log.i("传感器值 : ", "描述值 : "+descText 
					+ "传感器数值  : " + valueText + "传感器单位 : " + unitText);
			canvas.restore();  
		}else{
			valueTextWidth = valueTextPaint.measureText(valueText);
			x = (int) (radius - valueTextWidth/2.0f);
			// Status baseline at density 1 with row 100 and value height 40: 10+(100-41)/2+4 =
			// 10+29+4 = 43, then the next line adds 1+40-4 = 37, giving 80.
			y = (int) (10*density+(sensor_list_item_height-(spacing + valueTextHeight))/2 + 4*density);
			y += (int) (spacing + valueTextHeight - 4*density);
			canvas.drawText(valueText, x, y, valueTextPaint);
			canvas.restore();
		}
		
		
		
	}
	
	
	/**
	 * Stored only; nothing repaints until reDraw is called.
	 */
	public void setCirCleBackgroundColor(int color) {
		mCircleBgColor = color;
	}

	public void setDescTextBackgroundColor(int color) {
		descTextPaint.setColor(color);
	}
	
	/**
	 * In status mode onDraw replaces this color with the fixed blue.
	 */
	public void setValueTextBackgroundColor(int color) {
		valueTextPaint.setColor(color);
	}
	
	public void setUnitTextBackgroundColor(int color) {
		unitTextPaint.setColor(color);
	}
	
	public void setDescText(String descText) {
		this.descText = descText;
	}
	
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}
	
	public void setUnitText(String unitText, String sensorid, String version) {
		this.unitText = unitText;
	}
	
	/**
	 * invalidate schedules onDraw, which is how setter changes become visible.
	 */
	public void reDraw() {
		invalidate();
	}
	
	
	private int calculateMeasureHeight(int measureSpec) {
		int result = DEFAULT_HEIGHT;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY takes the parent size; AT_MOST takes the smaller of the default and the cap
		// (default 150 with a cap of 120 gives 120); UNSPECIFIED keeps the default.
		if (specMode == MeasureSpec.EXACTLY) {
			// we were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// use the smallest
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	/**
	 * Same rule as the height, applied to DEFAULT_WIDTH.
	 */
	private int calculateMeasureWidth(int measureSpec) {
		int result = DEFAULT_WIDTH;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// we were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// use the smallest
			result = Math.min(result, specSize);
		}
		return result;
	}
}
