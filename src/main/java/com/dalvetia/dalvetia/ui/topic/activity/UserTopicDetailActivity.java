/*
 * Shows one conversation topic: its detail, a paged pull-to-refresh list of replies, and an input
 * box for posting a reply. On creation it starts two GET requests. The detail request is answered
 * by the activity's own HttpListener methods behind a progress dialog, and the reply-list request
 * is answered by the comm listener. Both feed the same adapter and share the isRefresh flag.
 * Sending text from the editor posts a reply through replyListener, and on success the list
 * reloads from page one.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.control.ZListView;
import com.dalvetia.dalvetia.model.Comment_t;
import com.dalvetia.dalvetia.model.TopicDetail;
import com.dalvetia.dalvetia.ui.topic.adapter.UserTopicDetailAdapter;
import com.dalvetia.dalvetia.ui.topic.fragment.KeyboardLayout;

import java.util.List;

public class UserTopicDetailActivity extends Activity implements
		HttpListener, View.OnClickListener,
		ZListView.IXListViewListener, AdapterView.OnItemClickListener {
	
	/**
	 * guid, title and time are copied from the launching Intent's extras in onCreate; being static
	 * they are shared by all instances and outlive this activity while the process lives.
	 */
	public static String guid;
	/**
	 * Set to true, with ppCount incremented, after each reply the server accepts; nothing in this
	 * class reads them back.
	 */
	public static boolean pp =false;
	public static int ppCount =0;
	public static String tim;
	public static String titl;
	
	private HttpTask httpTask;
	private HttpTask httpTaskC;
	private HttpTask httpTaskP;
	private ZListView xListView;
	TextView hintView;
	
	String url = "http://api.example/v2.0/Conversation/Detail";
    String urlC = "http://api.example/v2.0/Conversation/ReplyList";
	String urlP = "http://api.example/v2.0/Conversation/Reply";
    
    TextView tabtitle_topicdetail;
    Button btn_return_topicdetail;
    
    RelativeLayout rl1, rl2;
    EditText et_topivdetail;
	UserTopicDetailAdapter topicDetailAdapter;
	
	/**
	 * Next reply page to request: it starts at 1, is reset to 1 on refresh or after a posted
	 * reply, and is incremented by comm only after a page parses.
	 */
	int pageindex = 1;
	private List<Comment_t> list;
	/**
	 * Written by both request methods and read by comm.onLoadFinish, which tells the adapter to
	 * replace the reply list (true) or append to it (false).
	 */
	private boolean isRefresh = true;

	// 讨论内容
	String content = "";

	private boolean isFirstLoad = true;
	private CustomProgressDialog customProgressDialog = null;
	/**
	 * Kept apart from customProgressDialog so posting a reply and loading the detail close their
	 * own dialogs independently.
	 */
	private CustomProgressDialog pinglunDialog = null;

	public static final int USERCentent_DETAIL = 0xc8;

	String zone, zoneGroup;
	
	String draft;
	String pendingText;
	
	public boolean flg = true;
	public boolean isno = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail);
		
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the input
		// box stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		guid = bundle.getString("guid");
		titl = bundle.getString("title");
		tim = bundle.getString("time");
		
		// The detail request starts here and the reply-list request at the end of onCreate. The
		// detail arrives via this activity's onLoadFinish, the list via comm.
		getFavorite(true);
		topicDetailAdapter = new UserTopicDetailAdapter(getApplicationContext());
		
		xListView = (ZListView) findViewById(R.id.xlv);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Load-more stays off until a reply page arrives and the ArrayUtil check in comm enables
		// it.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(topicDetailAdapter);
		hintView = (TextView) findViewById(R.id.tvs);
		
		tabtitle_topicdetail = (TextView)findViewById(R.id.tabtitle_topicdetail);
		btn_return_topicdetail = (Button)findViewById(R.id.btn_return_topicdetail);
		btn_return_topicdetail.setOnClickListener(this);
		tabtitle_topicdetail.setText(titl);
		
		et_topivdetail = (EditText)findViewById(R.id.et_topivdetail);
		et_topivdetail.setOnClickListener(this);
		
		et_topivdetail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 4 is EditorInfo.IME_ACTION_SEND, and other editor actions are ignored. Returning
				// false below leaves the event unconsumed in every case.
				if (actionId == 4) {
				    content = et_topivdetail.getText().toString();
				    // Nothing is posted unless the text is 2 to 64 characters long. The body is a
				    // JSON object holding the topic guid and that text.
				    if(textCountSet()){
				        JSONObject jsonObj = new JSONObject();
					    jsonObj.put("guid", guid);
					    jsonObj.put("content", content);
					    
					    httpTaskP = new HttpTask(UserTopicDetailActivity.this, replyListener);
					    HttpParam httpParam = new HttpParam(urlP, true);
					    httpParam.setJsonParams(jsonObj.toJSONString());
					    httpTaskP.execute(httpParam);
					    pinglunDialog = new CustomProgressDialog(UserTopicDetailActivity.this, R.string.get_data_from_net_tip);
					    pinglunDialog.show();	
				    }
				}
				return false;
			}
		});
		
		final KeyboardLayout mainView = (KeyboardLayout)findViewById(R.id.keyboardLayouts);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){
		    public void onKeyBoardStateChange(int state) { 
	             switch (state) {
	             // keyboard hidden
	             case -3:
	                 hintView.setVisibility(View.GONE);
	                 break;
	             default:
	                 break;
	             }
		    }
		});		
	    
		getFavorites(true);
	}
	
	
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
	
	private HttpListener comm = new HttpListener() {

		@Override
		public void noNet(HttpTask task) {
			resetListView();
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			resetListView();
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			resetListView();
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData() + "。。。。评论列表");
			resetListView();
			// A body of two characters or fewer, such as an empty JSON array "[]", is treated as
			// no replies, so the adapter and pageindex stay unchanged.
			if (result.getData().length() > 2) {
				try {
					list = JSON.parseArray(result.getData(), Comment_t.class);
					topicDetailAdapter.setData(list, isRefresh);
					xListView.setPullLoadEnable(!ArrayUtil.isEmpty(list, 6));
					// Advancing only here means an empty or unparsable load requests the same page
					// again on the next load-more.
					pageindex++;
					isFirstLoad = false;
				} catch (Exception e) {
					// Parse failures show a generic error toast and leave pageindex and the
					// adapter as they were.
					ToastUtil.toastError(getApplicationContext());
				}
			}

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}
	};

	// 发布评论
	private HttpListener replyListener = new HttpListener() {

		@Override
		public void noNet(HttpTask task) {
			System.out.println("noNet....");
			if (pinglunDialog != null) {
				pinglunDialog.cancel();
				pinglunDialog = null;
			}
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			System.out.println("noData....");
			if (pinglunDialog != null) {
				pinglunDialog.cancel();
				pinglunDialog = null;
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			System.out.println("onLoadFailed....");
			if (pinglunDialog != null) {
				pinglunDialog.cancel();
				pinglunDialog = null;
			}
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// The reply response is a JSON object whose integer Result field is 1 on success. Any
			// other value, including a missing field read as 0, shows the failure toast.
			int resultCode = JSON.parseObject(result.getData()).getIntValue(
					"Result");
			if (resultCode == 1) {
				
				ToastUtil.toast(UserTopicDetailActivity.this, R.string.testString50);
				
				if (pinglunDialog != null) {
					pinglunDialog.cancel();
					pinglunDialog = null;
				}
				
				et_topivdetail.setText("");
                // isno turns false after the first accepted reply and stays false.
                if(isno){
                    isno = false;
                }
				hintView.setVisibility(View.GONE);
				
				// Restarting at page 1 with isRefresh true makes the reloaded list replace the old
				// one, so the new reply appears.
				pageindex = 1;
				getFavorites(true);
				pp = true;
				ppCount++;
			} else {
				ToastUtil.toast(UserTopicDetailActivity.this, R.string.testString51);
				if (pinglunDialog != null) {
					pinglunDialog.cancel();
					pinglunDialog = null;
				}
			}

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			System.out.println("onTokenExpireOrForbidden....");
		}
	};

	//文本长度限定
		private Boolean textCountSet(){
			String textContent = et_topivdetail.getText().toString();
			Boolean res = true;
		    int currentLength = textContent.length();
		    // Bounds are inclusive. A 1-character text fails the lower bound, 65 characters fail
		    // the upper, and 2 through 64 pass. Length counts UTF-16 chars, not visible
		    // characters.
		    if(currentLength > 64){
		    	res = false;
		        Toast.makeText(UserTopicDetailActivity.this, R.string.testString49, Toast.LENGTH_SHORT).show();	
		    }
		    else if(currentLength < 2){
		    	res = false;
		        Toast.makeText(UserTopicDetailActivity.this, R.string.testString48, Toast.LENGTH_SHORT).show();
		    }
		    return res;
		}
		
	/**
	 * Requests the topic detail by guid. The answer comes back to this activity's own HttpListener
	 * methods, and each of them except onTokenExpireOrForbidden closes the dialog shown here.
	 */
	private void getFavorite(boolean isRefresh) {
		this.isRefresh = isRefresh;
		httpTask = new HttpTask(this, this);
		httpTask.execute(new HttpParam(url + "?guid=" + guid, false));
		customProgressDialog = new CustomProgressDialog(this,
				R.string.get_data_from_net_tip);
		customProgressDialog.show();
	}

	/**
	 * Requests the current pageindex of replies without a dialog, and comm handles the outcome.
	 * Example: after two successful pages pageindex is 3, so the URL ends in "&pageindex=3".
	 */
	private void getFavorites(boolean isRefresh) {
		this.isRefresh = isRefresh;
				httpTaskC = new HttpTask(this, comm);
				httpTaskC.execute(new HttpParam(urlC + "?guid=" + guid
						+ "&pageindex=" + pageindex, false));
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends two broadcasts with fixed action strings, then closes the screen.
		case R.id.btn_return_topicdetail:
			Intent mIntent = new Intent("个人中心发送广播");
			sendBroadcast(mIntent);
			Intent mIntent2 = new Intent("个人中心操作发送的广播");
			sendBroadcast(mIntent2);
			this.finish();
			break;
		case R.id.et_topivdetail:
			hintView.setVisibility(View.GONE);
			break;
		}
		
	}

	@Override
	public void noNet(HttpTask task) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void noData(HttpTask task, HttpResult result) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

	}

	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		// 解析数据
		System.out.println(result.getData() + "。。。。话题详细");
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		// The detail goes to the adapter through a setData overload separate from the one used for
		// the reply list.
		TopicDetail topicDetail = JSON.parseObject(result.getData(),
				TopicDetail.class);
		topicDetailAdapter.setData(topicDetail);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts over from the first page and replaces the list.
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps pageindex, already advanced by the last successful page, and appends the
		// result.
		getFavorites(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * comm calls this on no network, no data, failure and finish, so the list's load-more state is
	 * stopped whatever the reply-list request returns.
	 */
	private void resetListView() {
		xListView.stopLoadMore();
	}

}
