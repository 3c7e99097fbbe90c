/*
 * Builds a personal-center screen with two switchable panels. The first is a horizontal strip of
 * tabs over a ViewPager. Each page is the window decor of an activity embedded through a
 * LocalActivityManager: one fixed page, plus one page per topic category, loaded first from the
 * local cache and rebuilt when the network category list arrives. The second panel is a four-item
 * menu with counts; it swaps TopicFragment instances in a frame and tracks the shown one in
 * lastFragment and lastSelectedMenuItem. Two broadcast receivers adjust the counts and recreate
 * the fragments based on static flags in other classes. Lifecycle calls are forwarded to the
 * embedded activities.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.MyImageUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomViewPager;
import com.dalvetia.dalvetia.db.TopicClassifyManager;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.model.PersonalInfo;
import com.dalvetia.dalvetia.model.TopicClassify;
import com.dalvetia.dalvetia.model.UserInfoModel;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicDetailAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.UserTopicDetailAdapter;
import com.dalvetia.dalvetia.ui.topic.fragment.OnTabActivityResultListener;
import com.dalvetia.dalvetia.ui.topic.fragment.TopicFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click handler for every clickable view, and as the HttpListener for the topic
 * category request started in onCreate.
 */
public class PersonalCenterActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,HttpListener {
	
	private static final String TAG = "ScrollMenu---->";
	
	/**
	 * Broadcast action handled by mBroadcastReceiver, whose flags come from UserTopicDetailAdapter
	 * and UserTopicDetailActivity.
	 */
	public static final String PERSONALCENTER_NAME = "个人中心操作发送的广播";
   
	/**
	 * Broadcast action handled by mBroadcastReceivers, whose flags come from TopicDetailAdapter
	 * and TopicDetailActivity.
	 */
	public static final String PERSONALCENTER_NAMES = "话题操作改页签发送的广播";
	
    static final String PARENT_NON_CONFIG_INSTANCE_KEY = "android:parent_non_config_instance";
    
    /**
     * Key under which onSaveInstanceState stores the embedded activities' saved state; onCreate
     * reads it back under the same key.
     */
    private static final String STATES_KEY = "android:states";
    
    ImageView btn_return;
	EditText et;
    LinearLayout myLayout;
    ImageView iv_publish;
    ImageView image;
    /**
     * Tab currently highlighted in the strip. BuildAllTab sets it to the "all" tab, and both
     * tab-highlight helpers move it.
     */
    private TextView curTxt;
    private HorizontalScrollView horiScroll;
    private CustomViewPager vPager_Sc;
    /**
     * Pages backing MyPagerViewAdapter. Index 0 is the CompleteActivity page, and index k is the
     * MainActivity2 page of category k-1.
     */
    private ArrayList<View> pageViews;
    TextView text1;    
    private MyPagerViewAdapter myPagerViewAdapter;
    private TopicFragment topicFragment=null;
    private TopicFragment attentionFragment=null;
    private TopicFragment commentFragment=null;
    private TopicFragment praiseFragment=null;
    /**
     * Fragment currently visible in xlistview_container_frame. Each menu switch hides it before
     * showing or adding the next one. It is first set when panel two is opened for the first time.
     */
    private TopicFragment lastFragment=null;

    TextView tab_title1,tab_title2;
    
	/**
	 * Static handle to the latest created instance, assigned in onCreate.
	 */
	public static PersonalCenterActivity instance = null;
	
    RelativeLayout ll_personal1,ll_personal2,keyboardLayout1,keyboardLayout2;
    private TopicClassifyManager topicClassifyManager;
    
    TopicClassify topicClassify;
    String typeid;
    
    /**个人中心用户相关操作*/
	private	RelativeLayout my_topic_container;
	private TextView my_topic_label;
	private TextView my_topic_count;
	private	RelativeLayout my_attention_container;
	private TextView my_attention_label;
	private TextView my_attention_count;
	private	RelativeLayout my_comment_container;
	private TextView my_comment_label;
	private TextView my_comment_count;
	private	RelativeLayout my_praise_container;
	private TextView my_praise_label;
	private TextView my_praise_count;
	/**个人中心区域拿到用户头像、用户昵称设置*/
	private ImageView user_head_icon;
	private ImageView sex;
	private TextView user_badge;
	private TextView user_name;
	/**
	 * Filled from the login user info in getUserInfo: the avatar address here and the nickname
	 * below.
	 */
	static public String logo;
	static public String name;
	/**容器*/
	private FrameLayout xlistview_container_frame;
	
