/*
 * Shows the users a device is shared with, each with a nickname and an avatar image loaded through
 * Universal Image Loader. Long-pressing an avatar opens a confirm dialog. Confirming records the
 * row index in positions and sends an unshare request for that nickname. When the server returns
 * Result "1", the listener removes the entry at positions, redraws the list and sends a broadcast.
 * Avatars fade in only the first time each image URI finishes loading.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.model.Shares;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SharedListAdapter
 * @Description: 设备被分享列表
 */
public class SharedListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setData has been called.
	 */
	private List<Shares> list = new ArrayList<Shares>();

	private Context mContext;

	/**
	 * Written when the user confirms a removal and read by stopShareDeviceListener to decide which
	 * entry to remove. It therefore refers to the most recently confirmed row.
	 */
	private int positions;

	/**
	 * One instance per adapter, but it records URIs in a static list that all adapters share.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ImageLoader imageLoader;

	private String deviceId;

	DisplayImageOptions options;

	public SharedListAdapter(Context context) {
		this.mContext = context;
		this.imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disc, and EXIF data is taken into account when images
		// are decoded.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	public void setData(List<Shares> list, String deviceId) {
		// A null list changes nothing, not even deviceId, and triggers no redraw.
		if (list != null) {
			this.list = list;
			this.deviceId = deviceId;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Shares getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder mHolder;
		if (convertView == null) {
			mHolder = new ItemHolder();
			convertView = View.inflate(mContext, R.layout.sharelist_gridview_item, null);
			mHolder.mDeviceTitle = (TextView) convertView.findViewById(R.id.tv_device_title);
			mHolder.users_head_icon = (ImageView) convertView.findViewById(R.id.users_head_icon);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ItemHolder) convertView.getTag();
		}
		mHolder.mDeviceTitle.setText(getItem(position).getNickname());

		// An empty logo cancels any pending load into this recycled ImageView and clears it.
		// Without that, a late or earlier image from another row could remain.
		if(!StringUtil.isEmpty(getItem(position).getLogo())){
			imageLoader.displayImage(getItem(position).getLogo(), mHolder.users_head_icon, options, animateFirstListener);
		} else {
			imageLoader.cancelDisplayTask(mHolder.users_head_icon);
			mHolder.users_head_icon.setImageDrawable(null);
		}
		
		// A new listener is attached on every bind, capturing this row's position.
		mHolder.users_head_icon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder  builder = new AlertDialog.Builder (mContext);
				builder.setTitle(R.string.confirm_dialog_title);
				builder.setMessage("确定删除“"+getItem(position).getNickname()+"”查看权限?");
				builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Recorded only on confirm, not when the dialog opens, so cancelling
						// leaves the previous value.
						positions = position;

						stopShareDevice(getItem(position).getNickname(), 0);
					}
				});
				builder.setNegativeButton(R.string.btn_cancel_text, null);
				builder.create().show();

				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		return convertView;
	}

	public class ItemHolder {
		TextView mDeviceTitle;
		ImageView users_head_icon;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list shared by all listeners; URIs are added and never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of a URI fades in over 500 ms and is
				// recorded, so later loads of that URI show without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 取消分享
	 * 
	 * @param nickname 用户昵称
	 * @param type
	 */
	private void stopShareDevice(String nickname, int type) {
		// The nickname is URL-encoded for the query string. String.valueOf turns a null nickname
		// into the text "null" rather than throwing.
		String url = "http://api.airmonitor.example/v2.1/Devices/" + deviceId + "/unShare/" + type + "?nickname=" + encodeQueryValue(String.valueOf(nickname));
		HttpTask httpTask = new HttpTask(mContext, stopShareDeviceListener);
		// Unlike the push toggle request, this one also sets a JSON body.
		HttpParam httpParam = new HttpParam(url, true);
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("", "");
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}

	private static String encodeQueryValue(String value) {
		try {
			// UTF-8 support is required on every Java platform, so the catch only converts the
			// checked exception.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only onLoadFinish does anything; the other callbacks are empty and give the user no
	 * feedback.
	 */
	private HttpListener stopShareDeviceListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTast, HttpResult httpResult) {
		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			// Parsed with org.json, not fastjson. A null result would throw here before the try
			// block.
			String data = httpResult.getData();
			JSONObject json;
			try {
				json = new JSONObject(data);
				// Any Result value other than "1" shows the failure toast and leaves the list
				// unchanged.
				if (json.getString("Result").equals("1")) {
					ToastUtil.toast(mContext, "取消分享成功");
					// Removes the entry by the index recorded when the user confirmed, not by
					// nickname.
					list.remove(positions);
					notifyDataSetChanged();
					// 发广播，通知刷新设备列表
					Intent intent = new Intent("action.updates.deveces");
					mContext.sendBroadcast(intent);
				} else {
					ToastUtil.toast(mContext, "取消分享失败");
				}
			} catch (JSONException e) {
				// A malformed body is only logged; neither toast is shown and the list stays as it
				// was.
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult arg1) {

		}

		@Override
		public void noNet(HttpTask httpTask) {

		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {

		}
	};
}
