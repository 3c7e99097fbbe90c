/*
 * Shows a swipeable pager of pending shared-device entries passed in as an intent extra, one page
 * per model, with two image buttons that step back and forward. The field i holds the current page
 * index. Both the page-change listener and the buttons update it. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, removes the entry whose tcuid matches the broadcast.
 * It then rebuilds the pages and returns to the first one, or finishes the activity when no
 * entries remain.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomToIdentifiedShareDeviceView;
import com.dalvetia.dalvetia.model.IdentifiedShareDeviceListModel;
import com.dalvetia.dalvetia.ui.setting.adapter.CustomToIdentifiedShareDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的待认证共享信息页面
 *
 */
public class CustomToIdentifiedShareDeviceActivity extends Activity implements
        View.OnClickListener {

    /**
     * Models passed in by the caller. The receiver removes entries from this list, and the forward
     * button reads its size as its upper bound.
     */
    private List<IdentifiedShareDeviceListModel> iListModels;
    private CustomToIdentifiedShareDeviceView customToIdentifiedShareDeviceView;
    private CustomToIdentifiedShareDeviceAdapter adapter;
    /**
     * One page view per model, in the same order as iListModels; this list is what the adapter is
     * given.
     */
    private List<CustomToIdentifiedShareDeviceView> userDeviceList = new ArrayList<CustomToIdentifiedShareDeviceView>();
    private ViewPager viewpager;
    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * Index of the visible page; it starts at 0, matching the pager's initial item.
     */
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.to_identified_shared_device);
        // The caller must supply this key as a serializable list, because the loop below reads its
        // size directly.
        iListModels = (List<IdentifiedShareDeviceListModel>) getIntent()
                .getExtras().getSerializable("toIdentifiedShareDeviceModer");
        // 显示推送的分享设备
        viewpager = (ViewPager) findViewById(R.id.vPager);
        // Builds one page view per model; an empty list gives an adapter with no pages.
        for (int i = 0; i < iListModels.size(); i++) {
            customToIdentifiedShareDeviceView = new CustomToIdentifiedShareDeviceView(
                    this, iListModels.get(i));
            userDeviceList.add(customToIdentifiedShareDeviceView);
        }
        adapter = new CustomToIdentifiedShareDeviceAdapter(this, userDeviceList);
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(onPageChangeListener);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setOnClickListener(this);
        
        // The action must match the one the sender broadcasts; this registration is paired with
        // the unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("user.processing.is.sharedDevice");
        registerReceiver(processingIsSharedDeviceChangeBroadcastReceiver, intentFilter);
        

    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // 滑动翻页时同步当前页索引
            i = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:
                // Lower bound for the back button: on page 2, i becomes 1 and the pager moves
                // there; at page 0 only a toast is shown.
                if (i > 0) {
                    i--;
                    viewpager.setCurrentItem(i);
                } else {
                    ToastUtil.toast(this, "已经是第一页了");
                }
                break;
            
            case R.id.imageView2:
                // Upper bound is the last model index: with 3 models, i can go up to 2, and
                // pressing forward at 2 only shows a toast.
                if (i < iListModels.size() - 1) {
                    i++;
                    viewpager.setCurrentItem(i);
                } else {
                    ToastUtil.toast(this, "已经是最后一页了");
                }
                break;
        }

	}
    @Override
    public void onPause() {
        super.onPause();
        // Same label as in onResume, so the analytics start and end calls pair up for this page.
        AVAnalytics.onFragmentEnd("首页接收设备分享信息页");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("首页接收设备分享信息页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(processingIsSharedDeviceChangeBroadcastReceiver);
    }

    
    /**
     * 处理删除分享页面
     */
    private BroadcastReceiver processingIsSharedDeviceChangeBroadcastReceiver = new BroadcastReceiver() {
        // Looks for the model whose tcuid equals the broadcast's "tcuid" extra and removes it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String tcuid = intent.getStringExtra("tcuid");
            for (int i = 0; i < iListModels.size(); i++){
            	if(tcuid.equals(iListModels.get(i).getTcuid())){
            		//删除已处理的分享页面
            		iListModels.remove(i);
                    // If entries remain, every page view is rebuilt from the shortened list. The
                    // adapter is then set again, and the pager jumps to page 0.
                    if (iListModels.size() > 0) {
            	    	// This is the same list object as iListModels, not a copy.
            	    	List<IdentifiedShareDeviceListModel> iListModels2 = iListModels;
                        userDeviceList.clear();
                        for (int j = 0; j < iListModels2.size(); j++) {
                        	customToIdentifiedShareDeviceView = new CustomToIdentifiedShareDeviceView(CustomToIdentifiedShareDeviceActivity.this, iListModels2.get(j));
                            userDeviceList.add(customToIdentifiedShareDeviceView);
                        }
                        adapter.setData(userDeviceList);
                        adapter.notifyDataSetChanged();
                        viewpager.setAdapter(adapter);
                        viewpager.setCurrentItem(0);
                    }else{
                    	// Closes the screen once the last pending entry has been removed.
                    	finish();
                    }
            	}
            }
        }
    };

}
