/*
 * Bottom sheet for sharing a device. One button closes it; the other two open
 * DeviceAppToQRActivity with the mac and title, or DeviceDirectSharingActivity with the deviceId
 * and title, and then dismiss the sheet. The constructor stores the device data, inflates the
 * layout, configures the window and wires the buttons, and show must then be called to display it.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceAppToQRActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceDirectSharingActivity;

public class CustomSharedDevicePopupWindow extends PopupWindow implements View.OnClickListener {
	private RelativeLayout view;
	private Button button1;
	private Button button2;
	private Button button3;
	private Context mContext;
	private String deviceId;
	private String title;
	private String mac;

	@SuppressWarnings("deprecation")
	public CustomSharedDevicePopupWindow(Context context, String deviceId, String title, String mac) {
		super(context);
		this.mContext = context;
		this.deviceId = deviceId;
		this.title = title;
		this.mac = mac;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (RelativeLayout) inflater.inflate(R.layout.shared_device_popupwindow, null);
		// A background drawable is set so that outside touches dismiss the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);
		button1 = (Button) view.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) view.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) view.findViewById(R.id.button3);
		button3.setOnClickListener(this);
	}

	public void show() {
		// The sheet's own view serves as the anchor token, and the sheet is pinned to the bottom
		// of the screen.
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);// 在底部显示
		this.update();
	}

	/**
	 * Thin wrapper used by each button after its action.
	 */
	public void dismis() {
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button1:
			dismis();
			break;
		case R.id.button2:
			// The extra keys are plain strings; the receiving activity must read the same names.
			intent = new Intent(mContext, DeviceAppToQRActivity.class);
			intent.putExtra("mac", mac);
			intent.putExtra("title", title);
			mContext.startActivity(intent);
			dismis();
			break;
		case R.id.button3:
			intent = new Intent(mContext, DeviceDirectSharingActivity.class);
			// This path sends deviceId instead of mac, alongside the same title key.
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("title", title);
			mContext.startActivity(intent);
			dismis();
			break;

		default:
			break;
		}

	}
}
