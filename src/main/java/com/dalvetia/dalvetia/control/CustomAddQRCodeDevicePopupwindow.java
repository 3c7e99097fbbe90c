/*
 * Shows a drop-down card for a device shared through a QR code, with its room icon, full device
 * title and owner nickname, and lets the user accept or ignore it. The constructor keeps uid and
 * mac for the request and fills the card from nickname and device. Accept runs an HttpTask whose
 * result arrives in addQRDeviceListener. Ignore, and each parsed reply, broadcast
 * action.MipcaActivityCapture.finsh with an isFinish flag and then dismiss. A successful add also
 * broadcasts two device-list update actions so other screens can refresh.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAddQRCodeDevicePopupwindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout view;

	private String uid;
	private String mac;
	private TextView nameTv;
	private TextView tv_device_title;//设备类型
	private TextView tv_device_owner;//设备拥有者
	private ImageView iv_device_icon;
	private RelativeLayout accept_container;
	private RelativeLayout ignore_container;
	
	public CustomAddQRCodeDevicePopupwindow(Context con,String nickname, String device,String roomid, String uid, String mac) {
		super(con);
		mContext = con;
		this.uid = uid;
		this.mac = mac;
		
		init(nickname, device);
	}
	
	private void init(String nickname, String device) {
		view = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.add_qr_code_device, null);
		localUserDeviceInfoManager=new LocalUserDeviceInfoManager(mContext);
		this.setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setContentView(view);
		nameTv = (TextView)view.findViewById(R.id.tv_roomname);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		iv_device_icon= (ImageView) view.findViewById(R.id.iv_device_icon);
		
		// The room name is the text before the first '-' in device; for example "卧室-abc" gives
		// "卧室". A device without '-' is used whole, and a null device throws NullPointerException.
		String room=device.split("-")[0];
		
		// The label is set to room in every branch, so the chain only chooses the icon for each
		// known room name.
		if(room.equals("客厅")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.keting);
		}else if(room.equals("书房")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.shufang);
		}else if(room.equals("卧室")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.woshi);
		}else if(room.equals("厨房")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.chufang);
		}else if(room.equals("餐厅")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.canting);
		}else if(room.equals("卫生间")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.weishengjian);
		}else if(room.equals("婴儿房")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.yingerfang);
		}else if(room.equals("办公室")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.bangongshi);
		}else if(room.equals("公共空间")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.publicplace);
		}else if(room.equals("会议室")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_meeting_room);
		}else if(room.equals("工作区")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_work_area);
		}else if(room.equals("学校")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_school);
		}else if(room.equals("商场")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_shopping_market);
		}else if(room.equals("酒店")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_hotel);
		}else if(room.equals("咖啡店")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_coffee);
		}else if(room.equals("医院")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_hospital);
		}else if(room.equals("银行")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_bank);
		}else if(room.equals("电影院")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.iv_movie);
		}else{
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.othersroom);
		}
		tv_device_title=(TextView)view.findViewById(R.id.tv_device_title);
		tv_device_title.setText(device);
		tv_device_owner=(TextView)view.findViewById(R.id.tv_device_owner);
		// The owner line is a fixed prefix followed by the nickname in Chinese quotation marks.
		tv_device_owner.setText("设备拥有者“"+nickname+"”");
		
		accept_container=(RelativeLayout)view.findViewById(R.id.accept_container);
		accept_container.setOnClickListener(this);
		ignore_container=(RelativeLayout)view.findViewById(R.id.ignore_container);
		ignore_container.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//接受二维码
		case R.id.accept_container:
			addDevice();
			break;
			//忽略不接受二维码
		case R.id.ignore_container:
			// Ignoring sends the same isFinish false broadcast that a server error message sends.
			Intent g = new Intent(
					"action.MipcaActivityCapture.finsh");
			g.putExtra("isFinish", false);
			mContext.sendBroadcast(g);
			dismiss();
			break;
		}
	}
	
	//显示添加二维码设备的弹窗
	public void show(View v) {
		showAsDropDown(v, 0, 0);
		update();
	}
	
	private LocalUserDeviceInfoManager localUserDeviceInfoManager;
	//添加二维码设备
	public void addDevice() {
		// uid becomes the last path segment and mac the code query parameter, both inserted as
		// given; for example uid "42" and mac "AB" give .../AddQRDevice/42?code=AB.
		String paramJson = "http://api.vendor.example/v2.1/Devices/AddQRDevice/" + uid+"?code="+mac;
		HttpTask task = new HttpTask(mContext, this.addQRDeviceListener);
		HttpParam param = new HttpParam(paramJson, true);
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("", "");
		param.setJsonParams(json.toJSONString());
		task.execute(param);
	}
	
	/**
	 * Only onLoadFinish acts. On token expiry, load failure, no network or no data, nothing is
	 * shown or broadcast and the popup stays open.
	 */
	private HttpListener addQRDeviceListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			JSONObject json;
			try {
				// The reply must be a JSON object holding all of device_id, room, desc and msg. A
				// missing key makes getString throw JSONException, which is caught below, so no
				// toast, broadcast or dismiss happens.
				json = new JSONObject(result.getData());
				String device_id = json.getString("device_id");
				String room = json.getString("room");
				String desc = json.getString("desc");
				String msg = json.getString("msg");
				// An empty msg means success. Any other msg is shown to the user as the error
				// text.
				if (msg.equals("")) {
					ToastUtil.toast(mContext, "添加设备成功");
					// The extras tell receivers that the list changed because of an add, not a
					// sort or a delete.
					Intent intent = new Intent("action.device_list_changed");
					intent.putExtra("isDeviceListChangedBySort", false);
					intent.putExtra("isDeviceListChangedByDelete", false);
					intent.putExtra("isDeviceListChangedByAdd", true);
					mContext.sendBroadcast(intent);
					
					Intent upIntent = new Intent("action.updates.deveces");
					mContext.sendBroadcast(upIntent);
					
					// Only the success path sends isFinish true.
					Intent f = new Intent(
							"action.MipcaActivityCapture.finsh");
					f.putExtra("isFinish", true);
					mContext.sendBroadcast(f);
					dismiss();
				}else{
					ToastUtil.toast(mContext, msg);
					Intent g = new Intent(
							"action.MipcaActivityCapture.finsh");
					g.putExtra("isFinish", false);
					mContext.sendBroadcast(g);
					dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}
	};

}