	/**
	 * Address of the topic category list request sent in onCreate; onLoadFinish handles the
	 * response.
	 */
	String url="http://api.example/v2.0/Conversation/Typelist";
	private UserInfoManager userInfoManager;
	
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private UserInfoManager.IGetLoginUserInfoCallBack getLoginUserInfoCallBack;
	private UserInfoManager.IGetPersonalInfoCallBack getUserInfoCallBack;
	
	/**
	 * Guard flags so each receiver is registered at most once, and onDestroy unregisters only
	 * those that were registered.
	 */
	private boolean hasRegisterBoradcast = false;
	private boolean hasRegisterBoradcasts = false;
	
	private boolean isTopic = true;
	
	/**
	 * Count/label pair of the selected menu item; it starts on the topic item. Clicks compare its
	 * label by reference, so selecting the current item does nothing.
	 */
	private MyMenuItem lastSelectedMenuItem = null;
	
	protected LocalActivityManager mLocalActivityManager;

	/**
	 * True until panel two is first opened, so the topic fragment is added to the frame only once.
	 */
	boolean isFirst=true;
    
	/**
	 * The manager is bound to this activity; singleActivityMode is passed straight through to
	 * LocalActivityManager.
	 */
	public PersonalCenterActivity(boolean singleActivityMode) {
        mLocalActivityManager = new LocalActivityManager(this, singleActivityMode);
    }
	
    /**
     * No-argument constructor, used when the activity is instantiated by the system; it delegates
     * with single-activity mode on.
     */
    public PersonalCenterActivity() {
        this(true);
    } 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh launch there is no saved bundle, so the embedded activities start with a null
		// state.
		Bundle state = savedInstanceState != null ? savedInstanceState
                .getBundle(STATES_KEY) : null;
        // Must run before BuildAllTab and BuildOtherTabs start embedded activities, because
        // LocalActivityManager refuses to add activities until its container has been created.
        mLocalActivityManager.dispatchCreate(state);
		setContentView(R.layout.personal_center);
		myLayout = (LinearLayout) findViewById(R.id.my_layout);
    	
        btn_return= (ImageView) findViewById(R.id.btn_return);
        
        btn_return.setOnClickListener(this);
        
        iv_publish= (ImageView) findViewById(R.id.iv_publish);
        iv_publish.setOnClickListener(this);
        
        et=(EditText) findViewById(R.id.et_topic);
        
        et.setOnClickListener(this);
		
    	tab_title1= (TextView) findViewById(R.id.tab_title1);
    	tab_title2= (TextView) findViewById(R.id.tab_title2);
    	
        ll_personal1= (RelativeLayout) findViewById(R.id.ll_personal1);
        ll_personal2= (RelativeLayout) findViewById(R.id.ll_personal2);
        
        ll_personal1.setOnClickListener(this);
        ll_personal2.setOnClickListener(this);
        
        keyboardLayout1= (RelativeLayout) findViewById(R.id.keyboardLayout1);
        keyboardLayout2= (RelativeLayout) findViewById(R.id.keyboardLayout2);
		
        //初始化，用来装载HorizontalScrollView滚动视图
        horiScroll = (HorizontalScrollView) findViewById(R.id.horiScroll);
        //初始化，用来装载Viewpager 页面视图，用来显示
        vPager_Sc = (CustomViewPager) findViewById(R.id.vPager_Sc);
        //初始化PagerViewAdapter，用来给vPager_Sc 定义的具体视图
        myPagerViewAdapter = new MyPagerViewAdapter();
        //初始化页面视图集合
        pageViews = new ArrayList<View>();
        //建立“全部”页签
        BuildAllTab();
        //用本地缓存的话题分类建立其他页签
        topicClassifyManager = new TopicClassifyManager(this); 
        // Tabs are built at once from the cached categories. The request below rebuilds them in
        // onLoadFinish when the server list arrives. BuildAllTab has to come first, since
        // BuildOtherTabs keeps child 0 and page 0 and relies on the adapter being set.
        List<TopicClassify> topicClassifys = topicClassifyManager.getAll();
    	BuildOtherTabs(topicClassifys);
		HttpTask httpTask = new HttpTask(getApplicationContext(), this);
		httpTask.execute(new HttpParam(url, false));
		
