/*
 * Builds one card for a pending shared-device invitation from an IdentifiedShareDeviceListModel.
 * The constructor inflates the layout and fills in the sharer's avatar, nickname, room icon and
 * device name, then routes the accept and ignore areas to this object's onClick. A click sends a
 * confirm request whose path carries the device's tcuid and 1 for accept or 0 for ignore. The
 * response handler reads the operation that the call stored in a field. On an empty msg it
 * broadcasts the handled tcuid, and after an accept it also broadcasts device-list change intents.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.MyImageUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.model.IdentifiedShareDeviceListModel;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomToIdentifiedShareDeviceView implements View.OnClickListener {

	/**
	 * Broadcast action sent with a "tcuid" extra once the reply carries an empty msg; this happens
	 * for both accept and ignore.
	 */
	public static final String PROCESSINGTSSHAREDEVICE = "user.processing.is.sharedDevice";
	public static final String HOMEACTIVITYGETDEVICELIST = "homecativity.getDeviceList";
	private ImageLoader imageLoader;
	private RelativeLayout toIdentifiedViewContainer;
	private Context context;
	private IdentifiedShareDeviceListModel identifiedShareDeviceListModel;
	private RelativeLayout accept_container;
	private RelativeLayout ignore_container;
	private ImageView users_head_icon;
	private ImageView iv_device_icon;
	private TextView tv_nickname;
	private TextView tv_logotype;
	private TextView tv_device_title;
	private TextView nameTv;
	/**
	 * Holds the decision sent by the most recent ProcessingIsSharedDevice call, 1 or 0. The shared
	 * listener reads it when a reply arrives, so it decides whether the device-list broadcasts go
	 * out.
	 */
	private int operation;

	public CustomToIdentifiedShareDeviceView(Context context,
			IdentifiedShareDeviceListModel identifiedShareDeviceListModel) {
		this.context = context;
		this.identifiedShareDeviceListModel = identifiedShareDeviceListModel;
		imageLoader = ImageLoader.getInstance();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root's layout params only take effect once
		// a caller adds getView() to a container.
		toIdentifiedViewContainer = (RelativeLayout) inflater.inflate(
				R.layout.to_identified_shared_device_viewager, null);
		users_head_icon = (ImageView) toIdentifiedViewContainer
				.findViewById(R.id.users_head_icon);
		iv_device_icon = (ImageView) toIdentifiedViewContainer
				.findViewById(R.id.iv_device_icon);
		tv_nickname = (TextView) toIdentifiedViewContainer
				.findViewById(R.id.tv_nickname);
		tv_logotype = (TextView) toIdentifiedViewContainer
				.findViewById(R.id.tv_logotype);
		tv_device_title = (TextView) toIdentifiedViewContainer
				.findViewById(R.id.tv_device_title);
		nameTv = (TextView) toIdentifiedViewContainer
				.findViewById(R.id.tv_roomname);
		// The avatar loads asynchronously and is cropped to a circle only in onLoadingComplete.
		// The other SimpleImageLoadingListener callbacks are empty, so the head icon stays as laid
		// out until the load finishes, and stays that way if it fails.
		imageLoader.loadImage(identifiedShareDeviceListModel.getLogo(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						users_head_icon.setImageBitmap(MyImageUtil
								.getCircleMarkedBitmap(loadedImage));
					}
				});
		// The room is the text before the first hyphen in the device string, e.g. "R-lamp" gives
		// "R". A string with no hyphen yields the whole string. getDevice() must not be null here.
		String room = identifiedShareDeviceListModel.getDevice().split("-")[0];
		// Every branch shows the room text, and only the icon differs; any name not in this fixed
		// list falls to the generic othersroom drawable.
		if (room.equals("客厅")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.keting);
		} else if (room.equals("书房")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.shufang);
		} else if (room.equals("卧室")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.woshi);
		} else if (room.equals("厨房")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.chufang);
		} else if (room.equals("餐厅")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.canting);
		} else if (room.equals("卫生间")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.weishengjian);
		} else if (room.equals("婴儿房")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.yingerfang);
		} else if (room.equals("办公室")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.bangongshi);
		} else if (room.equals("公共空间")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.publicplace);
		} else if (room.equals("会议室")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_meeting_room);
		} else if (room.equals("工作区")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_work_area);
		} else if (room.equals("学校")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_school);
		} else if (room.equals("商场")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_shopping_market);
		} else if (room.equals("酒店")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_hotel);
		} else if (room.equals("咖啡店")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_coffee);
		} else if (room.equals("医院")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_hospital);
		} else if (room.equals("银行")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_bank);
		} else if (room.equals("电影院")) {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_movie);
		} else {
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.othersroom);
		}
		tv_nickname.setText(identifiedShareDeviceListModel.getNickname());
		// The invitation line quotes the full device string, hyphen part included, not just the
		// room.
		tv_logotype.setText("分享设备“" + identifiedShareDeviceListModel.getDevice()
				+ "”给你");
		tv_device_title
				.setText(identifiedShareDeviceListModel.getDevice());
		accept_container = (RelativeLayout) toIdentifiedViewContainer
				.findViewById(R.id.accept_container);
		// Both containers share this listener, and onClick tells them apart by view id.
		accept_container.setOnClickListener(this);
		ignore_container = (RelativeLayout) toIdentifiedViewContainer
				.findViewById(R.id.ignore_container);
		ignore_container.setOnClickListener(this);
	}

	public View getView() {
		return toIdentifiedViewContainer;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.accept_container:
			ProcessingIsSharedDevice(1);
			break;
		case R.id.ignore_container:
			ProcessingIsSharedDevice(0);
			break;
		default:
			break;
		}

	}

	/**
	 * 确认分享设备或忽略界面
	 * @param operation
	 */
	public void ProcessingIsSharedDevice(int operation) {
		this.operation = operation;
		String tcuid = identifiedShareDeviceListModel.getTcuid();
		// The decision travels in the path, which ends in the tcuid and then the operation, e.g. a
		// tcuid of abc with accept ends in abc/1.
		String url = "https://api.sample-vendor.example/v2.1/Devices/SharedConfirm/" + tcuid + "/" + operation;
		HttpTask httpTask = new HttpTask(context,
				processingIsSharedDeviceListener);
		HttpParam httpParam = new HttpParam(url, true);
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("", "");
		// The same progress message is shown while the request runs, whether the user accepted or
		// ignored.
		httpTask.setMessage("设备添加中...");
		httpTask.setShowProgressDialog(true);
		// The body carries no decision data; only the URL path tells accept from ignore.
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}

	private HttpListener processingIsSharedDeviceListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask,
				HttpResult httpResult) {
		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			try {
				// The reply data must be a JSON object with a "msg" key. A missing key or non-JSON
				// data throws JSONException, which is only printed, so no toast and no broadcast
				// follow.
				JSONObject obbData = new JSONObject(httpResult.getData());
				String msg = obbData.getString("msg");
				// A non-empty msg is shown as a toast and no broadcast is sent, so listeners never
				// hear of that tcuid.
				if (!msg.equals("")) {
					ToastUtil.toast(context, msg);
				} else {
					Intent in = new Intent(PROCESSINGTSSHAREDEVICE);
					in.putExtra("tcuid", identifiedShareDeviceListModel.getTcuid());
					context.sendBroadcast(in);
					
					// Only an accept adds a device. The flags mark the change as an add rather
					// than a sort or delete, and DELETES_UPDATE is sent as well.
					if(operation==1){
						Intent intent = new Intent("action.device_list_changed");
						intent.putExtra("isDeviceListChangedBySort", false);
						intent.putExtra("isDeviceListChangedByDelete", false);
						intent.putExtra("isDeviceListChangedByAdd", true);
						context.sendBroadcast(intent);
						context.sendBroadcast(new Intent(DeviceListActivity.DELETES_UPDATE));
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The failure, no-network and no-data callbacks leave the card and broadcasts untouched.
		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {
		}
	};

}
