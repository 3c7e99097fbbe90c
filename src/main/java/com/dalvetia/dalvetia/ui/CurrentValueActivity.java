/*
 * Shows live particulate readings of one device in a CurrentView added to the layout, passing the
 * device MAC and status bar height taken from the intent.
 */
package com.dalvetia.dalvetia.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.view.CurrentView;
import com.dalvetia.dalvetia.utility.NetWorkUtils;
import com.dalvetia.dalvetia.utility.Utils;

public class CurrentValueActivity extends BaseActivity{
	private CurrentView mCurrentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only warns when Wi-Fi is not connected; the view is still created.
		if (!NetWorkUtils.isWifiConnected(this)) {
			Toast.makeText(
					this,
					"颗粒物实时值获取失败，请确保手机和设备处于同一个网络",
					Toast.LENGTH_SHORT).show();
		}
		setTitle("颗粒物实时值");
		String deviceMac = getIntent().getStringExtra("mac");
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout);
		// Falls back to 30 dp converted to pixels when the intent carries no height.
		int statusBarHeight=getIntent().getIntExtra("statusBarHeight", Utils.convertDipOrPx(this, 30));
		mCurrentView = new CurrentView(this, statusBarHeight, deviceMac);     
		ll.addView(mCurrentView);
		
	}
	@Override
	public void finish() {
		super.finish();
		// Stops the view's UDP server after finishing, so reception ends with the screen.
		if(mCurrentView!=null)
			mCurrentView.stopUdpServer();
			
	}
	@Override
	protected int getContentView() {
		return R.layout.currentvalue;
	}

}
