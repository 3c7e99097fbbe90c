/*
 * A popup with three buttons: scan a QR code, add a device through direct network setup, or
 * cancel. It opens with the popuStyle animation. show works out where to place the window from the
 * anchor view's position on screen. Each action button starts its screen and then dismisses the
 * popup. Here dismis only calls dismiss and does not touch any shared flag.
 */
package com.dalvetia.dalvetia.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.setting.activity.SoundConfigNetActivity1;
import com.dalvetia.dalvetia.ui.setting.activity.SoundConfigNetActivity2;
import com.dalvetia.dalvetia.utility.Utils;
import com.dalvetia.dalvetia.zxing.MipcaActivityCapture;

/**
 * @describe 添加设备弹出框
 * 
 */

public class CustomHomeDevicePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout view;

    private Button cancel;
    private Button through_add_device;
    private Button two_dimensional_code;
	
	public CustomHomeDevicePopupWindow(Context con) {
		super(con);
		mContext = con;
		init();
	}

	private void init() {
		view = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.home_add_device_popupwindow, null);
		this.setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popuStyle);

		cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		through_add_device = (Button) view.findViewById(R.id.through_add_device);
		through_add_device.setOnClickListener(this);

		two_dimensional_code = (Button) view.findViewById(R.id.two_dimensional_code);
		two_dimensional_code.setOnClickListener(this);

	}

	public void show(View v) {
		if (v != null) {
			
			int[] spot = new int[2];
			v.getLocationOnScreen(spot);
			
			int hy = spot[1];//现有位置的顶部距离
			// h is 60dp converted to pixels for this screen's density.
			int h = Utils.convertDipOrPx(mContext, 60.0F);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int height = dm.heightPixels;//屏幕的高度
			// For example, with a 1920 px screen, hy = 1500 and h = 180 (60dp at 3x density), kh =
			// 1920 - 1680 = 240 and vh = 1500 - 480 = 1020. If the anchor sits so low that kh is
			// negative, vh ends up larger than hy.
			int kh = height - (hy + h);//底部空余的高度
			int vh = hy - kh * 2;//位移
			
			// vh equals hy only when kh is exactly 0, meaning the 60dp band below the anchor's top
			// reaches the screen bottom exactly. Only then is the popup placed at the bottom.
			// Otherwise it is placed vh pixels from the top.
			if(vh == hy){
				showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}else{
				showAtLocation(v, Gravity.TOP, 0, vh);
			}
		} else {
			// Without an anchor, the popup's own content view is passed as the parent and the
			// window is shown at the bottom.
			showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
		update();
	}

	public void dismis() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.cancel:
			dismis();
			break;
		case R.id.two_dimensional_code:
			Intent openCameraIntent = new Intent(mContext, MipcaActivityCapture.class);
			// The scanner is started for a result with request code 0 on the hosting Activity, so
			// the cast on the next line requires an Activity context.
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((Activity) mContext).startActivityForResult(openCameraIntent, 0);
			dismis();
			break;
		case R.id.through_add_device:
			// The static willState flag is cleared before the setup screen starts, as in the other
			// add-device popup.
			SoundConfigNetActivity2.willState = false;
			Intent intent = new Intent(mContext, SoundConfigNetActivity1.class);
			// FLAG_ACTIVITY_SINGLE_TOP reuses the setup screen if it is already on top of the task
			// instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
			dismis();
			break;
		default:
			break;
		}
	}
	
}
