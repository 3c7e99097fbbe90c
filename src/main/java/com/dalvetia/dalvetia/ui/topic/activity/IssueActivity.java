/*
 * Lets the user write a topic title and body, pick a topic type from a full-screen popup and post
 * it as JSON. onCreate starts loading the type list through typeL, which fills OptionsAdapter
 * together with the Handler, and handleMessage sets selIndex from messages with what 1. The
 * popup's confirm button turns that index into typeid. The popup and the type row's click handler
 * are built on the first window focus change, and bugflag stops a second popup from being queued
 * until dismiss re-arms it. Sending checks lengths and fields in order, shows a progress dialog
 * and then moves on to PersonalCenterActivity whatever the server answers.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.SearchWather;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.model.TopicClassify;
import com.dalvetia.dalvetia.ui.topic.adapter.OptionsAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发话題
 */
public class IssueActivity extends Activity implements View.OnClickListener,HttpListener,Handler.Callback{
	final public static String ACTION_TOPIC_LIST = "action.topic_list";
	EditText et_title_issue,et_main_issue;
	Button btn_send_issue,btn_return_issue,btn_cancel_type,btn_confirm_type;
	/**
	 * title and main hold the trimmed text at send time; typeid stays null until a type is
	 * confirmed, and sending is refused while it is null.
	 */
	String title,main,typeid;
	HttpTask httpTask;
	RelativeLayout topic_type;
	String url = "http://api.topics.example/v2.0/Conversation/Add";//发表话题
	String urlT = "http://api.topics.example/v2.0/Conversation/Typelist";//话题类型
	ImageView iv_xuan;
	/**
	 * Index of the chosen type in list, set by handleMessage; it starts at 0, so confirming
	 * without a choice takes the first type.
	 */
	int selIndex;
	/**
	 * Assigned by the timer in onCreate and used by the type row's click handler to hide the
	 * keyboard.
	 */
	InputMethodManager imm;
	private Handler handler;
	private CustomProgressDialog customProgressDialog = null;//加提示框
	public boolean flg = true;
	private PopupWindow selectPopupWindow = null;//类型选择弹窗
	View loginwindow;//类型选择view
	private OptionsAdapter optionsAdapter=null;//适配器
	private ListView listView=null;//选择条目
	/**
	 * Type list from the server, read by the confirm button; null until typeL parses a response.
	 */
	private List<TopicClassify> list;
	
