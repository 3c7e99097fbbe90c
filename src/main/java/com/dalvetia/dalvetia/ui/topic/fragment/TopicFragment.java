/*
 * Shows a pull-to-refresh, paged list of topics for one type key, first from rows cached by
 * PersonalCenterManager and then from an HTTP request. onCreateView must run first, since it sets
 * the context, the list, the adapter and the cache manager used by every later call. onRefresh and
 * onLoadMore go through getFavorites, whose reply reaches httpResultListener; that listener
 * replaces or appends the list, rewrites the cache for the key and registers two broadcast
 * receivers. Those receivers call onRefresh when static flags on other classes are set, and
 * onDestroy unregisters whichever receivers were registered.
 */
package com.dalvetia.dalvetia.ui.topic.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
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
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.db.PersonalCenterManager;
import com.dalvetia.dalvetia.model.TopicInfo;
import com.dalvetia.dalvetia.ui.topic.activity.PersonalCenterActivity;
import com.dalvetia.dalvetia.ui.topic.activity.TopicDetailActivity;
import com.dalvetia.dalvetia.ui.topic.activity.UserTopicDetailActivity;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicDetailAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicListAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.UserTopicDetailAdapter;

import java.util.List;

/**
 * 个人中心话题列表页面与相应数据加载
 * 
 */
@SuppressLint("ValidFragment")
public class TopicFragment extends Fragment implements XListView.IXListViewListener {

	private Context mcontext;

	private TopicListAdapter topicListAdapter = null;

	private XListView xListView;
	public static final int USER_DETAIL = 100;

	/**
	 * Set by getFavorites and read by onLoadFinish to choose between replacing and appending the
	 * list.
	 */
	private boolean isRefresh = true; // 当前是否属于刷新的动作,false为加载更多,true为刷新

	/**
	 * The page number the next request will ask for; each successful reply advances it.
	 */
	int pageindex = 1; // 当前页码

	private HttpTask httpTask;
	String url = "http://api.topics.example/v2.0/Conversation/sublist";
	/**
	 * Static, so all instances share it, and each onCreateView overwrites it with that fragment's
	 * key.
	 */
	public static int topicType = 1;
	/** This list's own type (its "key"): requests, cache and receivers use it, not the shared topicType. */
	private int key;

	String start, end;
	TextView tv;

