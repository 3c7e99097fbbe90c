/*
 * Builds a loading dialog through the static createDialog, which looks up its layout, style and
 * view ids by name at runtime. The layout is vertical or horizontal depending on the argument. The
 * last created dialog, its image and its text view are held in static fields, so setText,
 * setTextSize and setTextColor act on that dialog's text view. When its window focus changes, the
 * image starts an endless linear rotation.
 */
package com.dalvetia.dalvetia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingProgressDialog extends Dialog {
	private static Context mContext = null;
	private static LoadingProgressDialog instance = null;
	private static ImageView imageView = null;
	private static TextView tvMsg = null;
	public static final int LAYOUT_VERTICAL = 0;
	public static final int LAYOUT_HORIZONTAL = 1;
	private static int mLayout = LAYOUT_VERTICAL;

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (null == instance) {
			return;
		}
		// 给ImageView添加旋转效果
		LinearInterpolator lin = new LinearInterpolator();
		// 10000 degrees over 20000 ms is 180 degrees per second, rotating about the image center.
		Animation am = new RotateAnimation(0, 10000,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		am.setDuration(20000); // 设置旋转速度
		// -1 repeats the animation without end.
		am.setRepeatCount(-1); // 设置重复次数
		am.setInterpolator(lin);

		// 启动ImageView的动画
		if (null == imageView) {
			// Looked up again only if the static reference is null.
			int loadingImageViewId = mContext.getResources().getIdentifier(
					"loadingImageView", "id", mContext.getPackageName());
			imageView = (ImageView) instance.findViewById(loadingImageViewId);
		}
		imageView.startAnimation(am);
	}

	public static LoadingProgressDialog createDialog(Context context, int layout) {
		mContext = context;
		mLayout = layout;

		int progress_dialogId = 0;
		// Any other layout value leaves progress_dialogId at 0.
		if (layout == LAYOUT_VERTICAL) {
			progress_dialogId = mContext.getResources().getIdentifier(
					"qsjia_progress_vertical_dialog_view", "layout",
					mContext.getPackageName());
		} else if (layout == LAYOUT_HORIZONTAL) {
			progress_dialogId = mContext.getResources().getIdentifier(
					"qsjia_progress_horizontal_dialog_view", "layout",
					mContext.getPackageName());
		}
		int dialogStyleId = context.getResources().getIdentifier(
				"popProgressDialog", "style", context.getPackageName());
		// Replaces the previous static instance, so the earlier dialog's views are no longer
		// reachable through these fields.
		instance = new LoadingProgressDialog(context, dialogStyleId);
		instance.setContentView(progress_dialogId);

		int loadingImageViewId = mContext.getResources().getIdentifier(
				"loadingImageView", "id", mContext.getPackageName());
		imageView = (ImageView) instance.findViewById(loadingImageViewId);

		int tv_loadingmsgId = mContext.getResources().getIdentifier(
				"id_tv_loadingmsg", "id", mContext.getPackageName());
		tvMsg = (TextView) instance.findViewById(tv_loadingmsgId);
	
		// 设置点击外围不可取消
		instance.setCanceledOnTouchOutside(false);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		return instance;
	}

	/**
	 * [Summary] setText 提示内容 [param] strMessage
	 */
	public void setText(String strMessage) {
		tvMsg.setText(strMessage);
	}

	public void setTextSize(int size) {
		tvMsg.setTextSize(size);
	}

	public void setTextColor(int color) {
		tvMsg.setTextColor(color);
	}
	
	
}
