/*
 * Shows the reminder messages of one sensor and message type: rows cached by RemindDetailManager
 * appear first, then a paged server list fetched by getRemindDetail replaces or extends them. The
 * adapter is chosen by mtype: "5" and "8" get their own adapters, and any other value gets the
 * general one. The mtype, sensorid and title extras must be present, because onCreate and every
 * request parse or concatenate them. A bottom bar offers, depending on mtype,
 * today/yesterday/month queries through SelectDialog and getMessageSearchDetail, or two fixed
 * sub-message requests through getMessageSub. Each such answer is shown as a one-row list, cached,
 * counted in SPData under the title and announced by broadcast.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.DensityUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.HListView;
import com.dalvetia.dalvetia.db.RemindDetailManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.ui.message.adapter.DynamicRemindDetialsAdapter;
import com.dalvetia.dalvetia.ui.message.adapter.RemindDetailAdapter;
import com.dalvetia.dalvetia.ui.message.adapter.RemindDetailSignPicsAdapter;
import com.dalvetia.dalvetia.ui.message.adapter.RemindDetailTipsAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 信息代办
 */
public class RemindDetailActivity extends Activity implements View.OnClickListener,HListView.IXListViewListener{
	private HListView xlv_remind_detail_list;
	/**
	 * Set by getRemindDetail before each request and read by the RemindDetail listener when the
	 * answer arrives. It is passed to the adapter and decides whether the cached rows for this
	 * sensor and mtype are deleted first.
	 */
	private boolean isRefresh = true;
	/**
	 * Holds the cached rows in onCreate, then is overwritten by each parsed server page.
	 */
	List<RemindDetail> messageModelList;
	private RemindDetailAdapter remindDetailAdapter;
	private RemindDetailTipsAdapter remindDetailTipsAdapter;
	private RemindDetailSignPicsAdapter remindDetailSignPicsAdapter;
	private DynamicRemindDetialsAdapter dynamicRemindDetialsAdapter;
	private ImageView btn_return_message;
	
	
	private RemindDetailManager remindDetailManager;
	
	
	private TextView tv_title1;
	private String title;
	/**
	 * Kept as the string from the extras: it is compared with "5", "8" and "9" and parsed to an
	 * int for database calls and URLs.
	 */
	private String mtype;
	private String sensorid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remind_detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extras bundle throws here, and a missing or non-numeric mtype or sensorid
		// throws at the equals and parseInt calls below.
		mtype = bundle.getString("mtype");
		sensorid = bundle.getString("sensorid");
		title =  bundle.getString("title");
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title1.setText(title);
		btn_return_message = (ImageView) findViewById(R.id.btn_return_message);
		btn_return_message.setOnClickListener(this);
		remindDetailManager=new RemindDetailManager(this);
		xlv_remind_detail_list = (HListView) findViewById(R.id.xlv_remind_detail_list);
		xlv_remind_detail_list.setXListViewListener(this);
		xlv_remind_detail_list.setPullLoadEnable(false);
		// The list stays in its refreshing state until one of the RemindDetail listener callbacks
		// calls resetListView.
		xlv_remind_detail_list.startRefresh();
		//判断是不是提示报警消息
		if (mtype.equals("5")) {
			// Cached rows are loaded before the request so the list is not empty while waiting;
			// for example mtype "5" and sensorid "3" give checkAllMtype(3, 5), while the general
			// branch queries by sensor only.
			messageModelList = remindDetailManager.checkAllMtype(Integer.parseInt(sensorid),Integer.parseInt(mtype));
			remindDetailTipsAdapter = new RemindDetailTipsAdapter(this);
			xlv_remind_detail_list.setAdapter(remindDetailTipsAdapter);
			// With an empty cache the adapter gets no data until the server answers.
			if (messageModelList.size()>0) {
				remindDetailTipsAdapter.setDatas(messageModelList, true);
			}
		}else if (mtype.equals("8")) {
			messageModelList = remindDetailManager.checkAllMtype(Integer.parseInt(sensorid),Integer.parseInt(mtype));
			remindDetailSignPicsAdapter=new RemindDetailSignPicsAdapter(this);
			xlv_remind_detail_list.setAdapter(remindDetailSignPicsAdapter);
			if (messageModelList.size()>0) {
				remindDetailSignPicsAdapter.setDatas(messageModelList, true);
			}
		}else{
			messageModelList = remindDetailManager.checkAll(Integer.parseInt(sensorid));
			remindDetailAdapter = new RemindDetailAdapter(this);
			xlv_remind_detail_list.setAdapter(remindDetailAdapter);
			if (messageModelList.size()>0) {
				remindDetailAdapter.setDatas(messageModelList, true);
			}
		}
		//数据查询
		lll = (LinearLayout) findViewById(R.id.lll);
		tv_TodayData  = (TextView) findViewById(R.id.tv_TodayData);
		tv_TodayData.setOnClickListener(this);
		tv_YesterdayData  = (TextView) findViewById(R.id.tv_YesterdayData);
		tv_YesterdayData.setOnClickListener(this);
		tv_MonthData  = (TextView) findViewById(R.id.tv_MonthData);
		tv_MonthData.setOnClickListener(this);
		tv_Calibration  = (TextView) findViewById(R.id.tv_Calibration);
		tv_Calibration.setOnClickListener(this);
		tv_CommonSenseLife  = (TextView) findViewById(R.id.tv_CommonSenseLife);
		tv_CommonSenseLife.setOnClickListener(this);
		