	private boolean flag = false;//判断初始化控件是否完成，没有完成不响应任何按钮事件
	private boolean bugflag = true;//弹窗未显示时为true，防止重复弹出
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue);
        iv_xuan = (ImageView) findViewById(R.id.iv_xuan);
	    btn_return_issue = (Button) findViewById(R.id.btn_return_issue);
	    btn_send_issue = (Button) findViewById(R.id.btn_send_issue);
	    btn_return_issue.setOnClickListener(this);
	    btn_send_issue.setOnClickListener(this);
        
	    et_main_issue = (EditText) findViewById(R.id.et_main_issue);
        et_title_issue = (EditText) findViewById(R.id.et_title_issue);
        et_title_issue.setFocusable(true);  
        et_title_issue.setFocusableInTouchMode(true);  
        et_title_issue.requestFocus();
        topic_type = (RelativeLayout) findViewById(R.id.topic_type);
        // The watcher gets the title field and this activity; the send button reads its static is
        // flag.
        et_title_issue.addTextChangedListener(new SearchWather(et_title_issue,this));
        // About 500 ms after creation a timer thread toggles the soft keyboard, with the title
        // field already focused above.
        Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) IssueActivity.this.getSystemService(IssueActivity.this.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}, 500);
        optionsAdapter = new OptionsAdapter(getApplicationContext());
        // This activity is the Handler's callback, so its messages reach handleMessage.
        handler = new Handler(this);
        // The type list is requested once per creation; the popup's list shows it through
        // optionsAdapter.
        HttpTask httpTask = new HttpTask(getApplicationContext(), typeL);
        httpTask.execute(new HttpParam(urlT, false));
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
	private HttpListener typeL = new HttpListener() {
		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData()+"。。。。话题类型");
			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())){
						// The parsed list is both the confirm button's source of typeid and,
						// together with the handler, the adapter's data.
						list = JSON.parseArray(result.getData(),TopicClassify.class);
						optionsAdapter.setData(handler,list);
				}
			}
		}
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}
		@Override
		public void noNet(HttpTask task) {
		}
		@Override
		public void noData(HttpTask task, HttpResult result) {
		}
	};
	/**
	 * 限制输入文字
	 */
	private Boolean textTitleCountSet(){
		// Accepts 2 to 18 characters of the untrimmed title: 1 character shows testString35 and 19
		// shows testString36, and either returns false.
		String textContent = et_title_issue.getText().toString();
		int bLen = textContent.length();
		Boolean isOK =true;
		if(bLen <= 18) {
			if(bLen < 2) {
				Toast.makeText(this, R.string.testString35, Toast.LENGTH_SHORT).show();
				isOK =false;
			}
		}else {
			Toast.makeText(this, R.string.testString36, Toast.LENGTH_SHORT).show();
			isOK =false;
		}
		return isOK;
	}
	private Boolean textMainCountSet(){
		// Same rule for the body with a range of 2 to 600 characters, so 1 character shows
		// testString37 and 601 shows testString38.
		String textContent = et_main_issue.getText().toString();
		int bLen = textContent.length();
		Boolean isOK =true;
		if(bLen <= 600) {
			if(bLen < 2) {
				Toast.makeText(this, R.string.testString37, Toast.LENGTH_SHORT).show();
				isOK =false;
			}
		}else {
			Toast.makeText(this, R.string.testString38, Toast.LENGTH_SHORT).show();
			isOK =false;
		}
		return isOK;
	}
	/**
	 * 等待线程执行完，显示popupwindow初始化控件
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The body runs at most once, since flag becomes true; later focus changes do nothing, and
		// until the first one the type row has no click handler.
		while (!flag) {
			initWedget();
			flag =true;
		}
	}
	/**
	 * popupwindow初始化控件
	 */
	private void initWedget(){
		topic_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bugflag goes false here and returns to true only in dismiss's timer, so repeated
				// taps do not queue more popups.
				if(flag && bugflag){
					 imm.hideSoftInputFromWindow(et_title_issue.getWindowToken(), 0); 
					// The popup is shown 600 ms after the keyboard is asked to hide.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							popupWindwShowing();
						}
					}, 600);
					bugflag =false;
				}
			}
		});
		
		initPopuWindow();
	}
	/**
	 * 初始化PopupWindow
	 */
	private void initPopuWindow()
	{
		//获取类型选择布局的视图
		loginwindow = getLayoutInflater().inflate(R.layout.type, null);
		//选择类型列表
		listView = (ListView) loginwindow.findViewById(R.id.list);
		listView.setAdapter(optionsAdapter);
		btn_cancel_type = (Button) loginwindow.findViewById(R.id.btn_cancel_type);
		btn_cancel_type.setOnClickListener(this);
		btn_confirm_type = (Button) loginwindow.findViewById(R.id.btn_confirm_type);
		btn_confirm_type.setOnClickListener(this);
		//创建全屏的PopupWindow实例
		selectPopupWindow = new PopupWindow(loginwindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		//点击外部消失
		selectPopupWindow.setOutsideTouchable(true);
		// A touch on the popup's root view dismisses the popup while it is showing, and returning
		// true consumes the event.
		loginwindow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
					dismiss();
				}
				return true;
			}
		});
	}
	//popupwindow展现的类
	public void popupWindwShowing(){
		//设置PopupWindow显示在顶部
		selectPopupWindow.showAtLocation(loginwindow, Gravity.TOP, 0, 0);
	}
	/**
	 * 取消popupwindow页面
	 */
	public void dismiss(){
		// The popup closes at once; 100 ms later a timer thread toggles the keyboard back and
		// re-arms bugflag for the next tap on the type row.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inMethodManager= (InputMethodManager) IssueActivity.this.getSystemService(IssueActivity.this.INPUT_METHOD_SERVICE);  
				inMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
				bugflag =true;
			}
		}, 100);
		selectPopupWindow.dismiss();
	}
	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Only what 1 is handled, reading selIndex from the message bundle; returning false lets
		// the Handler's own handleMessage run as well.
		switch (msg.what) {
			case 1:
				selIndex = data.getInt("selIndex");
				break;
			default:
				break;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return_issue:
				finish();
				break;
			case R.id.btn_send_issue:
				title = et_title_issue.getText().toString().trim();
				main = et_main_issue.getText().toString().trim();
				// Checks run in this order, and the first that fails shows its own toast: the
				// watcher's static is flag, the two length checks, a non-empty trimmed title and
				// body, then a chosen type.
				if(!SearchWather.is){
					if(textTitleCountSet() && textMainCountSet()){
						// The length checks count untrimmed text, so a title of two spaces passes
						// them but is empty here after trim.
						if(title.length() > 0){
							if(main.length() > 0){
								if(typeid != null){
									JSONObject jsonObj = new JSONObject();
									jsonObj.put("title", title);
									jsonObj.put("content", main);
									jsonObj.put("typeid", typeid);
									httpTask = new HttpTask(getApplicationContext(), this);
									// The JSON body carries title, content and typeid; the dialog
									// is shown before execute and closed by whichever listener
									// callback runs.
									HttpParam httpParam = new HttpParam(url,true);
									httpParam.setJsonParams(jsonObj.toJSONString());
									//提示用户耐心等待
									customProgressDialog = new CustomProgressDialog(this,R.string.get_data_from_net_tip);
									customProgressDialog.show();
									httpTask.execute(httpParam);
								}else {
									ToastUtil.toast(this,R.string.testString39);
								}
							}else {
								ToastUtil.toast(this,R.string.testString40);
							}
						}else {
							ToastUtil.toast(this,R.string.testString41);
						}
					}
				}else {
					ToastUtil.toast(this,R.string.testString42);
				}
				break;
			case R.id.btn_cancel_type:
				dismiss();
				break;
			case R.id.btn_confirm_type:
				// Acts only once the type list has loaded and selIndex is inside it; otherwise the
				// popup stays open.
				if(list!=null && selIndex < list.size()){
					typeid = list.get(selIndex).getTypeid();
					// The check-mark image shows that typeid is now set.
					iv_xuan.setBackgroundResource(R.drawable.duihao);
					dismiss();
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void noNet(HttpTask task) {
		// Nulling the dialog after cancel makes any later callback skip it.
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		ToastUtil.toast(this,R.string.testString43);
	}
	@Override
	public void noData(HttpTask task, HttpResult result) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		ToastUtil.toast(this,R.string.testString43);
	}
	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		ToastUtil.toast(this,R.string.testString43);
	}
	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		JSONObject jsonObj = JSONObject.parseObject(result.getData());
		// getIntValue yields 0 when Result is absent, which counts as failure like any value other
		// than 1.
		int LoginResult = jsonObj.getIntValue("Result");
		if (LoginResult == 1) {
			ToastUtil.toast(this,R.string.testString44);
		} else {
			ToastUtil.toast(this,R.string.testString43);
		}
		// Success and failure both lead here: PersonalCenterActivity is started, the running one
		// held in its static instance field is finished, then this activity; that field must be
		// set.
		Intent intent = new Intent(this,PersonalCenterActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.drawable.back_left_in, R.drawable.back_right_out);
		PersonalCenterActivity.instance.finish();
		finish();
	}
	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
	}
}