	    instance=this;  
		
        user_head_icon = (ImageView)findViewById(R.id.user_head_icon);
        user_name = (TextView)findViewById(R.id.user_name);
        sex = (ImageView)findViewById(R.id.sex);
        my_topic_container = (RelativeLayout)findViewById(R.id.my_topic_container);
        my_topic_container.setOnClickListener(this);
        my_topic_count = (TextView)findViewById(R.id.my_topic_count);
        my_topic_label = (TextView)findViewById(R.id.my_topic_label);
        
        my_attention_container = (RelativeLayout)findViewById(R.id.my_attention_container);
        my_attention_container.setOnClickListener(this);
        my_attention_count = (TextView)findViewById(R.id.my_attention_count);
        my_attention_label = (TextView)findViewById(R.id.my_attention_label);
        
        my_comment_container = (RelativeLayout)findViewById(R.id.my_comment_container);
        my_comment_container.setOnClickListener(this);
        my_comment_count = (TextView)findViewById(R.id.my_comment_count);
        my_comment_label = (TextView)findViewById(R.id.my_comment_label);
        
        my_praise_container = (RelativeLayout)findViewById(R.id.my_praise_container);
        my_praise_container.setOnClickListener(this);
        my_praise_count = (TextView)findViewById(R.id.my_praise_count);
        my_praise_label = (TextView)findViewById(R.id.my_praise_label);
        
        xlistview_container_frame = (FrameLayout)findViewById(R.id.xlistview_container_frame);
		
		// Matches the topic menu item, whose text colors start out selected.
		lastSelectedMenuItem = new MyMenuItem(my_topic_count, my_topic_label);
		
	    imageLoader = ImageLoader.getInstance();
	    
	    // Both receivers are registered here and unregistered in onDestroy.
	    registerBoradcastReceiver();
	    registerBoradcastReceivers();

		// Created before the two calls below because both of them go through it.
		userInfoManager = new UserInfoManager(this);
        
		getUserInfo();
		
