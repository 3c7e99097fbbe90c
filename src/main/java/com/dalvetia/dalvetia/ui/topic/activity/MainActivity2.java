/*
 * Shows the topic list for one type id, taken from the launching intent, starting with the rows
 * TopicAllManager has cached for that type and then loading server pages on pull to refresh or
 * load more. getFavorites builds each paged request, and topicListListener parses the reply into
 * list, hands it to TopicAdapter, advances pageindex and writes list back to the cache. Tapping a
 * row stores its index in pos, clears hasUpdate and opens TopicDetailActivity. The broadcast
 * receiver then applies one ACTION_NAMESS update to that row, steered by static flags on
 * TopicDetailAdapter and TopicDetailActivity.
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
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.db.TopicAllManager;
import com.dalvetia.dalvetia.model.Experience;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicDetailAdapter;

import java.util.List;

public class MainActivity2 extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener
{
	private TopicAdapter experienceAdapter;// 载体

	private HttpTask httpTask;// 请求载体

	private XListView xListView;// 经验话题列表

	/**
	 * Copied from getFavorites' argument so the listener knows, when the reply arrives, whether to
	 * replace the rows or append to them.
	 */
	private boolean isRefresh = true;// 是否刷新经验话题列表

	int pageindex = 1;// 分页的第一页

	String url = "http://api.service.example/v2.0/Conversation/list";// 请求地址

	private List<Experience> list;// 装消息数据

	private TopicAllManager topicAllManager;// 数据库实体接口

	private boolean isR = false;

	String end, start;

	/**
	 * Guard for the receiver: a row click clears it and applying one broadcast sets it again, so
	 * later broadcasts are ignored until the next click.
	 */
	private boolean hasUpdate = true;

	private boolean isHttp = false;

	int pos;

	String type;

	public static final String ACTION_NAMESS = "话题发送广播";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete);
		Intent intent = getIntent();
		// The launching intent must carry extras with "typeid"; the type picks both the cached
		// rows and the server filter.
		type = intent.getExtras().getString("typeid");
		experienceAdapter = new TopicAdapter(getApplicationContext());
		xListView = (XListView) findViewById(R.id.xlv_complete_list2);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);// 是否可以加载
		xListView.setAdapter(experienceAdapter);// 将经验话题列表与其载体相绑定
		{
			isR = true;
			topicAllManager = new TopicAllManager(MainActivity2.this);
			// No request is sent at creation, so only cached rows of this type are shown until the
			// user pulls to refresh.
			list = topicAllManager.getAll(type);

			if (list.size() > 0)
				experienceAdapter.setData(list, true);
		}

		registerBoradcastReceiver();

		tv_wu = (TextView) findViewById(R.id.tv_wu);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
	}

	TextView tv_wu;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 
	 * 
	 * 获取话题列表
	 */
	public void getFavorites(boolean isRefresh)
	{
		this.isRefresh = isRefresh;
		xListView.startRefresh();// 加载刷新动画
		httpTask = new HttpTask(getApplicationContext(), topicListListener);// 创建请求官体

		// start and end are always sent empty, so page 2 of type 5 gives the query
		// ?pageindex=2&start=&end=&typeid=5.
		start = "";
		end = "";

		httpTask.execute(new HttpParam(url + "?pageindex=" + pageindex
				+ "&start=" + start + "&end=" + end + "&typeid=" + type, false));
		System.out.println(url + "?pageindex=" + pageindex + "&start=" + start
				+ "&end=" + end);
	}

	/**
	 * 无论何时动态广播一定要注册接收器
	 */
	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAMESS);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only the first broadcast after a row click gets past hasUpdate.
			if (action.equals(ACTION_NAMESS))
				if (!hasUpdate)
				{
					// Each static flag that is true adjusts the clicked row's counts, and zzz also
					// restarts the list from page 1.
					if (TopicDetailAdapter.zz)
					{
						list.get(pos).subZsum();
					}
					if (TopicDetailAdapter.zzz)
					{
						pageindex = 1;
						getFavorites(true);
					}
					if (TopicDetailActivity.pp)
					{
						list.get(pos).addPsum();
					}
					// The current list is redrawn at once; a refresh started above replaces it
					// later, when its reply arrives.
					experienceAdapter.setData(list, true);
					experienceAdapter.notifyDataSetChanged();
					hasUpdate = true;
				}
		}
	};

	private String getLastTime()
	{
		long todayTime = getTodayTime();// 今天零点的时间
		long updateTime = SPData.getLastUpdateTime(this);// 上次更新时间
		String fristTime = DateUtil.getDateString(Math.max(updateTime,
				todayTime), "yyyy-MM-dd HH:mm:ss");
		return fristTime;
	}

	private long getTodayTime()
	{
		String tString = DateUtil.getDateString(System.currentTimeMillis(),
				"yyyy-MM-dd");
		return DateUtil.getDateLong(tString, "yyyy-MM-dd");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		hasUpdate = false;
		// Positions run one ahead of list indices: position 1 opens list.get(0), and positions
		// past the end open nothing.
		if (list != null && list.size() > 0 && position - 1 < list.size())
		{
			String sex = list.get(position - 1).getSex();
			String logo = list.get(position - 1).getLogo();
			String gui = list.get(position - 1).getGuid();
			String tit = list.get(position - 1).getTitle();
			String tim = list.get(position - 1).getCreatedate();
			String nam = list.get(position - 1).getNickname();
			Intent intent = new Intent();
			System.out.println(tit + "......");
			intent.setClass(MainActivity2.this, TopicDetailActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("logo", logo);
			intent.putExtra("guid", gui);
			intent.putExtra("title", tit);
			intent.putExtra("time", tim);
			intent.putExtra("name", nam);
			startActivity(intent);
			experienceAdapter.notifyDataSetInvalidated();
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
		// Read by the receiver, which updates list.get(pos).
		pos = position - 1;
	}

	/**
	 * 加载listview的必要方法
	 */
	@Override
	public void onRefresh()
	{
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore()
	{
		// pageindex is not reset, so this asks for the page the last successful reply advanced to.
		getFavorites(false);
	}

	private void resetListView()
	{
		// Called from every listener callback so both animations stop whatever the outcome, and
		// the header shows the time of this attempt.
		xListView.stopRefresh();// 停止刷新动画
		xListView.stopLoadMore();// 停止刷新条数
		xListView.setRefreshTime(DateUtil.getDateString(System
				.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	// 请求回掉地址
	private HttpListener topicListListener = new HttpListener()
	{

		@Override
		public void noNet(HttpTask task)
		{
			resetListView();
		}

		@Override
		public void noData(HttpTask task, HttpResult result)
		{
			resetListView();
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result)
		{
			resetListView();
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result)
		{
			System.out.println(result.getData() + "==话题列表-分类==");
			resetListView();
			if (result != null)
			{
				if (!StringUtil.isEmpty(result.getData()))
				{
					try
					{
						List<Experience> page = JSON.parseArray(result.getData(),
								Experience.class);// 解析数据
						// list holds the rows shown: a refresh replaces them, load more appends.
						if (isRefresh && page.size() > 0) list = page; else list.addAll(page);
						// An empty page reaches the adapter with false, so a refresh that returns
						// nothing does not pass the refresh flag.
						if (page.size() > 0)
						{
							experienceAdapter.setData(page, isRefresh);
						}
						else
						{
							experienceAdapter.setData(page, false);
						}
						xListView
								.setPullLoadEnable(ArrayUtil.isEmpty(page, 20) ? false
										: true);// 判断是否还可以加载
						// Advanced only after a successful parse, so a failed reply leaves the
						// same page to be asked for again.
						pageindex++;
						// The rows shown are written to the cache for this type.
						topicAllManager.insert(list, type);// 缓存
					}
					catch (Exception e)
					{
						// A malformed reply throws in parseArray before list, pageindex or the
						// cache change, so only a toast is shown.
						ToastUtil.toastError(getApplicationContext());
					}
				}
			}

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result)
		{
			resetListView();
		}

	};
}
