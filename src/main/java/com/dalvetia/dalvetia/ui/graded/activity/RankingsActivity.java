/*
 * Shows two ranking lists, the composite index and the KCI index, as two swipeable pages of one
 * ViewPager. Both pages are built for the device id and type passed in the launch extras. The two
 * bottom buttons and page swipes both end in onPageSelected, which restyles the buttons and
 * records the current page in if1or2 and the public static KCIFLAG. Tapping the title calls back()
 * on the current page. The back icon, or any broadcast with the RANKINGSVIEW_FINISH action,
 * finishes the activity.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.RankingsView;
import com.dalvetia.dalvetia.ui.graded.adapter.RankingsViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: RankingsActivity 
 * @Description: 排行榜 
 * 
 */
public class RankingsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Broadcast action this activity listens for from onCreate until onDestroy; any broadcast with
	 * this action finishes it.
	 */
	public static final String RANKINGSVIEW_FINISH = "排行榜view";
	
	/**
	 * Shared across classes because it is static: "0" means the composite page is selected and "1"
	 * means the KCI page.
	 */
	public static String KCIFLAG = "0";
	
	private ViewPager viewpager;

	/**按钮 综合指数**/
	private Button btn_bottom_line1;
	
	/**按钮 kci综合指数**/
	private Button btn_bottom_line2;
	
	/**头部 返回**/
	private ImageView iv_back;
	
	/**内部滑动效果 返回**/
	private RelativeLayout rl_title;
	
	/**滑动 效果**/
	private RelativeLayout rl_slide;
	
	/**综合指数 排行榜**/
    private RankingsView rankingsView1;

    /**kci 排行榜**/
    private RankingsView rankingsView2;

    /**
     * List order is the page order, so index 0 is the composite view and index 1 is the KCI view,
     * matching the cases in onClick and onPageSelected.
     */
    private List<RankingsView> userDeviceList = new ArrayList<RankingsView>();
    
    private String deviceId;
    
    private String dtype;
    
    /**是否是0 综合指数 1kci**/
    private boolean if1or2 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankings);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The type is read from the extra key "detype" and kept as dtype, so senders must use that
		// spelling.
		deviceId = bundle.getString("deviceId");
		dtype = bundle.getString("detype");
		
		// The static flag outlives earlier instances, so it is reset so that each new screen
		// starts on page 0.
		KCIFLAG = "0";
		
		btn_bottom_line1 = (Button) findViewById(R.id.btn_radio1);/** 综合指数**/
		btn_bottom_line1.setOnClickListener(this);
		btn_bottom_line2 = (Button) findViewById(R.id.btn_radio2);/** kci**/
		btn_bottom_line2.setOnClickListener(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		rl_title.setOnClickListener(this);
		
		rl_slide = (RelativeLayout)findViewById(R.id.rl_slide);
		rl_slide.setOnClickListener(this);

		viewpager = (ViewPager)findViewById(R.id.vPager);
		
		/**综合指数**/
		rankingsView1 = new RankingsView(this,1,deviceId,dtype);
		
		/**kci**/
		rankingsView2 = new RankingsView(this,2,deviceId,dtype);

		// Added in this order so that page 0 is composite (type 1) and page 1 is KCI (type 2).
		userDeviceList.add(rankingsView1);
		userDeviceList.add(rankingsView2);
		
		RankingsViewPagerAdapter rankingsViewPagerAdapter = new RankingsViewPagerAdapter(this,userDeviceList);
		viewpager.setAdapter(rankingsViewPagerAdapter);
		viewpager.setOnPageChangeListener(onPageChangeListener);
		
	    IntentFilter intentFilter = new IntentFilter(RANKINGSVIEW_FINISH);
	    // Paired with unregisterReceiver in onDestroy; the receiver stays active while the
	    // activity is paused.
	    registerReceiver(mBroadcastReceiver,intentFilter);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(RankingsActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(RankingsActivity.this);

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);

	}
	
	/**
	 * 
	 * @Title: onClick 
	 * @Description: 监听事件
	 *
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_title:
			// if1or2 is kept in step with the visible page by onPageSelected, so back() goes to
			// the list on screen.
			if(if1or2){
				rankingsView1.back();
			}else{
				rankingsView2.back();
			}
			break;
		case R.id.btn_radio1:
			// setCurrentItem fires onPageSelected when the page actually changes, and that
			// callback does the button restyling.
			viewpager.setCurrentItem(0);
			KCIFLAG = "0";
			break;
		case R.id.btn_radio2:
			viewpager.setCurrentItem(1);
			KCIFLAG = "1";
			break;
		default:
			break;
		}
	}
	
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored; receiving the action alone closes the screen.
			finish();
		}
	};
	
	/**
	 * 页面改变监听器
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {	
			// Any index other than 0 is treated as the KCI page, since there are only two pages.
			if(arg0 == 0){
				
				AVAnalytics.onEvent(RankingsActivity.this, "综合排行榜");
				
				btn_bottom_line1.setTextColor(getResources().getColor(R.color.white_bg));
				btn_bottom_line1.setBackgroundResource(R.color.deeps_blue);
				
				btn_bottom_line2.setTextColor(getResources().getColor(R.color.deeps_blue));
				btn_bottom_line2.setBackgroundResource(R.color.white_bg);
				
				if1or2 = true;
				KCIFLAG = "0";
				
			}else{
				AVAnalytics.onEvent(RankingsActivity.this, "kci排行榜");
				
				btn_bottom_line1.setTextColor(getResources().getColor(R.color.deeps_blue));
				btn_bottom_line1.setBackgroundResource(R.color.white_bg);
				
				btn_bottom_line2.setTextColor(getResources().getColor(R.color.white_bg));
				btn_bottom_line2.setBackgroundResource(R.color.deeps_blue);
				
				if1or2 = false;
				KCIFLAG = "1";
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
}
