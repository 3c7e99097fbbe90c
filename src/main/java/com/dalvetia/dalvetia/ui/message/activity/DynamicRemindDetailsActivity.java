/*
 * Shows a paged list of remind details for one sensor and one message type. The intent extras
 * "mtype", "sensorid" and "title" select the list. initView requests page 1. Each successful page
 * is parsed into RemindDetail objects, handed to the adapter (created on the first page), cached
 * by RemindDetailManager and announced by an "action.count.mess" broadcast. Scrolling to the end
 * calls onLoadMore, which raises pageIndex and fetches the next page until an empty page sets
 * isMax; without a network, noNet reads the cached rows instead. sensorid and mtype must parse as
 * integers, because every database call converts them with Integer.parseInt.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.NetUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.db.RemindDetailManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.ui.message.adapter.DynamicRemindDetialsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增消息详情页
 * 
 */
public class DynamicRemindDetailsActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	private TextView tv_title1, tv_no_data;// title名称
	private ImageView btn_return_message;// 返回设置键
	private XListView zlv_rankings_list;
	/**
	 * Message type and sensor id arrive as strings, form two segments of the request path, and are
	 * parsed to int for each database call.
	 */
	private String mtype;
	private DynamicRemindDetialsAdapter dynamicRemindDetialsAdapter;
	/**
	 * One-based page number sent as the last path segment; onLoadMore raises it before a request
	 * and onLoadFailed lowers it again, so a retry asks for the same page.
	 */
	private int pageIndex;
	/**
	 * Holds only the latest page (or the cached rows after noNet), not everything the adapter
	 * shows.
	 */
	private List<RemindDetail> messageModelList;
	private RemindDetailManager remindDetailManager;
	private String sensorid;
	private String title;
	/**
	 * Once true, onLoadMore ends the footer at once without sending a request.
	 */
	private boolean isMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_remind_detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras, since getExtras returns null when none were put and the
		// lookups would then throw.
		mtype = bundle.getString("mtype");
		sensorid = bundle.getString("sensorid");
		title = bundle.getString("title");
		pageIndex = 1;
		isMax = false;
		initView();
	}

	private void initView() {
		remindDetailManager = new RemindDetailManager(this);
		messageModelList = remindDetailManager.checkAllMtype(
				Integer.parseInt(sensorid), Integer.parseInt(mtype));
		btn_return_message = (ImageView) findViewById(R.id.btn_return_message);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		zlv_rankings_list = (XListView) findViewById(R.id.zlv_rankings_list);
		tv_title1.setText(title);
		btn_return_message.setOnClickListener(this);
		zlv_rankings_list.setXListViewListener(this);
		zlv_rankings_list.setPullRefreshEnable(false);// 屏蔽下拉动作
		zlv_rankings_list.setOnScrollListener(this);
		zlv_rankings_list.setPullLoadEnable(true);
		getDynamicRemindDetailsInfo();
	}

	/**
	 * The path ends in mtype, sensorid and pageIndex, so type 3, sensor 12, page 2 ends in
	 * /3/12/2; a progress dialog shows while the task runs.
	 */
	private void getDynamicRemindDetailsInfo() {
		HttpTask task = new HttpTask(this, dynamicRemindDetailsInfoListener);
		task.setShowProgressDialog(true);
		task.execute(new HttpParam("http://api.airmonitor.example/v2.1/MessageCenter/MessageSubList/" + mtype + "/"
				+ sensorid + "/" + pageIndex, false));
	}

	/**
	 * Every branch except noNet stops the list's load-more footer, so it does not stay busy after
	 * a request ends.
	 */
	private HttpListener dynamicRemindDetailsInfoListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task,
				HttpResult result) {
			zlv_rankings_list.stopLoadMore();
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			zlv_rankings_list.stopLoadMore();
			zlv_rankings_list.stopRefresh();
			// A null result or empty body leaves the list, isMax and the cache untouched.
			if (result == null || StringUtil.isEmpty(result.getData()))
				return;
			try {
				JSONArray jArray = new JSONArray(result.getData());
				JSONObject jObj = new JSONObject();
				// An empty array means there is nothing past the previous page, so no further
				// requests are sent.
				if (jArray.length() == 0) {
					isMax = true;
				}
				// A fresh list per page: only the new rows reach the adapter and the cache.
				messageModelList = new ArrayList<RemindDetail>();
				for (int i = 0; i < jArray.length(); i++) {
					RemindDetail remindDetail = new RemindDetail();
					// Each field is read with getString, so one missing key throws JSONException
					// and the whole page is dropped, with nothing shown, cached or broadcast.
					jObj = (JSONObject) jArray.get(i);
					remindDetail.setUrl(jObj.getString("url"));
					remindDetail.setPic(jObj.getString("pic"));
					remindDetail.setSearch(jObj.getString("search"));
					remindDetail.setNickname(jObj.getString("nickname"));
					remindDetail.setLogo(jObj.getString("logo"));
					remindDetail.setNickname2(jObj.getString("nickname2"));
					remindDetail.setDtype(jObj.getString("dtype"));
					remindDetail.setUserid(jObj.getString("userid"));
					remindDetail.setTcuid(jObj.getString("tcuid"));
					remindDetail.setKci(jObj.getString("kci"));
					remindDetail.setCid(jObj.getString("cid"));
					remindDetail.setUserid2(jObj.getString("userid2"));
					remindDetail.setCreatedate(jObj.getString("createdate"));
					remindDetail.setTitle(jObj.getString("title"));
					remindDetail.setSubdetail(jObj.getString("subdetail"));
					messageModelList.add(remindDetail);
				}
				// The first successful response creates and attaches the adapter; later pages go
				// to addMoreRemind on the same adapter.
				if (dynamicRemindDetialsAdapter == null) {
					dynamicRemindDetialsAdapter = new DynamicRemindDetialsAdapter(
							DynamicRemindDetailsActivity.this, messageModelList);
					zlv_rankings_list
							.setAdapter(dynamicRemindDetialsAdapter);
				} else {
					dynamicRemindDetialsAdapter.addMoreRemind(messageModelList);
					dynamicRemindDetialsAdapter.notifyDataSetChanged();
				}
				if (messageModelList != null) {
					SPData.setUnReadStatus(DynamicRemindDetailsActivity.this,
							true);
					// Resets the count stored for this title to "0" once its details have been
					// loaded.
					SPData.setRemindMessageSensorCount(
							DynamicRemindDetailsActivity.this, title, "0");
				}
				// Each page is cached under this sensor and type, for noNet to read back; the first
				// page replaces the rows cached before.
				if (pageIndex == 1) remindDetailManager.delete(Integer.parseInt(sensorid), Integer.parseInt(mtype));
				remindDetailManager.insert(messageModelList,
						Integer.parseInt(sensorid), Integer.parseInt(mtype));
				// Announces the load under the action "action.count.mess", with the title as
				// extra.
				Intent intent = new Intent("action.count.mess");
				intent.putExtra("title", title);
				sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(HttpTask task,
				HttpResult result) {
			// Reverts the increment from onLoadMore; page 1 is never lowered, so the value stays
			// at least 1.
			if (pageIndex > 1)
				pageIndex--;
			zlv_rankings_list.stopLoadMore();
		}

		@Override
		public void noNet(HttpTask task) {
			// Offline, the cached rows for this sensor and type stand in for the server page.
			messageModelList = remindDetailManager.checkAllMtype(
					Integer.parseInt(sensorid), Integer.parseInt(mtype));
			if (messageModelList.size() == 0) {
				isMax = true;
			}
			if (messageModelList.size() == 0) {
				zlv_rankings_list.setEmptyView(tv_no_data);
			} else {
				if (dynamicRemindDetialsAdapter == null) {
					dynamicRemindDetialsAdapter = new DynamicRemindDetialsAdapter(
							DynamicRemindDetailsActivity.this, messageModelList);
				} else {
					dynamicRemindDetialsAdapter.addMoreRemind(messageModelList);
					dynamicRemindDetialsAdapter.notifyDataSetChanged();
				}
			}
			zlv_rankings_list.setAdapter(dynamicRemindDetialsAdapter);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			zlv_rankings_list.stopLoadMore();
		}
	};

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return_message:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Empty because pull-to-refresh is switched off in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// isMax is checked first, so an exhausted list ends with stopLoadMore(true) even offline;
		// offline otherwise just ends the footer and leaves pageIndex unchanged.
		if (isMax) {
			zlv_rankings_list.stopLoadMore(true);
		} else if (NetUtil.noNet(this)) {

			zlv_rankings_list.stopLoadMore();
		} else {
			// Raised before the request so the URL carries the next page.
			pageIndex++;
			getDynamicRemindDetailsInfo();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		}
	}


}
