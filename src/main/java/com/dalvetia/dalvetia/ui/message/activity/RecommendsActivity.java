/*
 * Lists recommended entries in an XListView with pull-to-refresh and pull-up paging. On create it
 * shows any rows cached by RecommendManager, starts the refresh animation and requests page 1.
 * Each response is parsed with fastjson into Recommend objects that either replace the adapter's
 * data (refresh) or extend it (load more). pageindex advances after each parsed response, and
 * onRefresh resets it to 1. Each response callback except onTokenExpireOrForbidden ends the
 * refresh and load-more states and stamps the current time. Tapping a row opens
 * RecommendDetailActivity with that entry's url.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.dalvetia.dalvetia.db.RecommendManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Recommend;
import com.dalvetia.dalvetia.ui.message.adapter.RecommendsAdapter;

import java.util.List;

public class RecommendsActivity extends Activity implements XListView.IXListViewListener, HttpListener, AdapterView.OnItemClickListener {
	
	private XListView xListView;
	private RecommendsAdapter remindAdapter;
	/**
	 * Records which kind of request is in flight, so onLoadFinish knows whether to replace or
	 * append and whether to cache.
	 */
	private boolean isRefresh = true;
	
	String start;
	String end;
	private HttpTask httpTask;
	/**
	 * Send time of the latest request; saved under "recommend_last_time" only after its response
	 * parses.
	 */
	private long pushTime;
	private List<Recommend> messageModelList;
	/**
	 * One-based page number, advanced only after a response parses, so a failed load-more asks for
	 * the same page again.
	 */
	int pageindex = 1;
	String url= "http://api.airmonitor.example/v2.0/MessageCenter/RecommendList";
	private RecommendManager recommendManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommends);
		remindAdapter = new RecommendsAdapter(getApplicationContext());
		xListView = (XListView) findViewById(R.id.xlv_remind_list);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Paging stays off until the first parsed response decides whether to enable it.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(remindAdapter);
		xListView.startRefresh();
		recommendManager = new RecommendManager(this);
		messageModelList = recommendManager.checkAll();
		if (messageModelList.size() > 0) {
			remindAdapter.setData(messageModelList, true);
		}
		getFavorites(true);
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
	
	private void getFavorites(boolean isRefresh) {
		this.isRefresh = isRefresh;
		pushTime = System.currentTimeMillis();
		httpTask = new HttpTask(getApplicationContext(), this);
		start = "";
		end = "";
		// start and end are always sent empty, so only pageindex varies between requests.
		httpTask.execute(new HttpParam(url + "?pageindex="+pageindex+"&start=" + start + "&end=" + end, false));
	}

	/**
	 * 获取更新时间
	 */
	private String getLastTime() {
		// Takes the later of the stored update time and today's midnight, so a stored time from
		// yesterday yields today at 00:00:00.
		long todayTime = getTodayTime();
		long lastTime = SPData.getLastUpdateTime(this);
		return DateUtil.getDateString(Math.max(lastTime, todayTime), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取当天凌晨的时间戳
	 */
	private long getTodayTime() {
		// Formats now as yyyy-MM-dd and parses that back, which drops the time of day and leaves
		// midnight.
		return DateUtil.getDateLong(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(remindAdapter.getCount() > 0){
			// The list's header shifts positions by one against the adapter, so position 1 opens the
			// first entry.
			if(position - 1 < remindAdapter.getCount()){
				String url = ((Recommend) remindAdapter.getItem(position - 1)).getUrl();
				Intent intent = new Intent();
				intent.setClass(this, RecommendDetailActivity.class);
				intent.putExtra("urll", url);
				startActivity(intent);
			}
		}
	}

	@Override
	public void noNet(HttpTask task) {
		resetListView();
	}

	@Override
	public void noData(HttpTask task, HttpResult result) {
		resetListView();
	}

	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		resetListView();
		// A null or empty body only resets the list; the data and pageindex are kept.
		if (result != null && !StringUtil.isEmpty(result.getData())){
			try {
				messageModelList = JSON.parseArray(result.getData(), Recommend.class);
				remindAdapter.setData(messageModelList, isRefresh);
				xListView.setPullLoadEnable(!ArrayUtil.isEmpty(messageModelList, 20));
				pageindex++;
				if (isRefresh) recommendManager.insert(messageModelList);// the cache keeps the newest page
				if (messageModelList != null) {
					SPData.setString(this, "recommend_last_time", String.valueOf(pushTime));
					SPData.setUnReadStatus(this, true);
				}
			} catch (Exception e) {
				// Any exception from parsing through caching ends in a generic error toast; steps
				// after the throw are skipped.
				ToastUtil.toastError(getApplicationContext());
			}
		}
	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		resetListView();
		ToastUtil.toast(this, R.string.nettime_error);
	}

	@Override
	public void onRefresh() {
		// Resets paging so the refresh asks for page 1 again.
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore() {
		// Sends the current pageindex, which is already one past the last parsed page.
		getFavorites(false);
	}
	
	private void resetListView() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		
	}
	
}