		//提示报警消息不显示底部功能按钮
		if (mtype.equals("8")) {
			lll.setVisibility(View.VISIBLE);
			tv_TodayData.setVisibility(View.GONE);
			tv_YesterdayData.setVisibility(View.GONE);
			tv_MonthData.setVisibility(View.GONE);
			tv_Calibration.setVisibility(View.VISIBLE);
			tv_CommonSenseLife.setVisibility(View.VISIBLE);
		}else if (mtype.equals("9") || mtype.equals("5")) {
			lll.setVisibility(View.GONE);
			tv_TodayData.setVisibility(View.GONE);
			tv_YesterdayData.setVisibility(View.GONE);
			tv_MonthData.setVisibility(View.GONE);
			tv_Calibration.setVisibility(View.GONE);
			tv_CommonSenseLife.setVisibility(View.GONE);
		}else{
			lll.setVisibility(View.VISIBLE);

			tv_TodayData.setVisibility(View.VISIBLE);
			tv_YesterdayData.setVisibility(View.VISIBLE);
			tv_MonthData.setVisibility(View.VISIBLE);
			tv_Calibration.setVisibility(View.GONE);
			tv_CommonSenseLife.setVisibility(View.GONE);
		}

		// Requests page 1, because pageindex has not been incremented yet.
		getRemindDetail(true);
	}
	private LinearLayout lll;
	private TextView tv_TodayData,tv_YesterdayData,tv_MonthData,tv_Calibration,tv_CommonSenseLife;
	public void onPause() {
	    super.onPause();
	    AVAnalytics.onPause(this);
	}
	
	
	public void onResume() {
	    super.onResume();
	    AVAnalytics.onResume(this);
	
	}
	/**
	 * Page number sent in the list URL; it is incremented only after a page is parsed and cached,
	 * so a failed request leaves it unchanged for the next attempt.
	 */
	int pageindex = 1;

/**
 * Every callback calls resetListView, so the refresh indicator stops whatever the outcome.
 */