	private HttpListener httpResultListener = new HttpListener() {

		@Override
		public void noNet(HttpTask task) {
			resetListView();
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			resetListView();
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData() + "。。。。个人中心");
			resetListView();
			// A two-character body, as an empty JSON array "[]" would be, shows the "no data"
			// text.
			if(result.getData().length()==2){
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}
			if (result != null
					&& !StringUtil.isEmpty(result.getData())) {
				try {
					List<TopicInfo> page = JSON.parseArray(result.getData(),
							TopicInfo.class);
					// On refresh, or when no list exists yet, the page replaces the list; on
					// load-more it is appended.
					if (isRefresh || topicInfoList == null) {
						topicInfoList = page;
					} else {
						topicInfoList.addAll(page);
					}

					topicListAdapter.setData(page, isRefresh);
					xListView
							.setPullLoadEnable(!ArrayUtil.isEmpty(
									page,
									20) ? true
									: false);
					// Refresh resets the page to 1 before asking, so a good reply leaves 2 and the
					// next load-more asks for page 2.
					pageindex = pageindex + 1;
					// The cache for this key is cleared and then given only the page just
					// received.
					personalCenterManager.delete(key);
					personalCenterManager.insert(page,key,PersonalCenterActivity.name);
					// Receivers are first registered after a parsed reply; the flags keep later
					// replies from registering them again.
					registerBoradcastReceiver();
					registerBoradcastReceivers();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			resetListView();
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			resetListView();
		}
	};

	private PersonalCenterManager personalCenterManager;
	List<TopicInfo> topicInfoList;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cleared so the next ACTION_NAME broadcast is handled once more after this click.
			hasUpdate = false;
			// Click positions are one ahead of topicInfoList, so position 1 opens entry 0.
			if (topicInfoList != null && topicInfoList.size() > 0
					&& position - 1 < topicInfoList.size()) {
				String gui = topicInfoList.get(position - 1).getGuid();
				String tit = topicInfoList.get(position - 1).getTitle();
				String tim = topicInfoList.get(position - 1).getCreatedate();
				Intent intent = new Intent();
				System.out.println(tit + "......");
				intent.setClass(mcontext, UserTopicDetailActivity.class);
				intent.putExtra("guid", gui);
				intent.putExtra("title", tit);
				intent.putExtra("time", tim);
				startActivityForResult(intent, USER_DETAIL);
				topicListAdapter.notifyDataSetInvalidated();
				new Handler().post(new Runnable() {
					public void run() {

					}
				});

				// Stores the opened entry's index; the ACTION_NAME receiver only prints it.
				pos = position - 1;

			}

		}
	};
	public static final String ACTION_NAME = "个人中心发送广播";
	public static final String TOPIC_ACTION_NAME = "话题页操作发送广播";
	int pos;
	private boolean hasUpdate = false;

	/**
	 * The key stored in the arguments is read back in onCreateView, so it survives recreation by
	 * the framework.
	 */
	public static final TopicFragment newInstance(int key) {
		TopicFragment f = new TopicFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key", key);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Track registration so onDestroy unregisters only registered receivers; unregistering one
	 * that is not registered throws IllegalArgumentException.
	 */
	private boolean hasRegisterBoradcast = false, hasRegisterBoradcasts = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(mcontext);
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(mcontext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hasRegisterBoradcast) {
			mcontext.unregisterReceiver(mBroadcastReceiver);
		}
		if (hasRegisterBoradcasts) {
			mcontext.unregisterReceiver(mBroadcastReceivers);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mcontext = getActivity();
		// The per-instance key drives the request, the cache and the receiver checks; topicType
		// only keeps the last value written.
		topicType = key = getArguments().getInt("key");
		// 创建主布局容器
		RelativeLayout container_view = new RelativeLayout(mcontext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container_view.setLayoutParams(params);

		// 初始化列表控件
		if (xListView == null) {
			// Guarded by the null check on xListView, so the list, the cache load and the first
			// request are set up once per fragment instance.
			topicListAdapter = new TopicListAdapter(getActivity());
			xListView = new XListView(getActivity());
			xListView.setDividerHeight(10);
			xListView.setBackgroundResource(R.drawable.ht_bg5);
			xListView.setSelector(R.color.common_white);
			xListView.setOnItemClickListener(onItemClickListener);
			xListView.setXListViewListener(this);
			xListView.setPullLoadEnable(false);
			xListView.setAdapter(topicListAdapter);
			xListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Shows the refresh header at once; resetListView hides it when the request ends.
			xListView.startRefresh();
			container_view.addView(xListView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			tv = new TextView(mcontext);
			tv.setText(getResources().getString(R.string.no_data));
			tv.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			rp.setMargins(0, 60, 0, 0);
			container_view.addView(tv, rp);

			personalCenterManager = new PersonalCenterManager(mcontext);
			// Cached rows for this key and name are shown before the network reply arrives.
			topicInfoList = personalCenterManager.checkAll(key,PersonalCenterActivity.name);
			if (topicInfoList.size() > 0) {
				topicListAdapter.setData(topicInfoList, true);
			}

			// 启动任务请求网络数据
			getFavorites(true);
		}
		return container_view;
	}

	// 获取话题列表
	public void getFavorites(boolean isRefresh) {
		this.isRefresh = isRefresh;

		// Start and end are always empty, so page 1 of type 2 asks for
		// url?type=2&pageindex=1&start=&end=.
		start = "";
		end = "";
		// Each call builds a new HttpTask bound to the shared listener, so every outcome lands in
		// httpResultListener.
		httpTask = new HttpTask(mcontext, httpResultListener);

		httpTask.execute(new HttpParam(
				url + "?type=" + key + "&pageindex=" + pageindex
						+ "&start=" + start + "&end=" + end, false));
		System.out.println(url + "?type=" + key + "&pageindex="
				+ pageindex + "&start=" + start + "&end=" + end);

	}

	@Override
	public void onRefresh() {

		// Restarting at page 1 makes the refresh reply replace the list.
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore() {
		// Uses the page number already advanced by the last reply, without resetting it.
		getFavorites(false);
	}

	/**
	 * 重置列表控件，包括下拉与加载刷新状态
	 */
	private void resetListView() {
		// Called on every outcome (no network, expired token, no data, failure, success), so the
		// header and footer spinners always stop.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(DateUtil.getDateString(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * BroadcastReceiver -- 接收个人中心操作广播的接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
					// Runs only once per item click, because hasUpdate is set below and cleared
					// only by the click listener.
					if (!hasUpdate) {
						if (UserTopicDetailAdapter.zz) {
							System.out.println(pos);
							onRefresh();
						}
						if (UserTopicDetailAdapter.zzz) {
							onRefresh();
						}
						if (UserTopicDetailActivity.pp) {
							onRefresh();
						}
						// This flag forces a refresh only for the list whose key is 2.
						if(UserTopicDetailAdapter.gg&&key==2){
							onRefresh();
						}
					
						// Redraws right away with the current list; any refresh started above
						// replaces it later in onLoadFinish.
						topicListAdapter.setData(topicInfoList, true);
						topicListAdapter.notifyDataSetChanged();
						hasUpdate = true ;
					}
			}
		}
	};
	private BroadcastReceiver mBroadcastReceivers = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike the other receiver, this one has no hasUpdate guard and acts on every
			// matching broadcast, so several set flags can start several refreshes.
			if (intent.getAction().equals(TOPIC_ACTION_NAME)) {
				if (TopicDetailAdapter.zz) {
					onRefresh();
				}
				if (TopicDetailAdapter.zzz) {
					onRefresh();
				}
				if (TopicDetailAdapter.ggg) {
					onRefresh();
				}
				if (TopicDetailAdapter.gg) {
					onRefresh();
				}
				if (TopicDetailActivity.pp) {
					onRefresh();
				}
				topicListAdapter.setData(topicInfoList, true);
				topicListAdapter.notifyDataSetChanged();

			}
		}
	};

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		// Registers on the activity context, so the receiver lives until onDestroy unregisters it.
		if (!hasRegisterBoradcast) {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(ACTION_NAME);
			// 注册广播
			mcontext.registerReceiver(mBroadcastReceiver, myIntentFilter);
			hasRegisterBoradcast = true;
		}
	}

	public void registerBoradcastReceivers() {
		// Same guard as registerBoradcastReceiver, for the topic-page broadcast.
		if (!hasRegisterBoradcasts) {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(TOPIC_ACTION_NAME);
			// 注册广播
			mcontext.registerReceiver(mBroadcastReceivers, myIntentFilter);
			hasRegisterBoradcasts = true;
		}
	}
}
