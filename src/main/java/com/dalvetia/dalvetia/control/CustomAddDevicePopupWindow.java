/*
 * A drop-down popup that offers two ways to add a device: direct network setup or scanning a QR
 * code. The constructor inflates the layout and wires both rows to onClick, and show anchors the
 * window directly below a view. Each row opens its screen and then closes the popup through
 * dismis, which also clears the shared DeviceListActivity.showPops flag. The QR path casts the
 * context to Activity, so the popup must be built with an Activity.
 */
package com.dalvetia.dalvetia.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;
import com.dalvetia.dalvetia.ui.setting.activity.SoundConfigNetActivity1;
import com.dalvetia.dalvetia.ui.setting.activity.SoundConfigNetActivity2;
import com.dalvetia.dalvetia.zxing.MipcaActivityCapture;

/**
 * @describe 添加设备弹出框
 * 
 */

public class CustomAddDevicePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout view;

	public CustomAddDevicePopupWindow(Context con) {
		super(con);
		mContext = con;
		init();
	}

	private void init() {
		view = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.add_device_popupwindow, null);
		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow on older Android versions, so it is set together with setOutsideTouchable.
		this.setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		View directAdd = view.findViewById(R.id.directAdd_tv);
		directAdd.setOnClickListener(this);

		View QRcodeAdd = view.findViewById(R.id.QRcodeAdd_tv);
		QRcodeAdd.setOnClickListener(this);
	}

	public void show(View v) {
		showAsDropDown(v, 0, 0);
		update();
	}

	/**
	 * Resets DeviceListActivity.showPops before dismissing. Calling the inherited dismiss directly
	 * would leave that flag set.
	 */
	public void dismis() {
		DeviceListActivity.showPops = false;
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directAdd_tv:
			// The static willState flag is reset to false before the setup screen starts.
			SoundConfigNetActivity2.willState = false;
			Intent intent = new Intent(mContext, SoundConfigNetActivity1.class);
			mContext.startActivity(intent);
			dismis();
			break;
		case R.id.QRcodeAdd_tv:
			Intent openCameraIntent = new Intent(mContext, MipcaActivityCapture.class);
			// The scanner is started for a result with request code 0 on the hosting Activity, so
			// the cast on the next line throws ClassCastException if mContext is not an Activity.
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((Activity) mContext).startActivityForResult(openCameraIntent, 0);
			dismis();
			break;
		default:
			break;
		}
	}
}
