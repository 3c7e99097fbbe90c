/*
 * Shows a screen for sharing one device with another user, who is named by account or nickname.
 * onCreate reads the deviceId and title extras and uses the room part of the title to pick a label
 * and an icon. It also wires the input field so a clear button appears only while the field has
 * focus and holds text. Tapping the share container runs validate, then shareDevice, which puts
 * the encoded user into a request URL and runs an HttpTask. shareDeviceListener parses the reply,
 * shows a toast, and closes the screen on success, while onResume and onPause bracket analytics
 * page timing.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceDirectSharingActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back,iv_device_icon,iv_del_nickname_input;
	private EditText et_nickName;
	private RelativeLayout logout_container;
	private TextView nameTv,tv_logotype,tv_device_title;
	/**
	 * title holds the device title from the intent, in the form room-name, and deviceId goes into
	 * the share request path. Both are set in onCreate before any click can use them.
	 */
	private String title,deviceId;
	/**
	 * Only onLoadFinish has a body. The token, failure, no-network and no-data callbacks are
	 * empty, so those outcomes change nothing on this screen.
	 */
	private HttpListener shareDeviceListener = new HttpListener() {
		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			}
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
		try {
			JSONObject job = new JSONObject(result.getData());
					// A Result of "1" means success, so it toasts and finish returns to the
					// previous screen. Any other Result shows the server's Msg text. A malformed
					// body or a missing key throws JSONException, which is only printed.
					if(job.getString("Result").equals("1")){
						ToastUtil.toast(DeviceDirectSharingActivity.this,"已分享成功");
					finish();
				}else{
					ToastUtil.toast(DeviceDirectSharingActivity.this,job.getString("Msg"));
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_direct_sharing);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		deviceId = bundle.getString("deviceId");
		title = bundle.getString("title");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.tv_roomname);
		// The room is the text before the first "-", so "卧室-Purifier" gives "卧室", which selects
		// R.drawable.woshi below. A title with no "-" yields the whole title as the room.
		String room = title.split("-")[0];
		iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
		// Every branch sets the label to room, so only the icon depends on which name matches. Any
		// name not listed reaches the final else and gets R.drawable.othersroom.
		if(room.equals("客厅")){
			nameTv.setText(room);
			iv_device_icon.setBackgroundResource(R.drawable.keting);
		}else{
			if(room.equals("书房")){
				nameTv.setText(room);
				iv_device_icon.setBackgroundResource(R.drawable.shufang);
			}else{
				if(room.equals("卧室")){
					nameTv.setText(room);
					iv_device_icon.setBackgroundResource(R.drawable.woshi);
				}else{
					if(room.equals("厨房")){
						nameTv.setText(room);
						iv_device_icon.setBackgroundResource(R.drawable.chufang);
					}else{
						if(room.equals("餐厅")){
							nameTv.setText(room);
							iv_device_icon.setBackgroundResource(R.drawable.canting);
						}else{
							if(room.equals("卫生间")){
								nameTv.setText(room);
								iv_device_icon.setBackgroundResource(R.drawable.weishengjian);
							}else{
								if(room.equals("婴儿房")){
									nameTv.setText(room);
									iv_device_icon.setBackgroundResource(R.drawable.yingerfang);
								}else{
									if(room.equals("办公室")){
										nameTv.setText(room);
										iv_device_icon.setBackgroundResource(R.drawable.bangongshi);
									}else{
										if(room.equals("公共空间")){
											nameTv.setText(room);
											iv_device_icon.setBackgroundResource(R.drawable.publicplace);
										}else{
											if (room.equals("会议室")) {
												nameTv.setText(room);
												iv_device_icon.setBackgroundResource(R.drawable.iv_meeting_room);
											} else {
												if (room.equals("工作区")) {
													nameTv.setText(room);
													iv_device_icon
															.setBackgroundResource(R.drawable.iv_work_area);
												} else {
													if (room.equals("学校")) {
														nameTv.setText(room);
														iv_device_icon
																.setBackgroundResource(R.drawable.iv_school);
													} else {
														if (room.equals("商场")) {
															nameTv.setText(room);
															iv_device_icon
																	.setBackgroundResource(R.drawable.iv_shopping_market);
														} else {
															if (room.equals("酒店")) {
																nameTv.setText(room);
																iv_device_icon
																		.setBackgroundResource(R.drawable.iv_hotel);
															} else {
																if (room.equals("咖啡店")) {
																	nameTv.setText(room);
																	iv_device_icon
																			.setBackgroundResource(R.drawable.iv_coffee);
																} else {
																	if (room.equals("医院")) {
																		nameTv.setText(room);
																		iv_device_icon
																				.setBackgroundResource(R.drawable.iv_hospital);
																	} else {
																		if (room.equals("银行")) {
																			nameTv.setText(room);
																			iv_device_icon
																					.setBackgroundResource(R.drawable.iv_bank);
																		} else {
																			if(room.equals("电影院")){
																				nameTv.setText(room);
																				iv_device_icon
																						.setBackgroundResource(R.drawable.iv_movie);
																			}else{
																				nameTv.setText(room);
																				iv_device_icon
																				.setBackgroundResource(R.drawable.othersroom);
																			}
																			
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		tv_device_title = (TextView) findViewById(R.id.tv_device_title);
		// The part after the last "-" is the device title, as the device list shows it. A title such as
		// "卧室-Purifier" gives "Purifier".
		tv_device_title.setText(title.substring(title.lastIndexOf("-") + 1));
		tv_logotype = (TextView) findViewById(R.id.tv_logotype);
		// The status line quotes the full title, room part included, unlike tv_device_title above.
		tv_logotype.setText("正在分享设备“" + title + "”");
		logout_container = (RelativeLayout) findViewById(R.id.logout_container);
		logout_container.setOnClickListener(this);
		iv_del_nickname_input = (ImageView) findViewById(R.id.iv_del_nickname_input);
		iv_del_nickname_input.setOnClickListener(this);
		et_nickName = (EditText) findViewById(R.id.et_nickName);
		// On gaining focus, the clear button is shown only if the field is non-empty. Losing focus
		// always hides it.
		et_nickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(et_nickName.getText().toString().length()>0){
						iv_del_nickname_input.setVisibility(View.VISIBLE);
					}else{
						iv_del_nickname_input.setVisibility(View.GONE);
					}
				}else {
					iv_del_nickname_input.setVisibility(View.GONE);
				}
			}
		});
		et_nickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String serch = et_nickName.getText().toString();
				if (serch.length() > 0) {
					iv_del_nickname_input.setVisibility(View.VISIBLE);
				} else {
					iv_del_nickname_input.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 验证
	 *
	 * */
	private boolean validate() {
		boolean flag = true;
		// Trimming means input made only of spaces is rejected with a toast. flag never changes,
		// so any other input returns true.
		if (StringUtil.isEmpty(et_nickName.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入对方信息");
			return false;
		}
		return flag;
	}
	public void shareDevice() {
		// Every space is removed, not only leading and trailing ones, so "ab c" is sent as "abc".
		// The result is then URL-encoded so that characters such as "@" or Chinese text stay valid
		// in the query; "a@b" becomes "a%40b". UTF-8 is a charset that every Java platform must
		// support.
		String user = et_nickName.getText().toString().replace(" ", "");
		try {
			user = URLEncoder.encode(user, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url= "https://api.airdevice.example/v2.1/Devices/" + deviceId + "/Share?user=" 
				+ user;
		// The request runs through HttpTask, and its reply reaches shareDeviceListener, which
		// finishes this activity on success.
		HttpTask httpTask = new HttpTask(this, shareDeviceListener);
		HttpParam httpParam = new HttpParam(url,true);
		// The device and the user travel in the URL. The body is a separate fastjson object,
		// distinct from the org.json parser used for the reply.
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("", "");
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			//关闭输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        boolean isOpen=imm.isActive();
	        if (isOpen) {
	           imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
			finish();
			break;
		case R.id.logout_container:
			// A share request is sent only after validate passes. Invalid input shows a toast and
			// sends nothing.
			if (validate()) {
				shareDevice();
			}
			break;
			case R.id.iv_del_nickname_input:
				// Clearing the text fires onTextChanged with empty text, which hides this clear
				// button again.
				et_nickName.setText("");
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page name matches the one passed to onFragmentStart in onResume, so each visit is
		// timed as one page.
		AVAnalytics.onFragmentEnd("通过账号/昵称分享页");
	}
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("通过账号/昵称分享页");
	}
}
