/*
 * Asks a score service for a device's score and plays a ring progress animation before handing off
 * to the details screen. Each HttpListener outcome becomes a message code for the handler: codes 1
 * to 3 show a warning dialog, and code 4 runs the animation. The animation counts from 10 to 100
 * on a Timer thread, then starts CompleteScoreDetilsActivity with the raw response and finishes.
 * The shared timer field lets onDestroy cancel the timer and stop that hand-off.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.control.CustomScoreProgressView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ScoreProgressActivity 
 * @Description: 监测反馈下 环形百分比进度条
 *
 */
public class ScoreProgressActivity extends Activity {
	/*环形进度条效果扫描变量*/
	private int mTotalProgress; 
	private int mCurrentProgress;
	private Timer timer;
	
	private CustomScoreProgressView score_progress_view;
	
	private String resultScore;
	
	/**
	 * Cleared by noNet; showSelectDialog reads it to choose the network wording.
	 */
	private boolean noNetInterruptFlag = true;
	
	/**
	 * Cleared by onLoadFailed; used the same way as noNetInterruptFlag.
	 */
	private boolean loadFailedFlag = true;
	private Dialog dialog;
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper, and the dialog
	 * and animation start run on the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 3 open the same dialog; its text differs only through the two flags set
			// before codes 2 and 3 are sent.
			switch (msg.what) {//1.此设备信息没上传至过服务器, 进行提示用户. 2.没有网络 3.加载失败
			case 1:
				showSelectDialog();
				break;
			case 2://没有网络
				showSelectDialog();
				break;
			case 3:
				showSelectDialog();
				break;
			case 4://加载成功且有sv值
				revolveCircleProgress();
				break;
			default:
				break;
			}
		}
	};
	
	private HttpListener getDeviceScoreInfo = new HttpListener() {
		
		@Override
		public void onTokenExpireOrForbidden(HttpTask task,
				HttpResult result) {
		}
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// A null or empty body sends no message, so the ring stays at 0 and no dialog appears.
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// The raw body is kept so it can be passed unchanged to the details screen.
			resultScore = result.getData();//获取反馈数据
			
			try {
				JSONObject jsonObject = new JSONObject(result.getData());
				// A missing "sv" key makes get() throw, and the catch then sends code 1, so the
				// dialog is shown. A key whose value is JSON null gives code 1.
				if (JSONObject.NULL == jsonObject.get("sv")) {//没有此值,就进行提示用户
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 4;
					handler.sendMessage(msg);//加载成功且有sv值,开始执行 环形百分比进度条
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask task,
				HttpResult result) {
			Message msg = Message.obtain();
			msg.what = 3;
			// The flag is set before the message is sent, so the dialog sees it when the handler
			// runs.
			loadFailedFlag = false;
			handler.sendMessage(msg);
		}
		
		@Override
		public void noNet(HttpTask task) {
			Message msg = Message.obtain();
			msg.what = 2;
			noNetInterruptFlag = false;
			handler.sendMessage(msg);
		}
		
		@Override
		public void noData(HttpTask task, HttpResult result) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score_progress);
		
		initVariable();
		initView();
		
		getDeviceScoreData();//获取空气质量得分
	}
	
	/**
	 * 获取空气质量得分
	 */
	private void getDeviceScoreData() {
		HttpTask getDeviceScoreInfo = new HttpTask(this, this.getDeviceScoreInfo);  
		// Both path parts come from the launch intent's "currentDeviceId" and "detype" extras.
		String url = "http://api.scoreservice.example/v2.2/devices/" + getIntent().getStringExtra("currentDeviceId") + "/" + "Score/1/" + getIntent().getStringExtra("detype");
		getDeviceScoreInfo.execute(new HttpParam(url, false));
	}
	
	private void initVariable() {
		// Starting values only; revolveCircleProgress sets both again before animating.
		mTotalProgress = 100;
		mCurrentProgress = 10;
	}

	private void initView() {
		score_progress_view = (CustomScoreProgressView)findViewById(R.id.score_progress_view);
		// The ring stays empty until the response decides between animation and dialog.
		score_progress_view.setProgress(0);
	}
	
	/**
	 * 环形进度条效果变化
	 */
	private void revolveCircleProgress(){
		
		mTotalProgress = 100;//总进度

		score_progress_view.setProgress(10);//设置ratio率（环形进度条），统一单位
		mCurrentProgress = 10;
				
		timer = new Timer();     
		timer.schedule(new TimerTask() {     
			@Override    
			public void run() {    
				// The first timer run does the whole sweep: 90 steps of 20 ms each, about 1.8 s
				// after the 490 ms delay.
				while(mCurrentProgress < mTotalProgress){    
					       
					mCurrentProgress+=1;    
					score_progress_view.setProgress(mCurrentProgress);//获取ratio率（环形进度条），统一单位
					
					try {    
						Thread.sleep(20);    
					} catch (Exception e) { 
						e.printStackTrace();
					}    
				}    

				// The field is read once into a local, so the null check and cancel() use the same
				// Timer even if onDestroy clears the field meanwhile.
				Timer t = timer;
				// If onDestroy has already nulled timer, this check fails and the details screen
				// is not opened.
				if(mCurrentProgress == 100 && t != null){
					//取消定时器	
					t.cancel();
					timer = null;
					
					Intent intent = new Intent(ScoreProgressActivity.this, CompleteScoreDetilsActivity.class);
					intent.putExtra("resultScore", resultScore);
					intent.putExtra("currentDeviceId", getIntent().getStringExtra("currentDeviceId"));
					intent.putExtra("detype", getIntent().getStringExtra("detype"));
					startActivity(intent);
					finish();
				}			
							
			}
		}, 490, 1000);
	}
	
	/**
	 * 弹出评分无法继续的提示框
	 */
	private void showSelectDialog() {
		// The ring drops to 5 as the dialog appears.
		score_progress_view.setProgress(5);
		
		dialog = new Dialog(this, R.style.score_dialog);
		View view = View.inflate(this, R.layout.score_warning, null);
		TextView tv_warning = (TextView) view.findViewById(R.id.tv_warning);
		
		// Without either flag cleared, as in the code 1 case, the layout's own warning text is
		// shown.
		if (!noNetInterruptFlag || !loadFailedFlag) {
			tv_warning.setText("网络不给力，评分无法继续!");
		}
		
		view.findViewById(R.id.score_warning_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Closing the dialog also closes this activity; the button is the only exit
				// offered.
				finish();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view );
		Window dialogWindow =dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
 		dialog.getWindow().setGravity(Gravity.CENTER);
		// Touches outside the dialog are ignored, leaving the button as the only way to close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the field first is what stops a running timer task from opening the details
		// screen.
		Timer t = timer;
		timer = null;
		if (t != null) {
			t.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is not called and every key is reported unhandled, so Activity's default key
		// handling is skipped here.
		return false;
	}
	
}
