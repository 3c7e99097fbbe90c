/*
 * Bottom share sheet offering several targets for a screenshot of a given view. Construction
 * starts a background thread that renders that view into a bitmap and writes it as Screen_1.png
 * under Demo/ScreenImages on external storage. It then inflates the sheet and wires four image
 * buttons and a close button to onClick. A click either launches a share activity, or for QQ
 * passes the Screen_1.png path to the Tencent SDK. Context, the image buttons and the file paths
 * are static, so the static helpers act on the views of the most recently constructed instance.
 * While hotScreening is true, no capture starts and all clicks are ignored.
 */
package com.dalvetia.dalvetia.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.SinaShareActivity;
import com.dalvetia.dalvetia.wxapi.PYQEntryActivity;
import com.dalvetia.dalvetia.wxapi.WechatActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomSharePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private LinearLayout view;
	/**
	 * Static, so each new instance overwrites them; getSDPath and isWXAppInstalledAndSupported
	 * disable or hide these.
	 */
	private static ImageView imageView1;
	private static ImageView imageView2;
	private static ImageView imageView3;
	private static ImageView imageView4;
	private Button button1;
	private static Context mContext; 
	private View views;
	private Tencent mTencent;
	IWXAPI api;

	public static String TAG = "scrollview截图";

	public static Bitmap bitmap;
	/**
	 * Static scratch state that getBitmapByView fills in while saving Screen_1.png.
	 */
	static File path;
	static String SavePath;
	static String filepath;
	static FileOutputStream fos = null;
	static Canvas canvas;
	static File file;
    /**
     * Decoded image used by getBitmapByWidth; it is recycled and cleared before that method
     * returns.
     */
    static Bitmap temBitmap = null;
    static boolean hotScreening = false;
    
	public CustomSharePopupWindow(final Context context, View mView) {
		super(context);
		mContext = context;
		// SDK handle used by share and onActivityResult.
		mTencent = Tencent.createInstance("1101256293", mContext);
		views = mView;

		// Capture the given view to a file in the background
		new Thread() {
			@Override
			public void run() {
				// The capture needs a laid-out view: a zero width or height makes createBitmap
				// throw, which getBitmapByView catches and prints, so no file is written.
				if(!hotScreening)
					CustomSharePopupWindow.getBitmapByView(views);
			}
		}.start();
		
		// WeChat API handle read by isWXAppInstalledAndSupported.
		api = WXAPIFactory.createWXAPI(mContext, IndexActivity.APP_ID, true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = (LinearLayout) inflater.inflate(R.layout.fenxiang, null);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		imageView3 = (ImageView) view.findViewById(R.id.imageView3);
		imageView4 = (ImageView) view.findViewById(R.id.imageView4);
		button1 = (Button) view.findViewById(R.id.button1);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		button1.setOnClickListener(this);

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
	}

	/**
	 * 检测微信是否安装.
	 * 
	 * @return true 为已安装
	 */
	@SuppressLint("NewApi")
	private static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		// Both the installed and the supported check must pass. Otherwise both WeChat buttons are
		// made unclickable and fully transparent, and a toast is shown.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported) {
			imageView2.setClickable(false);
			imageView2.setAlpha(0);
			imageView3.setClickable(false);
			imageView3.setAlpha(0);
			ToastUtil.toast(mContext, R.string.testString13);
		}
		return sIsWXAppInstalledAndSupported;
	}

	public void show() {
		// The sheet's own view serves as the anchor token, and the sheet is pinned to the bottom
		// of the screen.
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);// 在底部显示
		this.update();
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored while hotScreening is true.
		if(!hotScreening){
		Intent in;
		switch (v.getId()) {
		case R.id.imageView1:
			in = new Intent(mContext, SinaShareActivity.class);
			mContext.startActivity(in);
			dismiss();
			break;
		case R.id.imageView3:
			isWXAppInstalledAndSupported(mContext, api);
			in = new Intent(mContext, PYQEntryActivity.class);
			mContext.startActivity(in);
			dismiss();
			break;
		case R.id.imageView2:
			isWXAppInstalledAndSupported(mContext, api);
			in = new Intent(mContext, WechatActivity.class);
			mContext.startActivity(in);
			dismiss();
			break;
		case R.id.button1:
			dismiss();
			break;
		case R.id.imageView4:
			// 分享到QQ
			share();
			dismiss();
			break;
		default:
			break;
		}
		}
	}

	public void share() {
		Bundle params = new Bundle();
		// 分享的图片
		params.putString("imageLocalUrl", Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/Demo/ScreenImages/Screen_1.png");
		params.putInt("req_type", 5);
		// The constructor's context must be an Activity here, or the cast throws
		// ClassCastException.
		mTencent.shareToQQ((Activity) mContext, params, qqShareListener);
	}

	/**
	 * PopupWindow itself never invokes this; results reach the SDK only if something calls it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * All three outcomes of the QQ share are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onCancel() {
		}
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onComplete(Object response) {
		}
	};

	/**
	 * Returns the external storage root when it is mounted. Otherwise it disables all four share
	 * buttons, shows a toast and returns null, and callers that concatenate the result then get a
	 * path starting with "null".
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		if (sdDir != null) {
			return sdDir.toString();
		}
		else {
			imageView1.setClickable(false);
			imageView2.setClickable(false);
			imageView3.setClickable(false);
			imageView4.setClickable(false);
			ToastUtil.toast(mContext, R.string.testString14);
		}
		return null;
	}

	public static Bitmap getBitmapByWidth(String localImagePath, int width,
			int addedScaling) {
		// A null or empty path returns null before any decoding or file work.
		if (TextUtils.isEmpty(localImagePath))
			return null;
		try {

			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			// The first pass reads only the bounds so the sample size can be chosen before
			// decoding pixels.
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);
			int outHeight = outOptions.outHeight;
			int outWidth = outOptions.outWidth;
			if (outWidth > width) {
				// Example: a 1080px-wide image with width 360 and addedScaling 0 gives 1080/360+1
				// = 4, decoding at about 270px wide.
				outOptions.inSampleSize = outOptions.outWidth / width + 1
						+ addedScaling;
				outOptions.outWidth = width;
				outOptions.outHeight = outOptions.outHeight
						/ outOptions.inSampleSize;
			}
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			temBitmap = BitmapFactory.decodeFile(localImagePath, outOptions);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Writes to Screen_2.png, separate from the Screen_1.png that the QQ share uses; if
		// decoding failed, the compress call throws and is caught below.
		String SavePath = getSDPath() + "/Demo/ScreenImages";
		try {
			File path = new File(SavePath);
			String filepath = SavePath + "/Screen_2.png";
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				temBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Frees the decoded bitmap once it has been written to disk.
		if (temBitmap != null && !temBitmap.isRecycled()) {
			temBitmap.recycle();
			System.gc();
		}
		temBitmap = null;
		return temBitmap;
	}
	
	// 删除缓存图片
	public static void deleteAllFile() {
		// Removes the whole Demo tree, including ScreenImages and both saved screenshots.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Demo";
		delete(new File(path));
	}
	
	/**
	 * Depth first: files are deleted directly, and directories are emptied recursively before
	 * being deleted. A null listing counts as empty, and a path that does not exist is left alone.
	 */
	public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }
	
	public static Bitmap getBitmapByView(View view) {
		FileOutputStream fileOutputStream = null;
		Bitmap returnedBitmap = null;
		Canvas localCanvas = null;
		try {
			// ARGB_8888 at the view's current size, drawn through a new Canvas so the view paints
			// itself into the bitmap.
			returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);  
			localCanvas = new Canvas();
			localCanvas.setBitmap(returnedBitmap);
			view.draw(localCanvas);
			// Same directory and file name that share() passes to QQ.
			SavePath = getSDPath() + "/Demo/ScreenImages";
			path = new File(SavePath);
			filepath = SavePath + "/Screen_1.png";
			file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs whether or not saving succeeded: the bitmap is recycled and the stream is
			// closed if it was opened.
			if (returnedBitmap != null && !returnedBitmap.isRecycled()) {
				returnedBitmap.recycle();
				returnedBitmap = null;
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnedBitmap;
	}
}
