/*
 * A Fragment that shows reminder message groups in a pull-to-refresh list, first from the local
 * RemindManager cache and then from the server. getFavorites requests one page starting at a push
 * time, and onLoadFinish parses the JSON array into Remind objects, fills the adapter, caches the
 * first page and records the update time. Long press deletes one group and the header button
 * deletes all groups, each through its own HttpListener that updates the list, the empty panel and
 * both local tables on success. Two broadcast receivers, registered in onCreateView and
 * unregistered in onDestroyView, reload the list or clear it.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.db.RemindDetailManager;
import com.dalvetia.dalvetia.db.RemindManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Remind;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.message.adapter.RemindAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindActivity extends Fragment implements XListView.IXListViewListener,
		HttpListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private XListView xListView;
	private RemindAdapter remindAdapter;
	private HttpTask httpTask;
	/**
	 * True for first-page loads; getFavorites sets it and onLoadFinish reads it to choose
	 * empty-state handling, caching and the adapter's refresh flag.
	 */
	private boolean isRefresh = true;
	/**
	 * One-based page number sent in the query; onRefresh resets it to 1 and each successfully
	 * parsed page increments it, so onLoadMore asks for the next page without changing it itself.
	 */
	int pageindex = 1;
	String url = "http://api.service.example/v2.1/MessageCenter/MessageGroupList2";
	/**
	 * start and end are always sent as empty strings by getFavorites.
	 */
	String start;
	String end;
	List<Remind> messageModelList;
	/**
	 * The group picked in the long-click dialog; DeleteMessage reads it when its response arrives
	 * to remove that group from the adapter and the databases.
	 */
	Remind r;
	/**
	 * Epoch milliseconds placed as a path segment in the list URL.
	 */
	private long pushTime;
	private RemindManager remindManager;
	private RemindDetailManager remindDetailManager;
	private RelativeLayout nomessage;
	public static final String ADDMESSAGESEARCH = "action.message.sub";
	Context mContext;
	ImageView btn_return_message;
	TextView tv_empty;
	TextView null_list;

	/**
	 * Any non-null intent with the ADDMESSAGESEARCH action reloads the first page.
	 */
	private BroadcastReceiver messageDetailSubBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				onRefresh();
			}
		}
	};
	/**
	 * On a device list change, empties the shown list and shows the empty panel locally, without a
	 * server call or a database deletion.
	 */
	private BroadcastReceiver deviceListChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			messageModelList.clear();
			remindAdapter.setData(messageModelList, true);
			nomessage.setVisibility(View.VISIBLE);
			tv_empty.setClickable(false);
			xListView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	public void onPause() {
		super.onPause();
		// Pairs with onFragmentStart in onResume, so analytics measures the time the page is
		// visible.
		AVAnalytics.onFragmentEnd("消息提醒页面");
	}

	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("消息提醒页面");
	}

	@Override
	public void onDestroyView() {
		// Balances the two registerReceiver calls at the end of onCreateView, which run on every
		// view creation.
		mContext.unregisterReceiver(messageDetailSubBroadcastReceiver);
		mContext.unregisterReceiver(deviceListChangeBroadcastReceiver);
		super.onDestroyView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is the host activity and is also set in onCreate and onActivityCreated.
		mContext = getActivity();
		View mMainMenuView = inflater.inflate(R.layout.remind, null);
		nomessage = (RelativeLayout) mMainMenuView
				.findViewById(R.id.nomessage);
		// The empty panel stays hidden until a load or a delete reports no messages.
		nomessage.setVisibility(View.GONE);

		btn_return_message = (ImageView) mMainMenuView.findViewById(R.id.btn_return_message);
		btn_return_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast only succeeds when the fragment is hosted by MainActivity; any other
				// host throws ClassCastException here.
				MainActivity m =(MainActivity) mContext;
				m.showLeftRightSlidingMenu();
			}
		});
		tv_empty = (TextView) mMainMenuView.findViewById(R.id.tv_empty);
		tv_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.deleteMessage);
				builder.setMessage(R.string.confirmDelete2);
				builder.setPositiveButton(
						R.string.btn_sure_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete-all response goes to DeleteAllMessage rather than to
								// this fragment's own HttpListener methods.
								HttpTask httpTask = new HttpTask(
										mContext.getApplicationContext(),
										DeleteAllMessage);

								httpTask.execute(new HttpParam(
										"http://api.service.example/v2.1/MessageCenter/DeleteAllMessage",
										false));

							}
						});

				builder.setNegativeButton(R.string.btn_cancel_text, null);
				builder.create().show();
			}
		});
		tv_empty.setVisibility(View.GONE);

		remindAdapter = new RemindAdapter(mContext.getApplicationContext());

		xListView = (XListView) mMainMenuView.findViewById(R.id.xlv_remind_list);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		xListView.setXListViewListener(this);
		// Load-more stays off until onLoadFinish enables it based on the parsed page.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(remindAdapter);
		// Shows the refresh indicator; resetListView stops it in every network callback.
		xListView.startRefresh();

		null_list = (TextView) mMainMenuView.findViewById(R.id.null_list);
		remindDetailManager = new RemindDetailManager(mContext);
		remindManager = new RemindManager(mContext);
		// Cached groups are shown at once so the list isn't blank while the request runs.
		messageModelList = remindManager.checkAll();
		if (messageModelList.size() > 0) {
			remindAdapter.setData(messageModelList, true);
			tv_empty.setClickable(true);
			tv_empty.setVisibility(View.VISIBLE);

		}
		/** 开始加载消息 */
		getFavorites(true);
		// Opening this page marks everything read: the stored count becomes "0" and both
		// unread-count listeners receive 0.
		SPData.setString(mContext, "unread_msg_count", "0");

		Intent intent = new Intent("action.unread_msg_num_changed");
		intent.putExtra("unread_msg_num", 0);
		mContext.sendBroadcast(intent);
		Intent intentMainMenu = new Intent("action.unread_msg_num_changed.MainMenuFragment");
		intentMainMenu.putExtra("unread_msg_num", 0);
		mContext.sendBroadcast(intentMainMenu);
		IntentFilter intentFilter = new IntentFilter(ADDMESSAGESEARCH);
		mContext.registerReceiver(messageDetailSubBroadcastReceiver, intentFilter);
		mContext.registerReceiver(deviceListChangeBroadcastReceiver, new IntentFilter("action.device_list_changed"));
		return mMainMenuView;
	}

	/**
	 * Builds ".../MessageGroupList2/<pushTime>?pageindex=<n>&start=&end=" and sends it with this
	 * fragment as listener; for example, a load-more after one page requests pageindex=2.
	 */
	private void getFavorites(boolean isRefresh) {

		this.isRefresh = isRefresh;
		httpTask = new HttpTask(mContext.getApplicationContext(), this);
		start = "";
		end = "";

		long lastTime = SPData.getLastUpdateTime(mContext);
		if (lastTime == 0) {
			// no previous update: fetch the last seven days
			pushTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;

		} else {
			// Otherwise the request asks for messages since the last successful load.
			pushTime = lastTime;

		}

		httpTask.execute(new HttpParam(url + "/" + pushTime + "?pageindex=" + pageindex + "&start=" + start + "&end=" + end, false));

	}

	/**
	 * Returns the later of the stored update time and the start of today, formatted with seconds.
	 */
	private String getLastTime() {
		final long todayTime = getTodayTime();
		final long lastTime = SPData.getLastUpdateTime(mContext);
		return DateUtil.getDateString(Math.max(lastTime, todayTime), "yyyy-MM-dd HH:mm:ss");
	}

	private long getTodayTime() {
		// Formatting now as a date only and parsing it back drops the time of day, giving today's
		// midnight in milliseconds.
		return DateUtil.getDateLong(
				DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is position - 1, so list position 1 maps to the first adapter item.
		if (position - 1 < remindAdapter.getCount()) {
			Remind rem = (Remind) remindAdapter.getItem(position - 1);
			Intent intent = new Intent();
			// Type "9" groups open DynamicRemindDetailsActivity; every other type opens
			// RemindDetailActivity and also logs an analytics event named by the title.
			if (rem.getMessagetype().equals("9")) {
				intent.setClass(mContext, DynamicRemindDetailsActivity.class);
				intent.putExtra("mtype", rem.getMessagetype());
				intent.putExtra("sensorid", rem.getSensorid());
				intent.putExtra("title", rem.getTitle());
				startActivity(intent);
			} else {
				intent.setClass(mContext, RemindDetailActivity.class);
				intent.putExtra("mtype", rem.getMessagetype());
				intent.putExtra("sensorid", rem.getSensorid());
				intent.putExtra("title", rem.getTitle());
				AVAnalytics.onEvent(mContext, rem.getTitle());
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirmDelete);
		builder.setMessage(R.string.confirmDelete2);
		builder.setPositiveButton(R.string.tixingYes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item is read when the user confirms, and r keeps it for the
						// asynchronous DeleteMessage callback.
						r = (Remind) remindAdapter.getItem(position - 1);
						HttpTask httpTask = new HttpTask(mContext
								.getApplicationContext(), DeleteMessage);
						// The server identifies a group by message type and sensor id.
						String s = "http://api.service.example/v2.1/MessageCenter/DeleteMessageGroup/"
								+ r.getMessagetype() + "/" + r.getSensorid();
						httpTask.execute(new HttpParam(s, false));
						

					}
				});

		builder.setNegativeButton(R.string.tixingNo, null);
		builder.create().show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
	}

	@Override
	public void noNet(HttpTask task) {
		// Network failure only stops the indicators and hides delete-all; the cached list stays
		// visible.
		resetListView();
		tv_empty.setVisibility(View.GONE);
	}

	@Override
	public void noData(HttpTask task, HttpResult result) {
		resetListView();
		tv_empty.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		ToastUtil.toast(mContext, R.string.nettime_error);
		resetListView();
		tv_empty.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		// Stops both indicators first so every branch below leaves the list idle.
		resetListView();
		// an empty JSON array ("[]") on the first page means there are no messages
		if (isRefresh && result.getData().length() == 2) {
			nomessage.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
			tv_empty.setClickable(false);
			tv_empty.setVisibility(View.GONE);
			// The server has no groups, so the cached first page is cleared too.
			remindManager.deleteAll();
		} else {
			if (result != null && !StringUtil.isEmpty(result.getData())) {
				try {
					nomessage.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					tv_empty.setClickable(true);
					tv_empty.setVisibility(View.VISIBLE);
					// Replaces messageModelList with the parsed page, which the device-change
					// receiver and delete-all later clear.
					messageModelList = JSON.parseArray(result
							.getData(), Remind.class);
					remindAdapter.setData(messageModelList, isRefresh);
					xListView.setPullLoadEnable(!ArrayUtil.isEmpty(
							messageModelList, 20));
					// Incremented only after a parse succeeds; a failed parse leaves the page
					// number and update time unchanged.
					pageindex++;
					// 插入数据库（只缓存第一页，即最新的）
					if (isRefresh) remindManager.insert(messageModelList);
					// 只有当获取到数据后更新时间
					if (messageModelList != null) {
						SPData.setLastUpdateTime(mContext, System.currentTimeMillis());
					}
				} catch (Exception e) {
					// Any exception while parsing or updating the views ends in a generic error
					// toast.
					ToastUtil.toastError(mContext.getApplicationContext());
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at the first page.
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore() {
		// Uses the current pageindex, already advanced by the previous successful load.
		getFavorites(false);
	}

	private void resetListView() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Stamps the list header with the time this load ended.
		xListView.setRefreshTime(DateUtil.getDateString(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Handles a single-group delete; success means the response JSON has "Result" equal to "1".
	 */
	private HttpListener DeleteMessage = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			try {
				JSONObject o = new JSONObject(result.getData());
				if (o.getString("Result").equals("1")) {
					ToastUtil.toast(mContext, R.string.dele_success);
					remindAdapter.remove(r);
					remindAdapter.notifyDataSetChanged();
					// Removing the last group switches to the empty panel.
					if (remindAdapter.getCount() == 0) {
						nomessage.setVisibility(View.VISIBLE);
						tv_empty.setClickable(false);
						xListView.setVisibility(View.GONE);
					}
					if (r.getSensorid() != null) {
						// sensorid is parsed as an int to delete the cached group and that group's
						// detail rows for the same message type.
						remindManager.delete(Integer.parseInt(r.getSensorid()));
						remindDetailManager.delete(Integer.parseInt(r
								.getSensorid()), Integer.parseInt(r.getMessagetype()));
					}
				} else {
					ToastUtil.toast(mContext, R.string.dele_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void noNet(HttpTask task) {
			ToastUtil.toast(mContext, R.string.nettime_error);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}

	};
	/**
	 * Handles delete-all; on "Result" "1" it clears the shown list and wipes both the group and
	 * detail tables.
	 */
	private HttpListener DeleteAllMessage = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			try {
				JSONObject o = new JSONObject(result.getData());

				if (o.getString("Result").equals("1")) {
					ToastUtil.toast(mContext, R.string.dele_success);
					messageModelList.clear();
					remindAdapter.setData(messageModelList, true);
					nomessage.setVisibility(View.VISIBLE);
					tv_empty.setClickable(false);
					xListView.setVisibility(View.GONE);
					// INVISIBLE hides the button but keeps its layout space, unlike the GONE used
					// elsewhere.
					tv_empty.setVisibility(View.INVISIBLE);
					remindManager.deleteAll();
					remindDetailManager.deleteAll();
				} else {
					ToastUtil.toast(mContext, R.string.dele_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void noNet(HttpTask task) {
			ToastUtil.toast(mContext, R.string.nettime_error);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}

	};

}
