/*
 * Shows one topic and its replies, and lets the user post a new reply. onCreate copies the launch
 * extras into static fields, then starts two requests: the topic detail, which this activity
 * handles itself, and a page of replies, which the comm listener handles. Reply pages are fetched
 * by pageindex, which advances after each page that parses and is reset to 1 on refresh or after a
 * successful post. A reply typed in the edit box is sent through replyListener, and on success the
 * first page of replies is loaded again. The back button sends four broadcasts before finishing.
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
import com.dalvetia.dalvetia.ui.topic.adapter.TopicAdapter;
import com.dalvetia.dalvetia.ui.topic.adapter.TopicDetailAdapter;
import com.dalvetia.dalvetia.ui.topic.fragment.KeyboardLayout;

import java.util.List;

public class TopicDetailActivity extends Activity implements HttpListener,
		View.OnClickListener, ZListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * These are static, so every new instance overwrites them in onCreate and other classes can
	 * read the last topic shown.
	 */
	public static String guid;
	String gg;
	String z;
	String d;
	public static String titl;
	public static String tim;
	public static String nam;
	String zg ;
	public static String logo;
	public static String sex;
	
	/**
	 * Set to true and counted up after each successful reply: ppCount counts this visit's replies
	 * (onCreate starts it at 0); pp is reset by PersonalCenterActivity's receiver.
	 */
	public static boolean pp = false;
	public static int ppCount=0;
	
	/**
	 * The detail request appends ?guid=, the reply-list request appends guid and pageindex, and
	 * the reply post sends a JSON body to urlP.
	 */
	String url ="http://api.service.example/v2.0/Conversation/Detail";
	String urlC = "http://api.service.example/v2.0/Conversation/ReplyList";
	String urlP = "http://api.service.example/v2.0/Conversation/Reply";
	
	EditText et_topivdetail;
	TextView tabtitle_topicdetail,hintView;
	Button btn_return_topicdetail;
	private ZListView xListView;
	RelativeLayout rl1,rl2;
	private List<Comment_t> list;
	TopicDetailAdapter topicDetailAdapter;
	TopicAdapter adapter;
	/**
	 * Holds the page the next reply-list request asks for. For example, once page 1 has parsed it
	 * becomes 2, so onLoadMore requests pageindex=2.
	 */
	int pageindex = 1;
	/**
	 * Set by getFavorite and getFavorites, and passed unchanged to topicDetailAdapter.setData
	 * along with the parsed reply list.
	 */
	private boolean isRefresh = true;
	String content = "";
	private CustomProgressDialog customProgressDialog = null;
	private CustomProgressDialog pinglunDialog = null;
	private HttpTask httpTask,httpTaskC,httpTaskP;
	public boolean flg = true;
	public boolean isno = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
		// keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent(); 
    	Bundle bundle=intent.getExtras();
    	// guid keys every request made here, and title becomes the header text.
    	guid= bundle.getString("guid");
    	titl = bundle.getString("title");
    	tim = bundle.getString("time");
    	nam = bundle.getString("name");
    	logo = bundle.getString("logo");
    	sex = bundle.getString("sex");
    	ppCount = 0;
    	
    	// The detail request opens customProgressDialog. Only comm's callbacks cancel it, so
    	// it stays up until the reply list answers.
    	getFavorite(true);
    	
    	topicDetailAdapter = new TopicDetailAdapter(getApplicationContext());
    	xListView = (ZListView) findViewById(R.id.xlv);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Load-more stays off until comm.onLoadFinish sets it from the parsed page.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(topicDetailAdapter);
    	hintView=(TextView) findViewById(R.id.tvs);
		tabtitle_topicdetail = (TextView) findViewById(R.id.tabtitle_topicdetail);
		btn_return_topicdetail = (Button) findViewById(R.id.btn_return_topicdetail);
		btn_return_topicdetail.setOnClickListener(this);
		tabtitle_topicdetail.setText(titl);
		et_topivdetail = (EditText) findViewById(R.id.et_topivdetail);
		et_topivdetail.setOnClickListener(this);
				et_topivdetail.setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The value 4 is EditorInfo.IME_ACTION_SEND, the keyboard's send key.
			if (actionId == 4) {
				content = et_topivdetail.getText().toString();
				// content is captured before validation, and textCountSet reads the edit box again
				// itself.
				if (textCountSet()) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("guid", guid);
						jsonObj.put("content", content);
	    				httpTaskP = new HttpTask(TopicDetailActivity.this, replyListener);
	    				HttpParam  httpParam = new HttpParam(urlP,true);
	    				httpParam.setJsonParams(jsonObj.toJSONString());
	    				httpTaskP.execute(httpParam);
						
					// Every outcome of the reply request cancels this dialog.
					pinglunDialog = new CustomProgressDialog(TopicDetailActivity.this, R.string.get_data_from_net_tip);
					pinglunDialog.show();
				}
			}
			// Returning false leaves the default handling of the editor action in place.
			return false;
		}
	});
				
				KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayouts);
				mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {  
				    public void onKeyBoardStateChange(int state) {  
				        switch (state) {  
				        // state -3: hide the hint
				        case -3:  
				            // Any other keyboard state leaves the hint as it is.
				            hintView.setVisibility(View.GONE);
				            break;  
				        default:
				            break;
				        }  
				    }  
				});
				// This starts in parallel with the detail request, so the two responses may arrive
				// in either order.
				getFavorites(true);
	}

	
	
	/**
	 * Accepts 2 to 64 UTF-16 chars and toasts otherwise. "a" (length 1) gives testString48 and
	 * false, 65 chars give testString49 and false, and "hi" returns true.
	 */
	private Boolean textCountSet(){
		String textContent = et_topivdetail.getText().toString();
		int currentLength = textContent.length();
		
		if(currentLength <= 64){
			if(currentLength < 2){
				Toast.makeText(this, R.string.testString48, Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Toast.makeText(this, R.string.testString49, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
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

	/**
	 * The dialog is shown only after the request has been started.
	 */
	private void getFavorite(boolean isRefresh) {
		this.isRefresh = isRefresh;
		httpTask = new HttpTask(this, this);
		httpTask.execute(new HttpParam(url + "?guid="+guid, false));
		customProgressDialog = new CustomProgressDialog(this, R.string.get_data_from_net_tip);
		customProgressDialog.show();
	}
	/**
	 * No dialog is shown here, and the current pageindex is sent, so callers must set pageindex
	 * before calling.
	 */
	private void getFavorites(boolean isRefresh) {
		this.isRefresh = isRefresh;
		httpTaskC = new HttpTask(this, comm);
		httpTaskC.execute(new HttpParam(urlC + "?guid="+guid+"&pageindex="+pageindex, false));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.et_topivdetail:
			{
				// Tapping the edit box hides the hint text.
				hintView.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_return_topicdetail:
			{
				// Four broadcasts with different action strings go out, each once, before the
				// activity finishes.
				Intent mIntent = new Intent("话题全部类型发送广播");
		         sendBroadcast(mIntent); 
				Intent intent=new Intent("话题发送广播");
				sendBroadcast(intent);
				Intent intent1=new Intent("话题页操作发送广播");
				sendBroadcast(intent1);
				Intent intent2 = new Intent("话题操作改页签发送的广播");
				sendBroadcast(intent2);  
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failures of the detail request are ignored, so the detail area stays empty. The progress
	 * dialog is closed only by a reply-list callback.
	 */
	@Override
	public void noNet(HttpTask task) {

	}

	@Override
	public void noData(HttpTask task, HttpResult result) {

	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {

	}


	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {

		System.out.println(result.getData() + "。。。。话题详细");
		// The body is parsed as one TopicDetail object and handed to the adapter's detail overload
		// of setData.
		TopicDetail topicDetail=JSON.parseObject(result.getData(), TopicDetail.class);
		topicDetailAdapter.setData(topicDetail);
	}


	@Override
	public void onRefresh() {
		// Starts again from page 1, with isRefresh true.
		pageindex = 1;
		getFavorites(true);
	}


	@Override
	public void onLoadMore() {
		// Uses pageindex as advanced by the last page that parsed.
		getFavorites(false);
	}
	
	
	/**
	 * Listens for the reply-list request. Every outcome stops the load-more footer and cancels the
	 * detail dialog, which onLoadFinish does inline.
	 */
	private HttpListener comm = new HttpListener()
	{
		@Override
		public void onTokenExpireOrForbidden(HttpTask task,HttpResult result)
		{

		}

		@Override
		public void noNet(HttpTask task)
		{
			resetListView();
			cancelDetailDialog();
		}

		@Override
		public void noData(HttpTask task, HttpResult result)
		{
			resetListView();
			cancelDetailDialog();
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result)
		{
			resetListView();
			cancelDetailDialog();
		}



		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData() + "。。。。评论列表");
			resetListView();
		// A body of two characters or fewer, such as "[]", is not parsed, so pageindex stays where
		// it is.
		if(result.getData().length() > 2){
			try
			{
				
				list = JSON.parseArray(result.getData(),Comment_t.class);	
				topicDetailAdapter.setData(list,isRefresh);
				// Load-more is enabled only when ArrayUtil.isEmpty(list, 20) returns false.
				xListView.setPullLoadEnable(!ArrayUtil.isEmpty(list,20) ? true
						: false);
				// pageindex advances only after a successful parse, so a failed parse means the
				// next request asks for the same page again.
				pageindex++;
				isFirstPage= false;
			}
			catch (Exception e)
			{	
				// A body that fails to parse shows a generic error toast and leaves the list
				// unchanged.
				ToastUtil.toastError(getApplicationContext());
			}
		}
			// The dialog is cancelled whether or not the body was used.
			if(customProgressDialog != null){
				customProgressDialog.cancel();
				customProgressDialog=null;
			}
		}
		};
		private boolean isFirstPage = true;
		
		
		/**
		 * Handles the reply post. Every path except success with Result 1 cancels pinglunDialog
		 * through cancelReplyDialog.
		 */
		private HttpListener replyListener = new HttpListener()
		{
			@Override
			public void onTokenExpireOrForbidden(HttpTask task,HttpResult result)
			{
				System.out.println("onTokenExpireOrForbidden....");
			}

			@Override
			public void noNet(HttpTask task)
			{
				System.out.println("noNet....");
				cancelReplyDialog();
			}

			@Override
			public void noData(HttpTask task, HttpResult result)
			{
				System.out.println("noData....");	
				cancelReplyDialog();
			}

			@Override
			public void onLoadFailed(HttpTask task, HttpResult result)
			{
				System.out.println("onLoadFailed....");	
				cancelReplyDialog();
			}

			@Override
			public void onLoadFinish(HttpTask task, HttpResult result)
			{
				// A Result of 1 in the JSON body means success. Any other value shows
				// testString51.
				int resultCode = JSON.parseObject(result.getData()).getIntValue("Result");	
				if(resultCode == 1){
					ToastUtil.toast(TopicDetailActivity.this, R.string.testString50);
					if(pinglunDialog !=null){
						pinglunDialog.cancel();
						pinglunDialog =null;
					}
					// Clearing the box stops the same text from being sent again.
					et_topivdetail.setText("");
					if (isno) {
						isno = false;
					}
					hintView.setVisibility(View.GONE);
					
					// Reloads page 1 with isRefresh true so the new reply is listed.
					pageindex = 1;
					getFavorites(true);
					
					pp = true;
					ppCount++;
				}else{
					ToastUtil.toast(TopicDetailActivity.this, R.string.testString51);
					cancelReplyDialog();
				}
			}
			};
			/**
			 * Stops only the load-more footer. Pull-to-refresh state is not touched here.
			 */
			private void resetListView() {
				xListView.stopLoadMore();
			}

			private void cancelDetailDialog() {
				// Setting the field to null after cancelling makes repeated calls do nothing.
				if (customProgressDialog != null) {
					customProgressDialog.cancel();
					customProgressDialog = null;
				}
			}

			private void cancelReplyDialog() {
				// Like cancelDetailDialog, a second call does nothing once the field is null.
				if (pinglunDialog != null) {
					pinglunDialog.cancel();
					pinglunDialog = null;
				}
			}
	/**
	 * Item taps in the reply list have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Token expiry on the detail request is ignored.
	 */
	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

	}

}
