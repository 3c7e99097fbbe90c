/*
 * Shows the users a device is shared with in a grid, along with the device title and a room icon.
 * onCreate reads the UserDeviceInfo from the serializable intent extra "userDeviceInfo", so the
 * activity needs that extra to start. It then picks the empty placeholder or the grid from the
 * user count, sets the room label and icon, and requests the share list. ShareListListener parses
 * the reply into Shares and passes them with the device id to SharedListAdapter; its other
 * callbacks do nothing.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.Shares;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.setting.adapter.SharedListAdapter;

import java.util.List;

public class SharedListActivity extends Activity implements View.OnClickListener {
	private GridView gridView1;
	private RelativeLayout rl_null;
	private TextView nameTv;
	private ImageView iv_back,iv_device_icon;
	private SharedListAdapter sharedListAdapter;
	private TextView tv_device_title;

	private UserDeviceInfo userDeviceInfo = null;
	List<Shares> shareModelList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		userDeviceInfo = (UserDeviceInfo) getIntent().getExtras().getSerializable("userDeviceInfo");
		rl_null = (RelativeLayout) findViewById(R.id.rl_null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		sharedListAdapter = new SharedListAdapter(SharedListActivity.this);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setAdapter(sharedListAdapter);
		nameTv = (TextView) findViewById(R.id.tv_roomname);
		// Only a count of exactly "0" shows the placeholder. Any other string shows the grid,
		// which stays empty until the share list arrives.
		if (userDeviceInfo.getUsers().getCount().equals("0")) {
			rl_null.setVisibility(View.VISIBLE);
			gridView1.setVisibility(View.GONE);
		}else{
			rl_null.setVisibility(View.GONE);
			gridView1.setVisibility(View.VISIBLE);
		}
		
		tv_device_title = (TextView) findViewById(R.id.tv_device_title);
		tv_device_title.setText(userDeviceInfo.getTitle());
		iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
		
		// 设置房间
		String room = userDeviceInfo.getTitle().split("-")[0];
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

		getFavorites();
	}

	/**
	 * Listener for the share-list request started by getFavorites. Only a successful, non-empty
	 * reply changes the grid, so on error or no network the grid keeps whatever it showed before.
	 */
	private HttpListener ShareListListener = new HttpListener() {
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}

		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// Each successful reply replaces the previous list, and an empty body returns early,
			// keeping what the adapter already holds.
			shareModelList = JSON.parseArray(result.getData(), Shares.class);
			sharedListAdapter.setData(shareModelList,userDeviceInfo.getDevice_id());

		}

		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		public void noNet(HttpTask task) {

		}

		public void noData(HttpTask task, HttpResult result) {

		}
	};

	/**
	 * The share list is fetched per device by putting the device id into the request path.
	 */
	private void getFavorites() {
		String url = "http://api.airservice.example/v2.1/Devices/" + userDeviceInfo.getDevice_id()
				+ "/ShareUserList";
		HttpTask httpTask = new HttpTask(this, this.ShareListListener);
		httpTask.execute(new HttpParam(url, false));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pause and resume bracket this screen as a named analytics page session with onFragmentEnd
	 * and onFragmentStart, so both calls must use the same page name.
	 */
	public void onPause() {   
		   super.onPause();    
		   AVAnalytics.onFragmentEnd("设备分享列表页");          
		}

		
		public void onResume() {
		   super.onResume();    
		   AVAnalytics.onFragmentStart("设备分享列表页");
		 }

}