		getUserCount();   
	}
	
	/**
	 * Asks UserInfoManager for the logged-in user and fills the header. A sex value of "1" shows
	 * the nan drawable and any other value shows nv_a. The name and logo are also kept in the
	 * static fields. A null user changes nothing, and a failure shows the error message as a
	 * toast.
	 */
	public void getUserInfo(){
		getLoginUserInfoCallBack = new UserInfoManager.IGetLoginUserInfoCallBack() {
			
			@Override
			public void onGetDataSuccess(final UserInfoModel loginUserInfo) {
				if(loginUserInfo != null){
					user_name.setText(loginUserInfo.getNickname());
					name=loginUserInfo.getNickname();
					if(loginUserInfo.getSex().equals("1")){
						sex.setBackgroundResource(R.drawable.nan);
					}else {
						sex.setBackgroundResource(R.drawable.nv_a);
					}
					logo=loginUserInfo.getLogo();
					if(!StringUtil.isEmpty(loginUserInfo.getLogo())){
						String imageUri = loginUserInfo.getLogo();
						// When the avatar finishes loading, it is shown as a circular bitmap and
						// the original bitmap is also written to the temporary head-icon path.
						imageLoader.loadImage(imageUri, new SimpleImageLoadingListener(){
			                
							@Override
			                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                    	user_head_icon.setImageBitmap(MyImageUtil.getCircleMarkedBitmap(loadedImage));
		                    	MyImageUtil.saveBitmapToFile(loadedImage, Constant.USER_HEAD_ICON_TEMP_PATH);
		                    	System.gc();
			                }
			            });
					}
				}
			}

			@Override
			public void onGetDataFailed(String errMsg) {
				ToastUtil.toast(PersonalCenterActivity.this, errMsg);
			}
		};
		userInfoManager.getLoginUserInfo(getLoginUserInfoCallBack);
	}
	
	/**
	 * Fetches the four menu counts, mapping N1 through N4 to topic, attention, comment and praise
	 * in that order. Failures are ignored, so the old counts stay. Both receivers call this again
	 * for a full refresh.
	 */
	public void getUserCount(){
		getUserInfoCallBack = new UserInfoManager.IGetPersonalInfoCallBack() {
			@Override
			public void onGetDataSuccess(PersonalInfo userInfo) {
				if(userInfo != null){
					my_topic_count.setText(String.valueOf(userInfo.getN1()));
					my_attention_count.setText(String.valueOf(userInfo.getN2()));
					my_comment_count.setText(String.valueOf(userInfo.getN3()));
					my_praise_count.setText(String.valueOf(userInfo.getN4()));
				}
			}
			@Override
			public void onGetDataFailed(String errMsg) {
			}
		};
		userInfoManager.getPersonalInfo(getUserInfoCallBack);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to AVAnalytics, then lets the embedded current activity resume too.
        AVAnalytics.onResume(this);
        mLocalActivityManager.dispatchResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The nested state is stored only when the manager returns one.
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        // Passes isFinishing() so the manager knows whether the embedded activities are pausing
        // for good.
        mLocalActivityManager.dispatchPause(isFinishing());
    }


    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws on a receiver that was never registered, so each call is
        // guarded by its flag.
        if(hasRegisterBoradcast)
        	unregisterReceiver(mBroadcastReceiver);
        if(hasRegisterBoradcasts)
        	unregisterReceiver(mBroadcastReceivers);
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }
    
    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }
    
    public final LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }
    
 /**
  * Forwards the result to the embedded current activity when it implements
  * OnTabActivityResultListener, and runs the superclass handler only in that case.
  */
 @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    /**
     * 个人页签的效果
     * @param endTxt
     */
    private void imgTransMod(TextView endTxt){
        curTxt.setBackgroundResource(R.drawable.ht_bg4);//先选中
        endTxt.setBackgroundResource(R.drawable.ht_bg2);//后选中
        if(curTxt.getText().equals("全部")){
            curTxt.setBackgroundResource(R.drawable.ht_bg4_1);//先选中
        }
        curTxt=endTxt;
    }
    /**
     * 个人页签的效果（全部）
     * @param endTxt
     */
    private void imgTransModAll(TextView endTxt){
        curTxt.setBackgroundResource(R.drawable.ht_bg4);//先选中
        endTxt.setBackgroundResource(R.drawable.ht_bg2_1);//后选中
        curTxt=endTxt;     
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			this.finish();
			break;
			
		// Shows panel one and hides panel two, swapping the two header backgrounds.
		case R.id.ll_personal1:
			ll_personal1.setBackgroundResource(R.drawable.grzx_bg1);
			ll_personal2.setBackgroundResource(R.drawable.grzx_bg);
			keyboardLayout1.setVisibility(
	        		View.VISIBLE);
	        keyboardLayout2.setVisibility(
	        		View.GONE);
			break;
			
		case R.id.ll_personal2:
			ll_personal1.setBackgroundResource(R.drawable.grzx_bg);
			ll_personal2.setBackgroundResource(R.drawable.grzx_bg1);
			keyboardLayout1.setVisibility(
	        		View.GONE);
	        keyboardLayout2.setVisibility(
	        		View.VISIBLE);
	        // Only the first opening adds the topic fragment (type 1) and records it as
	        // lastFragment. Later openings just reveal the frame as it was left.
	        if(isFirst){
	            topicFragment = TopicFragment.newInstance(1);
		        getSupportFragmentManager().beginTransaction()
				.add(R.id.xlistview_container_frame,
						topicFragment, "topicFragment")
				.commit();
		        lastFragment=topicFragment;
		        isFirst=false;
	        }
			break;
			
		case R.id.iv_publish:
			Intent in=new Intent(PersonalCenterActivity.this,IssueActivity.class);
			startActivity(in);
			break;
			
		case R.id.et_topic:
			Intent in1=new Intent(PersonalCenterActivity.this,SearchActivity.class);
			startActivity(in1);
			// The search screen slides in with a custom transition, and this activity finishes, so
			// the search screen replaces it on the back stack.
			overridePendingTransition(R.drawable.in_from_down, R.drawable.out_to_up);
			PersonalCenterActivity.this.finish();
			break;
		
		case R.id.my_topic_container:
			// Switching is skipped when this item's label is already the selected one. Otherwise
			// the item's text is colored as selected and the previous pair is uncolored. The topic
			// container takes ht_bg6 and the other three take ht_bg3_1. Then the selected pair is
			// retargeted in place.
			if(lastSelectedMenuItem.getTv_label()!=my_topic_label){
				my_topic_count.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_topic_label.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_topic_container.setBackgroundResource(R.drawable.ht_bg6);
				lastSelectedMenuItem.getTv_count().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				lastSelectedMenuItem.getTv_label().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				my_attention_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_comment_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_praise_container.setBackgroundResource(R.drawable.ht_bg3_1);
				lastSelectedMenuItem.setTv_count(my_topic_count);
				lastSelectedMenuItem.setTv_label(my_topic_label);
				// The fragment is created lazily, or again after a receiver replaced it. The
				// static topicType is set before it is shown.
				if(topicFragment==null)
					topicFragment = TopicFragment.newInstance(1);
				TopicFragment.topicType=1;
				// Hides whatever is showing. An already-added fragment gets onResume called
				// directly before being shown, while a new one is added to the frame and runs its
				// normal lifecycle.
				getSupportFragmentManager().beginTransaction().hide(lastFragment).commit();
				if (topicFragment.isAdded()) {  
					topicFragment.onResume();
					getSupportFragmentManager().beginTransaction().show(topicFragment).commit();// 隐藏当前的fragment，显示下一个  
				} else {  
					getSupportFragmentManager().beginTransaction().add(R.id.xlistview_container_frame, topicFragment,"topicFragment").commit();  
				}
				lastFragment=topicFragment;
			}	
			break;

		case R.id.my_attention_container:
			if(lastSelectedMenuItem.getTv_label()!=my_attention_label){
				my_attention_count.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_attention_label.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				// Non-topic items use ht_bg6_1 when selected. An unselected topic container uses
				// ht_bg3, and the others use ht_bg3_1.
				my_attention_container.setBackgroundResource(R.drawable.ht_bg6_1);
				lastSelectedMenuItem.getTv_count().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				lastSelectedMenuItem.getTv_label().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				my_topic_container.setBackgroundResource(R.drawable.ht_bg3);
				my_comment_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_praise_container.setBackgroundResource(R.drawable.ht_bg3_1);
				lastSelectedMenuItem.setTv_count(my_attention_count);
				lastSelectedMenuItem.setTv_label(my_attention_label);
				if(attentionFragment==null)
					attentionFragment = TopicFragment.newInstance(2);
				// Same hide-then-show-or-add sequence as the topic item, for type 2.
				TopicFragment.topicType=2;
				getSupportFragmentManager().beginTransaction().hide(lastFragment).commit();
				if (attentionFragment.isAdded()) {  
					attentionFragment.onResume();
					getSupportFragmentManager().beginTransaction().show(attentionFragment).commit();// 隐藏当前的fragment，显示下一个  
				} else {  
					getSupportFragmentManager().beginTransaction().add(R.id.xlistview_container_frame, attentionFragment,"attentionFragment").commit();  
				}
				lastFragment=attentionFragment;
			}
			
			break;

		case R.id.my_comment_container:
			if(lastSelectedMenuItem.getTv_label()!=my_comment_label){
				my_comment_count.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_comment_label.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_comment_container.setBackgroundResource(R.drawable.ht_bg6_1);
				lastSelectedMenuItem.getTv_count().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				lastSelectedMenuItem.getTv_label().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				my_attention_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_topic_container.setBackgroundResource(R.drawable.ht_bg3);
				my_praise_container.setBackgroundResource(R.drawable.ht_bg3_1);
				lastSelectedMenuItem.setTv_count(my_comment_count);
				lastSelectedMenuItem.setTv_label(my_comment_label);
				if(commentFragment==null)
					commentFragment = TopicFragment.newInstance(3);
				// Same sequence for type 3.
				TopicFragment.topicType=3;
				getSupportFragmentManager().beginTransaction().hide(lastFragment).commit();
				if (commentFragment.isAdded()) {  
					commentFragment.onResume();
					getSupportFragmentManager().beginTransaction().show(commentFragment).commit();// 隐藏当前的fragment，显示下一个  
				} else {  
					getSupportFragmentManager().beginTransaction().add(R.id.xlistview_container_frame, commentFragment,"commentFragment").commit();  
				}
				lastFragment=commentFragment;
			}	
			break;

		case R.id.my_praise_container:
			if(lastSelectedMenuItem.getTv_label()!=my_praise_label){
				my_praise_count.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_praise_label.setTextColor(getResources().getColor(R.color.xuanzhong_text));
				my_praise_container.setBackgroundResource(R.drawable.ht_bg6_1);
				lastSelectedMenuItem.getTv_count().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				lastSelectedMenuItem.getTv_label().setTextColor(getResources().getColor(R.color.unxuanzhong_text));
				my_attention_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_comment_container.setBackgroundResource(R.drawable.ht_bg3_1);
				my_topic_container.setBackgroundResource(R.drawable.ht_bg3);
				lastSelectedMenuItem.setTv_count(my_praise_count);
				lastSelectedMenuItem.setTv_label(my_praise_label);
				if(praiseFragment==null)
					praiseFragment = TopicFragment.newInstance(4);
				// Same sequence for type 4.
				TopicFragment.topicType=4;
				getSupportFragmentManager().beginTransaction().hide(lastFragment).commit();
				if (praiseFragment.isAdded()) {  
					praiseFragment.onResume();
					getSupportFragmentManager().beginTransaction().show(praiseFragment).commit();// 隐藏当前的fragment，显示下一个  
				} else {  
					getSupportFragmentManager().beginTransaction().add(R.id.xlistview_container_frame, praiseFragment,"praiseFragment").commit();  
				}
				lastFragment=praiseFragment;
			}	
			break;

		default:
			break;
		}

	}

	/**
	 * No page-change handling happens here. Paging happens only from tab clicks, which bracket
	 * setCurrentItem between setScanScroll(true) and setScanScroll(false).
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Parses the response as a JSON array of TopicClassify, rebuilds the category tabs, and stores
	 * the list in the local database for the next onCreate. Any exception while parsing or storing
	 * shows a generic error toast. Null or empty data leaves the cached tabs in place.
	 */
	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		System.out.println(result.getData()+"=====");
		if(result!=null && !StringUtil.isEmpty(result.getData())){
			try {
				List<TopicClassify> list=JSON.parseArray(result.getData(),
						TopicClassify.class);
				if(list!=null){
			    	BuildOtherTabs(list);
				}
				topicClassifyManager.insert(list);
				
			} catch (Exception e) {
				ToastUtil.toastError(getApplicationContext());
			}
		}
		
	}
    /**
     * Serves the views in pageViews directly, so every page is compared by object identity.
     */
    class MyPagerViewAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * The default PagerAdapter result keeps every existing page where it is after
         * notifyDataSetChanged, so only the page count is refreshed.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((CustomViewPager)arg0).removeView(pageViews.get(arg1));
        }

        /**
         * A View can have only one parent, and addView throws if it already has one. A page view
         * still attached elsewhere is therefore detached first, then inserted at index 0.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1)
        {
            if (pageViews.get(arg1).getParent() == null)
            {
                ((CustomViewPager)arg0).addView(pageViews.get(arg1),0);
            } else
            {  
                ((ViewGroup)pageViews.get(arg1).getParent())
                        .removeView(pageViews.get(arg1));
                ((CustomViewPager)arg0).addView(pageViews.get(arg1),0);
            }
            
            return pageViews.get(arg1);
        }
    };

    /**
     * Click handler for a category tab. Here i is the pager index, so the tab for category k
     * carries k+1.
     */
    class MyOnClickListener implements View.OnClickListener
    {
        /**
         * Flips to true on the first click, so only that click reaches getFavorites(true).
         */
        boolean isadd=false;
        private int i = 0;
        MyOnClickListener(int i) 
        {
            this.i = i;
        }

        @Override
        public void onClick(View v)
        {   
        	if(!isadd){
        	   // Page i (after All) is the embedded activity started as "activity"+(i-1).
        	   Context context=getLocalActivityManager().getActivity("activity"+(i-1));
           	   if(context instanceof MainActivity2){
                    MainActivity2 activity = (MainActivity2) context;
                    activity.getFavorites( true);
                 }
        	}
        		isadd=true;
        		// The tab is highlighted and the pager jumps to page i without animation, with
        		// setScanScroll wrapped around the jump.
        		imgTransMod((TextView)v);
                vPager_Sc.setScanScroll(true);
                vPager_Sc.setCurrentItem(i,false);
                vPager_Sc.setScanScroll(false);
        }
    };
    //重建其他页签
    public void BuildOtherTabs(List<TopicClassify> list){
    	if(list!=null){
    		if(list.size()>0){
        		int count= myLayout.getChildCount();
				for(int i=count-1;i>0;i--){
					myLayout.removeViewAt(i);
					if(pageViews.size()>i){
						pageViews.remove(i);
					}
				}
        	}

    	    // Each category k starts MainActivity2 under the id "activity"+k with its typeid as an
    	    // extra. The decor view becomes page k+1, and a new TextView tab is added that opens
    	    // that page.
    	    int count =list.size();	   
    		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
		                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
		                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	    for(int i=0;i<count;i++)
            {
    	    	TopicClassify topicClassify=list.get(i);
    	    	typeid=topicClassify.getTypeid();
        		title = topicClassify.getTitle();
                Intent intent = new Intent();
                intent.setClass(PersonalCenterActivity.this, MainActivity2.class);
        		intent.putExtra("typeid", typeid);
        			view02 = getLocalActivityManager()
                            .startActivity("activity" + i,intent)
                            .getDecorView();  
        			pageViews.add(view02);
                TextView text = new TextView(this);
                text.setBackgroundResource(R.drawable.ht_bg4);
                text.setTextSize(16);
                text.setTextColor(getResources().getColor(R.color.xuanzhong_text));
                text.setText(title);
                text.setGravity(Gravity.CENTER);
                myLayout.addView(text);            
                // One LayoutParams object is shared by every tab; the negative left margin makes
                // neighbouring tabs overlap by 5 pixels.
                p2.leftMargin=-5;
                text.setLayoutParams(p2); 
                text.setOnClickListener(new MyOnClickListener(i+1));                
            }
    	    // Tells the pager that pageViews changed size.
    	    myPagerViewAdapter.notifyDataSetChanged();

		}
    }
	//建立全部页签
	public void BuildAllTab(){
        //初始化综合视图集合，添加子页面视图
        View view01 = getLocalActivityManager()
                        .startActivity("activity02",new Intent(this, CompleteActivity.class))
                        .getDecorView();
        pageViews.add(view01);
        //生成动态视图
        text1 = new TextView(this);
        text1.setBackgroundResource(R.drawable.ht_bg2_1);
        text1.setTextSize(16);
        text1.setTextColor(getResources().getColor(R.color.xuanzhong_text));
        text1.setText(R.string.testString75);
        text1.setGravity(Gravity.CENTER);
        myLayout.addView(text1);
        curTxt=text1;
        //点击监听
        text1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to page 0 using the same setScanScroll bracket as the category tabs.
                imgTransModAll(text1);
                vPager_Sc.setScanScroll(true);   
                vPager_Sc.setCurrentItem(0,false);
                vPager_Sc.setScanScroll(false);
            }
        });
        vPager_Sc.setAdapter(myPagerViewAdapter);
	}
	
	
	/**
	 * Scratch fields overwritten for each category in BuildOtherTabs.
	 */
	String title;
	
	View view02;
	
	/**
	 * Mutable pair of the selected menu item's count and label views. onClick retargets its two
	 * fields instead of creating a new pair.
	 */
	class MyMenuItem{
		private TextView tv_count;
		private TextView tv_label;
		public MyMenuItem(TextView tv_count, TextView tv_label){
			this.tv_count=tv_count;
			this.tv_label=tv_label;
		}
		public TextView getTv_count() {
			return tv_count;
		}
		public void setTv_count(TextView tv_count) {
			this.tv_count = tv_count;
		}
		public TextView getTv_label() {
			return tv_label;
		}
		public void setTv_label(TextView tv_label) {
			this.tv_label = tv_label;
		}
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {}

	@Override
	public void noNet(HttpTask task) {}

	@Override
	public void noData(HttpTask task, HttpResult result) {}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		System.out.println("onLoadFailed话题类型请求失败");
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its address is displayed. The static
	 * synchronized list records addresses across all instances, so later displays of the same
	 * image appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
	/**
	 * Listens for PERSONALCENTER_NAME only, and sets the flag checked in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		if (hasRegisterBoradcast == false) {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(PERSONALCENTER_NAME);
			registerReceiver(mBroadcastReceiver, myIntentFilter);
			hasRegisterBoradcast = true;
		}
	}
	
	/**
	 * Same pattern for PERSONALCENTER_NAMES.
	 */
	public void registerBoradcastReceivers() {
		if (hasRegisterBoradcasts == false) {
			IntentFilter myIntentFilters = new IntentFilter();
			myIntentFilters.addAction(PERSONALCENTER_NAMES);
			registerReceiver(mBroadcastReceivers, myIntentFilters);
			hasRegisterBoradcasts = true;
		}
	}
	
//更新个人中心列表数量
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These counts are read once, before the checks, so every adjustment starts from these
			// texts.
			String praiseCount = (String) my_praise_count.getText();
			String commentCount = (String) my_comment_count.getText();
			String attentionCount = (String) my_attention_count.getText();
			if (action.equals(PERSONALCENTER_NAME)) {
				if (UserTopicDetailAdapter.zz == true) {
					int count = Integer.valueOf(praiseCount) - 1;
					my_praise_count.setText(String.valueOf(count));
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					UserTopicDetailAdapter.zz = false;
				}
				if (UserTopicDetailAdapter.zzz == true) {
					int count = Integer.valueOf(praiseCount) + 1;
					my_praise_count.setText(String.valueOf(count));
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					UserTopicDetailAdapter.zzz = false;
				}
				if (UserTopicDetailAdapter.gg == true) {
					int count = Integer.valueOf(attentionCount) - 1;
					my_attention_count.setText(String.valueOf(count));
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					UserTopicDetailAdapter.gg = false;
				}
				if (UserTopicDetailAdapter.ggg == true) {
					int count = Integer.valueOf(attentionCount) + 1;
					my_attention_count.setText(String.valueOf(count));
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					UserTopicDetailAdapter.ggg = false;
				}
			
				// This flag triggers a full refetch of all four counts instead of a one-step
				// change.
				if(UserTopicDetailActivity.pp == true){
				    getUserCount();
				    topicFragment = TopicFragment.newInstance(1);
			        attentionFragment = TopicFragment.newInstance(2);
				    commentFragment = TopicFragment.newInstance(3);
				    praiseFragment = TopicFragment.newInstance(4);
				    UserTopicDetailActivity.pp = false;
				}
		      
		        
			}
		}
	};
	
	/**
	 * Same handling for the flags on TopicDetailAdapter and TopicDetailActivity, checked in the
	 * order zz, zzz, ggg, gg, then pp.
	 */
	private BroadcastReceiver mBroadcastReceivers = new  BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			String praiseCount = (String) my_praise_count.getText();
			String attentionCount = (String) my_attention_count.getText();
			if(action.equals(PERSONALCENTER_NAMES)){
				if (TopicDetailAdapter.zz == true) {
				    int count = Integer.valueOf(praiseCount) - 1;
				     my_praise_count.setText(String.valueOf(count));
				    topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					TopicDetailAdapter.zz = false;
				}
				if (TopicDetailAdapter.zzz == true) {
				    int count = Integer.valueOf(praiseCount) + 1;
				     my_praise_count.setText(String.valueOf(count));
				    topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					TopicDetailAdapter.zzz = false;
				}
				if (TopicDetailAdapter.ggg == true) {
				    int count = Integer.valueOf(attentionCount) + 1;
				     my_attention_count.setText(String.valueOf(count));
				    topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					TopicDetailAdapter.ggg = false;
				}
				if (TopicDetailAdapter.gg == true) {
					int count = Integer.valueOf(attentionCount) - 1;
					my_attention_count.setText(String.valueOf(count));
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					TopicDetailAdapter.gg = false;
				}
			
				if(TopicDetailActivity.pp==true){
					getUserCount();
					topicFragment = TopicFragment.newInstance(1);
					attentionFragment = TopicFragment.newInstance(2);
					commentFragment = TopicFragment.newInstance(3);
					praiseFragment = TopicFragment.newInstance(4);
					TopicDetailActivity.pp = false;	
				}
				
				
			}
			}};

}
