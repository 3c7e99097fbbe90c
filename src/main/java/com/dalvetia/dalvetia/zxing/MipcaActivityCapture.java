/*
 * Reads QR codes from the camera preview one frame at a time. For a code whose query has both u
 * and m, it asks the server about that device and opens the add-device popup. The camera is held
 * from surfaceCreated until surfaceDestroyed. Frames arrive through one-shot preview callbacks, so
 * every path that does not hand off to a request or the popup must call scanAgain, or no further
 * frame is read. While a request or the popup is pending, no new frame is asked for, so one code
 * is handled only once.
 */
package com.dalvetia.dalvetia.zxing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomAddQRCodeDevicePopupwindow;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码添加设备：相机的预览帧交给zxing解码，读出DeviceAppToQRActivity生成的二维码里的
 * u（设备拥有者）和m（设备序列号），取得拥有者昵称、设备名称和房间后弹出CustomAddQRCodeDevicePopupwindow。
 * 弹窗发出action.MipcaActivityCapture.finsh：isFinish为true时关闭本页，否则继续扫描。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	/**
	 * Null whenever no camera is held. scanAgain and surfaceDestroyed both check for this.
	 */
	private Camera camera;
	private View include1;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the popup's broadcast is only heard
	 * while this activity exists.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("isFinish", false)) {
				finish();
			} else {
				scanAgain();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		include1 = findViewById(R.id.include1);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText("扫描二维码");
		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
		registerReceiver(finishReceiver, new IntentFilter("action.MipcaActivityCapture.finsh"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous-picture focus is set only when the device lists it. Otherwise the camera
			// keeps its default focus mode.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);// 本页竖屏
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame to onPreviewFrame and is then dropped,
			// which is why every rejected frame re-arms it.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 没有相机，或相机被占用
			surfaceDestroyed(holder);
			ToastUtil.toast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clearing the callback before release drops any pending one-shot frame request.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Setting camera to null makes later scanAgain calls do nothing once the camera is
			// released.
			camera = null;
		}
	}

	private void scanAgain() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 每次取一帧解码，没有二维码就取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// decode needs the frame's width and height to locate the luminance plane, and these come
		// from the current preview size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			scanAgain();
			return;
		}
		Uri uri = Uri.parse(text);
		// getQueryParameter throws on opaque URIs such as "abc:xyz". The isHierarchical check
		// turns those into missing values instead.
		String u = uri.isHierarchical() ? uri.getQueryParameter("u") : null;
		String m = uri.isHierarchical() ? uri.getQueryParameter("m") : null;
		if (StringUtil.isEmpty(u) || StringUtil.isEmpty(m)) {
			ToastUtil.toast(this, "不是分享设备的二维码");
			scanAgain();
			return;
		}
		// No rescan here. Scanning waits for the request's outcome, or for the popup's broadcast
		// after it opens.
		getDeviceInfo(u, m);
	}

	/**
	 * 解码一帧预览：NV21等YUV格式的开头width*height个字节是亮度，没有二维码时返回null
	 */
	static String decode(byte[] data, int width, int height) {
		// The crop is the whole frame with no flip. The bytes are in the sensor's orientation,
		// which setDisplayOrientation does not change, and QR decoding handles rotated codes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			// HybridBinarizer turns luminance into black and white. NotFoundException,
			// ChecksumException and FormatException all extend ReaderException, so any unreadable
			// frame gives null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 取设备拥有者的昵称、设备名称（“房间-名称”）和房间，弹出添加设备的窗口
	 */
	private void getDeviceInfo(final String uid, final String mac) {
		HttpTask task = new HttpTask(this, new HttpListener() {
			@Override
			public void onLoadFinish(HttpTask task, HttpResult result) {
				try {
					// A body that is not JSON throws here. A null body parses to null, and
					// getString then throws. Both cases show an error toast and resume scanning.
					JSONObject json = JSON.parseObject(result.getData());
					new CustomAddQRCodeDevicePopupwindow(MipcaActivityCapture.this, json.getString("nickname"),
							json.getString("device"), json.getString("roomid"), uid, mac).show(include1);
				} catch (Exception e) {
					ToastUtil.toastError(MipcaActivityCapture.this);
					scanAgain();
				}
			}

			@Override
			public void onLoadFailed(HttpTask task, HttpResult result) {
				// Each failure path below resumes scanning, so the user can point the camera at
				// another code.
				ToastUtil.toast(MipcaActivityCapture.this, "没有找到该设备");
				scanAgain();
			}

			@Override
			public void noData(HttpTask task, HttpResult result) {
				scanAgain();
			}

			@Override
			public void noNet(HttpTask task) {
				scanAgain();
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			}
		});
		// uid becomes the last path segment and mac the code query value, both exactly as read
		// from the scanned text.
		task.execute(new HttpParam("http://api.vendor.example/v2.1/Devices/QRDeviceInfo/" + uid + "?code=" + mac, false));
	}
}