private HttpListener RemindDetail = new HttpListener() {
		

		public void onTokenExpireOrForbidden(HttpTask httpTask,
				HttpResult httpResult) {
			resetListView();
		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			resetListView();
			if (httpResult != null
					&& !StringUtil.isEmpty(httpResult.getData())) {
				try {
					// Any exception in this block, such as malformed JSON or a missing sensorid,
					// shows the generic error toast and skips the remaining steps, including the
					// page increment.
					messageModelList = JSON.parseArray(httpResult.getData(),
							RemindDetail.class);
					if (mtype.equals("5")) {
						remindDetailTipsAdapter.setDatas(messageModelList, isRefresh);
					}else if (mtype.equals("8")) {
						remindDetailSignPicsAdapter.setDatas(messageModelList, isRefresh);
					}else{
						remindDetailAdapter.setDatas(messageModelList, isRefresh);
					}
					xlv_remind_detail_list.setPullLoadEnable(ArrayUtil.isEmpty(
							messageModelList, 20) ? false
							: true);
					// Scrolls to the position equal to the size of the page just received.
					xlv_remind_detail_list.setSelection(messageModelList.size());
					// Stored under this sensor and mtype so the cached query in onCreate finds
					// these rows next time; the first page replaces the rows cached before.
					if (isRefresh) remindDetailManager.delete(Integer.parseInt(sensorid), Integer.parseInt(mtype));
					remindDetailManager.insert(messageModelList, Integer.parseInt(sensorid), Integer.parseInt(mtype));
					pageindex++;
					if (messageModelList!=null) {
						// Sets the unread flag to true and resets the count stored under this
						// title to "0".
						SPData.setUnReadStatus(RemindDetailActivity.this, true);
						SPData.setRemindMessageSensorCount(RemindDetailActivity.this, title, "0");
					}
					// Sent after every successfully parsed page, carrying the title.
					Intent intent = new Intent("action.count.mess");
					intent.putExtra("title", title);
					sendBroadcast(intent);
				} catch (Exception e) {
					ToastUtil.toastError(RemindDetailActivity.this);
				}

			}
		}

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
			resetListView();
		}

		@Override
		public void noNet(HttpTask httpTask) {
			resetListView();
			ToastUtil.toast(RemindDetailActivity.this, R.string.nettime_error);
		}

		
		public void noData(HttpTask httpTask, HttpResult httpResult) {
			resetListView();
		}
	};
	
	/**
	 * Handles the today/yesterday/month queries. Only a successful load does anything; the other
	 * callbacks are empty and leave the list state untouched.
	 */
	private HttpListener getMessageSearchDetailListener = new HttpListener() {
		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask,
				HttpResult httpResult) {

		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			if (httpResult != null
					&& !StringUtil.isEmpty(httpResult.getData())) {
				try {
					JSONObject json = new JSONObject(httpResult.getData());
					String content = json.getString("content");
					// Turns HTML line breaks into newlines for plain-text display, for example
					// "a<br/>b" becomes "a\nb".
					content = content.replaceAll("<br/>", "\n");
					// Only subdetail carries data; the other fields are set to empty strings.
					RemindDetail remin = new RemindDetail();
					remin.setCreatedate("");
					remin.setPic("");
					remin.setTitle("");
					remin.setUrl("");
					remin.setSubdetail(content);
					// The query buttons are visible only for mtype values other than "5", "8" and
					// "9", and all of those build remindDetailAdapter in onCreate, so it is set
					// when this runs.
					remindDetailAdapter.setDatas(java.util.Collections.singletonList(remin), false);
					xlv_remind_detail_list.setSelection(remindDetailAdapter.getCount());
					remindDetailManager.insert(java.util.Collections.singletonList(remin), Integer.parseInt(sensorid), Integer.parseInt(mtype));
					// The counter is stored as a string under the title, for example "2" becomes
					// "3". A value that does not parse goes to the catch after the row has already
					// been shown and cached.
					int count = Integer.parseInt(SPData.getAddRemindMessageSensorCount(RemindDetailActivity.this, title));
					count++;
					SPData.setAddRemindMessageSensorCount(RemindDetailActivity.this, title, String.valueOf(count));
					Intent intent = new Intent("action.message.sub");
					sendBroadcast(intent);
				} catch (Exception e) {
					ToastUtil.toastError(RemindDetailActivity.this);
				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {

		}

		
		public void noNet(HttpTask httpTask) {

		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {

		}

	};
	
	/**
	 * Handles the calibration and common-sense requests; it uses remindDetailSignPicsAdapter,
	 * which onCreate builds only for mtype "8", the only type that shows those two buttons.
	 */
	private HttpListener getMessageSubListener = new HttpListener() {
		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask,
				HttpResult httpResult) {

		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			if (httpResult != null
					&& !StringUtil.isEmpty(httpResult.getData())) {
				try {
					JSONObject json = new JSONObject(httpResult.getData());
					RemindDetail remin = new RemindDetail();
					// JSONObject.getString throws when a key is missing, so every one of the five
					// keys must be present or the catch shows the error toast.
					remin.setCreatedate(json.getString("createdate"));
					remin.setPic(json.getString("pic"));
					remin.setTitle(json.getString("title"));
					remin.setUrl(json.getString("url"));
					remin.setSubdetail(json.getString("subdetail"));
					remindDetailSignPicsAdapter.setDatas(java.util.Collections.singletonList(remin), false);
					xlv_remind_detail_list.setSelection(remindDetailSignPicsAdapter.getCount());
					remindDetailManager.insert(java.util.Collections.singletonList(remin), Integer.parseInt(sensorid), Integer.parseInt(mtype));
					int count = Integer.parseInt(SPData.getAddRemindMessageSensorCount(RemindDetailActivity.this, title));
					count++;
					SPData.setAddRemindMessageSensorCount(RemindDetailActivity.this, title, String.valueOf(count));
					Intent intent = new Intent("action.message.sub");
					sendBroadcast(intent);
				} catch (Exception e) {
					ToastUtil.toastError(RemindDetailActivity.this);
				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {

		}

		
		public void noNet(HttpTask httpTask) {

		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {

		}

	};
	
	/**
	 * Builds the URL from mtype, sensorid and pageindex; for example mtype "5", sensorid "3" and
	 * page 1 end in MessageSubList/5/3/1.
	 */
	private void getRemindDetail(boolean isRefresh) {
		this.isRefresh = isRefresh;
		String url =  "http://api.service.example/v2.1/MessageCenter/MessageSubList/" +mtype+"/"+sensorid+"/" + (pageindex );
		HttpTask httpTask = new HttpTask(RemindDetailActivity.this, RemindDetail);
		httpTask.execute(new HttpParam(url, false));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return_message:
			this.finish();
			break;
		//数据查询
		case R.id.tv_TodayData:
			//信息代办数据查询
			AVAnalytics.onEvent(this, title + ":今日数据");
			// The today dialog sits at the bottom left, offset 40 px from the left edge and 50 dp,
			// converted to pixels, above the bottom.
			SelectDialog selectDialog =new SelectDialog(this,R.style.dialog,1);
			Window win = selectDialog.getWindow();  
			WindowManager.LayoutParams params =win.getAttributes();  
			win.setGravity(Gravity.BOTTOM|Gravity.LEFT);    
			params.x=40;  
			                    
			params.y=DensityUtil.dip2px(this, 50 );              
			win.setAttributes(params);  
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
			break;
		case R.id.tv_YesterdayData:
			AVAnalytics.onEvent(this, title + ":昨日数据");
			SelectDialog selectDialog2 =new SelectDialog(this,R.style.dialog,2);
			Window win2 = selectDialog2.getWindow();  
			WindowManager.LayoutParams params2 =win2.getAttributes();  
			// The yesterday dialog is centred at the bottom, so only the vertical offset applies.
			win2.setGravity(Gravity.BOTTOM);  
			params2.x=0;  
			         
			params2.y=DensityUtil.dip2px(this, 50 );              
			win2.setAttributes(params2);  
			selectDialog2.setCanceledOnTouchOutside(true);
			selectDialog2.show();
			break;
		case R.id.tv_MonthData:
			AVAnalytics.onEvent(this, title + ":本月数据");
			SelectDialog selectDialog3 =new SelectDialog(this,R.style.dialog,3);
			Window win3 = selectDialog3.getWindow();  
			WindowManager.LayoutParams params3 =win3.getAttributes();  
			// With RIGHT gravity, x is measured from the right edge, so this mirrors the today
			// dialog on the other side.
			win3.setGravity(Gravity.BOTTOM|Gravity.RIGHT);  
			params3.x=40;  
			         
			params3.y=DensityUtil.dip2px(this, 50 );              
			win3.setAttributes(params3);  
			selectDialog3.setCanceledOnTouchOutside(true);
			selectDialog3.show();
			break;
		case R.id.tv_Calibration:
			AVAnalytics.onEvent(this, title + ":校准升级");
			// The argument shadows the mtype field, so the URL uses the literal 101 (103 below),
			// not the activity's type.
			getMessageSub(101);
			break;
		//生活常识
		case R.id.tv_CommonSenseLife:
			AVAnalytics.onEvent(this, title + ":生活常识");
			getMessageSub(103);
			break;
		}
	}
	
	/**
	 * Bottom popup for the data query buttons. timeType is 1, 2 or 3 depending on the button, and
	 * each image sends it with data type 1, 2, 3 or, for imageView4, 5. The class is an inner
	 * class so it can read sensorid and call getMessageSearchDetail.
	 */
	public class SelectDialog extends AlertDialog implements View.OnClickListener{
		int timeType;
		public SelectDialog(Context context, int theme,int timeType) {
			super(context, theme);
			this.timeType = timeType;
		}
		/**
		 * This constructor leaves timeType at 0, so imageView4 is hidden.
		 */
		public SelectDialog(Context context) {
			super(context);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.self_test_query);
			imageView1 = (ImageView) findViewById(R.id.imageView1);
			imageView1.setOnClickListener(this);
			imageView2 = (ImageView) findViewById(R.id.imageView2);
			imageView2.setOnClickListener(this);
			imageView3 = (ImageView) findViewById(R.id.imageView3);
			imageView3.setOnClickListener(this);
			imageView4 = (ImageView) findViewById(R.id.imageView4);
			imageView4.setOnClickListener(this);
			
			// The fourth image appears only for the month query; sensors "4", "7", "8" and "9" get
			// one drawable and the rest get the other.
			if (timeType == 3) {
				if (sensorid.equals("4")||sensorid.equals("7")||sensorid.equals("8")||sensorid.equals("9")) {
					imageView4.setBackgroundResource(R.drawable.comfort_zone);
				}else{
					
					imageView4.setBackgroundResource(R.drawable.comfort_zone2);
				}
				
				imageView4.setVisibility(View.VISIBLE);
			}else{
				imageView4.setVisibility(View.GONE);
			}
		}
		
		
		ImageView imageView1,imageView2,imageView3,imageView4;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.imageView1:
				getMessageSearchDetail(timeType, 1);
				dismiss();
				break;
			case R.id.imageView3:
				getMessageSearchDetail(timeType, 3);
				dismiss();
				break;
				
			case R.id.imageView2:
				getMessageSearchDetail(timeType, 2);
				dismiss();
				break;
			case R.id.imageView4:
				getMessageSearchDetail(timeType, 5);
				dismiss();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * For example sensorid "3", month and imageView4 give MessageSearchDetail/3/3/5.
	 */
	private void getMessageSearchDetail(int timetype,int datatype) {
		String url =  "http://api.service.example/v2.1/MessageCenter/MessageSearchDetail/" +sensorid+"/"+timetype+"/" + datatype;
		HttpTask httpTask = new HttpTask(RemindDetailActivity.this, getMessageSearchDetailListener);
		httpTask.execute(new HttpParam(url, false));
	}
	
	private void getMessageSub(int mtype) {
		String url =  "http://api.service.example/v2.1/MessageCenter/MessageSub/"+mtype;
		HttpTask httpTask = new HttpTask(RemindDetailActivity.this, getMessageSubListener);
		httpTask.execute(new HttpParam(url, false));
	}
	
	/**
	 * Returns the later of today's midnight and the stored last update time, so an update from
	 * yesterday is shown as today at 00:00:00.
	 */
	private String getLastTime() {
		long today = getTodayTime();// 今天零点的毫秒数
		long last = SPData.getLastUpdateTime(this); // 上次更新的毫秒数
		return DateUtil.getDateString(Math.max(last, today), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获取今天零点的毫秒数
	 */
	private long getTodayTime() {
		// Formatting with a date-only pattern and parsing it back drops the time of day.
		String today = DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd");
		return DateUtil.getDateLong(today, "yyyy-MM-dd"); // 今天零点的毫秒数
	}
	
	@Override
	public void onRefresh() {
		// Passes false, so the answer is handed to the adapter with false, the cached rows are not
		// deleted first, and the page number continues from the last successful page.
		getRemindDetail(false);
	}
	@Override
	public void onLoadMore() {
	}
	
	
	/**
	 * Stops both the refresh and the load-more indicators and shows the current time as the last
	 * refresh.
	 */
	private void resetListView() {
		xlv_remind_detail_list.stopRefresh();
		xlv_remind_detail_list.stopLoadMore();
		xlv_remind_detail_list.setRefreshTime(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	
	
	
	
}
