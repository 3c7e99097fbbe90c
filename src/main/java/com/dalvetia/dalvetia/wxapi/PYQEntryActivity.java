/*
 * Shares a screenshot PNG from external storage to the WeChat timeline through the WeChat SDK.
 * onCreate builds an image message from a fixed path, adds a scaled thumbnail, sends the request,
 * and then finishes at once. Constant.ifWeiXinShare is set to true before sending and set back to
 * false if building or sending throws.
 */
package com.dalvetia.dalvetia.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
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

public class PYQEntryActivity extends Activity {
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private IWXAPI api;
	Button button2;
	private CheckBox isTimelineCb;
	
	// 缩略图的大小
	private static final int THUMB_SIZE = 60;
	private static final int THUMB_SIZES = 100;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_entry);
        
        api = WXAPIFactory.createWXAPI(this, IndexActivity.APP_ID,true);
        isTimelineCb = (CheckBox) findViewById(R.id.is_timeline_cb);
        isTimelineCb.setChecked(false);
        //开启微信布尔值
  		Constant.ifWeiXinShare = true;
        
        String filePath = SDCARD_ROOT + "/Demo/ScreenImages/Screen_1.png";
        
        File file = new File(filePath);
        // A missing file only shows a toast. decodeFile then returns null, scaling throws, the
        // catch logs it, and nothing is sent.
        if (!file.exists()) {
            String tip = this.getString(R.string.send_img_file_not_exist);
            Toast.makeText(this, tip + " path = " + filePath, Toast.LENGTH_LONG).show();
        }
    
        WXImageObject imgObj = new WXImageObject();
        // The full image is passed by its path; only the thumbnail goes into the message as bytes.
        imgObj.setImagePath(filePath);
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(filePath);
			 // The thumbnail is forced to 60 by 100 pixels whatever the source's aspect ratio, and
			 // the full bitmap is recycled once it has been scaled.
			 Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZES, true);
		        bmp.recycle();
		        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img");
		        req.message = msg;
		        // 分享到朋友圈
		        req.scene = SendMessageToWX.Req.WXSceneTimeline;
		        api.sendReq(req);
		} catch (Exception e) {
			Constant.ifWeiXinShare = false;
			Log.e("PYQEntryActivity", "Sharing the screenshot failed", e);
		}
		// finish runs after success and after failure alike, so the activity closes right after
		// the attempt.
		finish();
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond timestamp; otherwise the type comes first, for
        // example "img" followed by the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
