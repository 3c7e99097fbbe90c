/*
 * A bottom-anchored popup holding a date wheel (WheelMain) that returns the chosen date through
 * OnSureBtnClickLisener. The constructor seeds the wheel with initDateStr, or with today's date as
 * yyyy-MM-dd when that is empty, and then configures the window with the popuStyle animation. show
 * places the popup at the bottom of the screen. Sure passes wheelMain.getTime() to the callback
 * and closes the popup, and cancel only closes it.
 */
package com.dalvetia.dalvetia.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;

import java.util.Date;

@SuppressLint("ViewConstructor")
public class CustomDatePicker extends PopupWindow implements View.OnClickListener {
	private RelativeLayout view;
	private TextView btn_cancel;
	private TextView btn_sure;
	private TableLayout timePicker1;
	private WheelMain wheelMain;
	private OnSureBtnClickLisener onSureBtnClickLisener = null;

	@SuppressLint("InflateParams")
	public CustomDatePicker(Context context, String initDateStr, OnSureBtnClickLisener onSureBtnClickLisener) {
		super(context);
		this.onSureBtnClickLisener = onSureBtnClickLisener;
		// An empty initDateStr is replaced by the current date in yyyy-MM-dd form before it
		// reaches the wheel.
		if (StringUtil.isEmpty(initDateStr)) {
			initDateStr = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd");
		}

		view = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.birthday_view, null);

		btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_sure = (TextView) view.findViewById(R.id.btn_sure);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		timePicker1 = (TableLayout) view.findViewById(R.id.timePicker);
		// The wheel is built and initialised before setContentView, so it already shows the
		// initial date when the popup first appears.
		wheelMain = new WheelMain(timePicker1, initDateStr);
		wheelMain.initDateTimePicker(context);

		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popuStyle);
	}

	public void show() {
		// Bottom gravity with a y offset of 30 places the popup 30 pixels above the bottom edge.
		showAtLocation(view, Gravity.BOTTOM, 0, 30);
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_sure:
			// The listener from the constructor must be non-null, or tapping sure throws
			// NullPointerException before the popup is dismissed.
			onSureBtnClickLisener.onSure(wheelMain.getTime());
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the date string produced by WheelMain.getTime when the user confirms.
	 */
	public interface OnSureBtnClickLisener {
		public void onSure(String date);
	}
}
