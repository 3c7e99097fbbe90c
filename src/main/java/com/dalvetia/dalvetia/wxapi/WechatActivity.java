/*
 * Shares a fixed screenshot file as an image to a WeChat chat session and then closes. It sets
 * Constant.ifWeiXinShare before sending, so that WXEntryActivity.onResp treats the returning
 * callback as a share and not a login. The flag is cleared again if building or sending the
 * request throws.
 */
package com.dalvetia.dalvetia.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WechatActivity extends Activity {

	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final int THUMB_SIZE = 60;
	private static final int THUMB_SIZES = 100;

	private IWXAPI api;

	Button button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_entry);
		api = WXAPIFactory.createWXAPI(this, IndexActivity.APP_ID, true);

		Constant.ifWeiXinShare = true;
		WXImageObject imgObj = new WXImageObject();
		String path = SDCARD_ROOT + "/Demo/ScreenImages/Screen_1.png";

		File file = new File(path);
		// A missing file only shows a toast. decodeFile then returns null and the scaling call
		// throws, which the catch handles.
		if (!file.exists()) {
			String tip = getString(R.string.send_img_file_not_exist);
			Toast.makeText(this, tip + " path = " + path, Toast.LENGTH_LONG)
					.show();
		}

		imgObj.setImagePath(path);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(path);
			// The thumbnail is 60 by 100 pixels. The full bitmap is recycled because only the
			// thumbnail is sent inline.
			Bitmap thumbBmp = Bitmap
					.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZES, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Timestamped tag that tells requests apart.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);

		} catch (Exception e) {
			Constant.ifWeiXinShare = false;
			Log.e("WechatActivity", "share image failed, path = " + path, e);
		}

		finish();

	}

	/**
	 * Returns the type followed by the current milliseconds, for example "img" plus the clock
	 * value. A null type gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
