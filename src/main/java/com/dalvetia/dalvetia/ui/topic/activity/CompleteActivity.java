/*
 * Shows the topic list for type 0 in a pull-to-refresh list, first from rows cached by
 * TopicAllManager under key "0" and then from pages fetched over HTTP. getDataFromServer records
 * whether the request is a refresh, and listListener then either replaces or extends list, passes
 * the page to the adapter, advances pageindex and rewrites the cache. Tapping a row opens
 * TopicDetailActivity and remembers that row in pos. A later broadcast with ACTION_NAMES then
 * patches that row's counts or reloads page 1, at most once per opened row.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.db.TopicAllManager;
import com.dalvetia.dalvetia.model.Experience;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicDetailAdapter;

import java.util.List;

/**
 * 话题-全部类型
 */
public class CompleteActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Action the receiver is registered for; the literal compared in onReceive holds the same
	 * text.
	 */
	public static final String ACTION_NAMES ="话题全部类型发送广播";
	
	/**
	 * Sent as the start and end query parameters; getDataFromServer resets both to empty before
	 * each request.
	 */
	String end,start;
	/**
	 * Index into list of the row last tapped, that is the list position minus one, used by the
	 * receiver to update that row.
	 */
	int pos;
	private TopicAdapter experienceAdapter;
	private XListView xListView;
	private boolean isRefresh = true;
	/**
	 * Page requested next: onRefresh and the reload in the receiver reset it to 1, and each parsed
	 * response adds 1, so a first load fetches page 1 and the following load-more fetches page 2.
	 */
	int pageindex = 1;
	String url = "http://api.topics.example/v2.0/Conversation/list";
	private HttpTask httpTask;
	private List<Experience> list;
	private TopicAllManager topicAllManager;
	private boolean hasUpdate = true;// 是否已处理过详情页返回后的广播（点开一行前没有要处理的）
	/**
	 * Acts only while hasUpdate is false, so each row opened from onItemClick is patched at most
	 * once; the flags read here are static fields of TopicDetailAdapter and TopicDetailActivity.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			if (intent.getAction().equals("话题全部类型发送广播")&&!hasUpdate) {
				// 取消赞了
				if (TopicDetailAdapter.zz) {
					list.get(pos).subZsum();
				}
				// 需要重新加载列表
				if (TopicDetailAdapter.zzz) {
					// The reload starts over at page 1 with isRefresh true, so a response with
					// rows replaces list.
					pageindex = 1;
					getDataFromServer(true);
				}
				// 回复了
				if (TopicDetailActivity.pp) {
					list.get(pos).addPsum();
				}
				// Redraws from the whole list with the refresh flag so the row changes made above
				// show.
				experienceAdapter.setData(list, true);
				experienceAdapter.notifyDataSetChanged();
				hasUpdate = true;
			}
		}
	};

	/**
	 * Every callback calls resetListView first, so the refresh and load-more indicators stop
	 * whatever the outcome; only onLoadFinish changes data.
	 */
	private HttpListener listListener = new HttpListener() {
		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			resetListView();
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData() + "==话题列表-全部==");
			resetListView();
			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())){
					try{
						List<Experience> page = JSON.parseArray(result.getData(),Experience.class);
						// A refresh that returns rows replaces list; a load-more, or a refresh
						// that returns nothing, appends, which for an empty page leaves the
						// earlier rows in place.
						if (isRefresh && page.size() > 0) list = page; else list.addAll(page);// list 与列表显示的行一致
						if (page.size() > 0) {
							// An empty page is always passed with false, even on a refresh.
							experienceAdapter.setData(page,isRefresh);
						}else{
							experienceAdapter.setData(page, false);
						}
						// Whether more pages can be pulled is decided by ArrayUtil.isEmpty(page,
						// 20) on the page just received.
						xListView.setPullLoadEnable(ArrayUtil.isEmpty(page, 20)? false: true);
						pageindex++;
						// The accumulated list, not only this page, is saved under "0", which
						// onCreate reads back on the next start.
						topicAllManager.insert(list, "0");
					}catch (Exception e) {
						ToastUtil.toastError(getApplicationContext());
						//Exception异常可能  数据解析导致
					}
				}
			}
		}
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			resetListView();
		}
		@Override
		public void noNet(HttpTask task) {
			resetListView();
		}
		@Override
		public void noData(HttpTask task, HttpResult result) {
			resetListView();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete);
		
		experienceAdapter = new TopicAdapter(getApplicationContext());
		xListView = (XListView) findViewById(R.id.xlv_complete_list2);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(experienceAdapter);
		// The refresh indicator is shown before the cached rows appear and the first request
		// starts; resetListView stops it when that request completes.
		xListView.startRefresh();
		topicAllManager = new TopicAllManager(this);
		// Cached rows are displayed at once; the page-1 request below replaces them when it
		// returns rows.
		list = topicAllManager.getAll("0");
		if (list.size() > 0) {
			experienceAdapter.setData(list, true);
		}
		getDataFromServer(true);
		
		registerBoradcastReceiver();
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	private void getDataFromServer(boolean isRefresh) {
		// Stored in the field because the listener reads it when the response arrives.
		this.isRefresh = isRefresh;
		httpTask = new HttpTask(getApplicationContext(), listListener);
		start = "";
		end = "";
		// With empty start and end the query after url reads ?pageindex=1&start=&end=&typeid=0 on
		// a first load.
		httpTask.execute(new HttpParam(url + "?pageindex=" + pageindex
				+ "&start=" + start + "&end=" + end + "&typeid=" + "0", false));
		System.out.println(url + "?pageindex=" + pageindex
				+ "&start=" + start + "&end=" + end + "&typeid=" + "0");
	}

	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAMES);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Returns the later of the stored last-update time and the start of today, formatted to
	 * seconds.
	 */
	private String getLastTime(){
		long todayTime = getTodayTime();
		long lastTime = SPData.getLastUpdateTime(this);
		return DateUtil.getDateString(Math.max(lastTime, todayTime), "yyyy-MM-dd HH:mm:ss");
	}
	private long getTodayTime(){
		long today = System.currentTimeMillis();
		// Formatting to yyyy-MM-dd and parsing back drops the time of day.
		return DateUtil.getDateLong(DateUtil.getDateString(today, "yyyy-MM-dd"), "yyyy-MM-dd");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Arms the receiver so the next broadcast after returning from the detail page is applied.
		hasUpdate = false;
		// Positions are one ahead of list indexes: tapping position 1 opens list.get(0).
		if (list != null && list.size() > 0&& (position-1)<list.size()) {
			String sex = list.get(position-1).getSex();
			String logo = list.get(position-1).getLogo();
			String gui =  list.get(position-1).getGuid();
			String tit = list.get(position-1).getTitle();
			// Keeps the first 16 characters, so a createdate in yyyy-MM-dd HH:mm:ss form is shown
			// to the minute; it must be at least 16 characters long.
			String tim = list.get(position-1).getCreatedate().subSequence(0, 16)+"";
			String nam = list.get(position-1).getNickname();
			Intent intent = new Intent();
			System.out.println(tit+"......");
			intent.setClass(this, TopicDetailActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("logo", logo);
			intent.putExtra("guid", gui);
			intent.putExtra("title", tit);
			intent.putExtra("time", tim);
			intent.putExtra("name", nam);
			startActivity(intent);
			experienceAdapter.notifyDataSetInvalidated();
			new Handler().post(new Runnable() {
				public void run() {
				}
			});
		}
		pos = position-1;
	}

	@Override
	public void onRefresh() {
		pageindex = 1;
		getDataFromServer(true);
	}

	@Override
	public void onLoadMore() {
		// Keeps pageindex, which the last response already advanced to the next page.
		getDataFromServer(false);
	}

	private void resetListView() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}
}
