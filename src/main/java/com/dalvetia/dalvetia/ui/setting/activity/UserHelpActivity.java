/*
 * Builds a help menu of five question rows plus a back arrow. Each row opens the same in-app web
 * activity, passing a title and a URL, both read from string resources. The back arrow finishes
 * the screen. The views are looked up and given listeners in initView, which onCreate calls after
 * the layout is set, because findViewById needs the inflated layout.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvetia.dalvetia.R;

public class UserHelpActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_install_question;
	
	private RelativeLayout rl_sensor_check_question;
	
	private RelativeLayout rl_firmware_update_question;
	
	private RelativeLayout rl_normal_question;
	
	private RelativeLayout rl_more_question;
	
	/**
	 * Reused by every row click; each case overwrites it with a new Intent, so no extras carry
	 * over from an earlier click.
	 */
	private Intent intent;
	
	private ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_help_layout);
		initView();
	}
	
	/**
	 * Must run after setContentView, or each lookup would return null and the following
	 * setOnClickListener would fail.
	 */
	private void initView() {
		rl_install_question = (RelativeLayout) findViewById(R.id.rl_install_question);
		rl_install_question.setOnClickListener(this);
		rl_sensor_check_question = (RelativeLayout) findViewById(R.id.rl_sensor_check_question);
		rl_sensor_check_question.setOnClickListener(this);
		rl_firmware_update_question = (RelativeLayout) findViewById(R.id.rl_firmware_update_question);
		rl_firmware_update_question.setOnClickListener(this);
		rl_normal_question = (RelativeLayout) findViewById(R.id.rl_normal_question);
		rl_normal_question.setOnClickListener(this);
		rl_more_question = (RelativeLayout) findViewById(R.id.rl_more_question);
		rl_more_question.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Every row case builds the same shape of Intent: the display text under "activity_title"
		// and the page address under "web_url", both resolved from resources at click time. Adding
		// a row means adding a resource pair and a case of this form.
		switch (v.getId()) {
		case R.id.rl_install_question://设备安装问题
			intent = new Intent(this, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(R.string.device_connect_network));
			intent.putExtra("web_url", getResources().getString(R.string.install_connect_network_url));
			// With SINGLE_TOP, if the web activity is already at the top of the task, the system
			// reuses that instance and delivers the intent to its onNewIntent instead of stacking
			// a second copy. setFlags also replaces any flags set earlier.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rl_sensor_check_question://传感器校准问题
			intent = new Intent(this, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(R.string.sensor_check));
			intent.putExtra("web_url", getResources().getString(R.string.sensor_check_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rl_firmware_update_question://固件升级问题
			intent = new Intent(this, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(R.string.firmware_update));
			intent.putExtra("web_url", getResources().getString(R.string.firmware_update_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rl_normal_question://通用问题
			intent = new Intent(this, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(R.string.normal_question));
			intent.putExtra("web_url", getResources().getString(R.string.normal_question_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rl_more_question://更多问题
			intent = new Intent(this, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(R.string.more_question));
			intent.putExtra("web_url", getResources().getString(R.string.more_question_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.iv_back:
			// Closes this screen and returns to the previous activity in the back stack.
			finish();
			break;

		default:
			break;
		}
		
	}
}
