/*
 * Shows a QR code for sharing a device, plus a share button and a back button. The device mac and
 * title come from intent extras, and the user id comes from stored preferences. Both ids are put
 * into a link, which is encoded as a square bitmap sized from the screen width. The share button
 * opens a popup anchored to a layout, and the back button finishes the activity.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.google.zxing.WriterException;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.CustomSharePopupWindow;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.utility.Utils;
import com.dalvetia.dalvetia.zxing.encoding.EncodingHandler;

/**
 * 显示二维码
 * 
 */
public class DeviceAppToQRActivity extends Activity implements View.OnClickListener {
	/**
	 * 返回
	 */
	private ImageView iv_back;
	/**
	 * 扫描二维码图片显示
	 */
	private ImageView imageView1;
	/**
	 * 分享弹窗依附的布局
	 */
	private LinearLayout ll;
	/**
	 * 商标名
	 */
	private TextView tv_logotype;
	/**
	 *  分享该设备
	 */
	private TextView tv_share;
	/**
	 * Device id from the "mac" extra; it is embedded in the QR link.
	 */
	private String mac;
	/**
	 * Read from stored preferences, with an empty string as the default when nothing is stored.
	 */
	private String uid;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_app_or);
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// 设备serial
		mac = bundle.getString("mac");
		// 用户id
		uid = SPData.getString(this, "key", "");
		// 设备名称
		title = bundle.getString("title");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_logotype = (TextView) findViewById(R.id.tv_logotype);
		tv_logotype.setText("分享设备“" + title + "”");
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		ll = (LinearLayout) findViewById(R.id.ll);
		try {
			// 待生成二维码内容
			// 网址
			String text2Qr = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvetia.dalvetia&u="
					+ uid + "&m=" + mac;

			// If either id is empty, a failure toast is shown and the image stays blank.
			if (mac.equals("") || uid.equals("")) {
				Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
			} else {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				// imageView1宽、高
				int dm = screenWidth - Utils.convertDipOrPx(this, 110.0f);
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text2Qr, dm);
				imageView1.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			// An encoding failure is only logged, and the image stays blank.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_share:
			// The popup is shown relative to the ll layout.
			CustomSharePopupWindow sharePopupWindow = new CustomSharePopupWindow(
					this, ll);
			sharePopupWindow.show();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("二维码分享页");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("二维码分享页");
	}

}
