/*
 * Runs the sound-wave step of device network setup: a background thread plays an audio signal
 * while a 180-second countdown runs, and after the first playback the server is asked to delete
 * and then fetch the device's MAC key. onCreate starts the animation, headset listener, playback
 * and timer. PlaySoundThread posts a message to mHandler, which starts deleteMacBySn; a successful
 * delete reply leads to getMacBySn, and a reply holding a MAC switches the screen to success.
 * Failed or empty replies go through deleteMacFailed or getMacFailed, which retry after one second
 * while timeVar allows, otherwise calling failed(). timeVar, isGetMacSuccess and isConfigNetFailed
 * are shared by the timer, the HTTP callbacks, the headset receiver and the restart paths.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ConfigNetActivityManager;
import com.dalvetia.dalvetia.model.AudioTrackManager;
import com.dalvetia.dalvetia.model.DeviceDataManager;
import com.dalvetia.dalvetia.model.OperationModel;
import com.integrity_project.smartconfiglib.FirstTimeConfig;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * 新增页面3-声波配网step3
 */
@SuppressLint("HandlerLeak")
public class SoundConfigNetActivity3 extends Activity implements HttpListener,
		View.OnClickListener {

	private final static String TAG = SoundConfigNetActivity3.class
            .getSimpleName();
	
	/**
	 * Message code that PlaySoundThread sends (as the literal 100) after its first playback;
	 * mHandler answers it by starting the delete-then-get sequence.
	 */
	private static final int FIRST_SEND_SOUDN_COMPLETE = 100;

	private ImageView iv_back;

	private Context mContext;

	/** 播放声波线程 */
	private PlaySoundThread mPlaySoundThread;

	/** 耳机插拔监听广播 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	/** 查询mackey的http请求 */
	private HttpTask getMacTask;

	/** 删除mackey的http请求 */
	private HttpTask deleteMacTask;

	private TextView tv_activity_title;

	private TextView tv_tip, tv_tip2;

	private Button btn_restart, btn_back;

	private LinearLayout btn_restart_container;

	private ImageView iv_illustration;

	private AnimationDrawable comunityAnimation, successAnimation,
			failedAnimation;

	private AnimationDrawable animationDrawable;

	/** 删除mac是否成功的标识 */
	private boolean isDeleteSuccess = false;

	/**
	 * Seconds left. Each timer tick sets it, and cancelTimer sets it to 0. The retry methods read
	 * it, so zero stops any retry that is still waiting.
	 */
	private long timeVar = 180;

	private AudioTrackManager audioTrackManager;

	/**
	 * 180 s in total with 1 s ticks. It is started at the end of onCreate, and cancelTimer sets it
	 * to null, so it cannot be started again from this class.
	 */
	private MyCountDownTimer timer = new MyCountDownTimer(180 * 1000, 1 * 1000);

	/** 耳机是否处于插入状态的标识 */
	private boolean isHeadsetPlugin = false;

	/**
	 * Server message from a reply that had no MAC. failed() shows it when the attempt did not time
	 * out, and onLoadFinish passes it to showMsgDialog.
	 */
	private String msg;
	// 设备信息
	private String device_id;
	/**
	 * Filled, with device_id and device_title, from the reply's "device" object only when add ==
	 * 1.
	 */
	private String roomid;
	private String device_title;

	/** 是否添加了新设备的标识 */
	private boolean isAddDevice = false;

	/** 配网是否失败的标识 */
	private boolean isConfigNetFailed = false;
	
	private FirstTimeConfig firstTimeConfig;
	
	/** 是否超时 */
	private boolean isOverTime = false;
	
	/**
	 * 是否开启log文件记录的开关，
	 * 文件名：dalvetia_config_net_log.txt，路径为外部存储根目录
	 */
	private boolean isWriteLogFile = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on for the whole step, so the display does not turn off during the wait
		// of up to three minutes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sound_config_net3);

		mContext = SoundConfigNetActivity3.this;

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		
		// The tip ends with an HTML link. The block below replaces its URLSpan, so tapping it
		// calls reConfigNet and does not open the address.
		String tip = getResources().getString(R.string.netconfig_init_tips_2) 
				+ "<a href=\" http://www.airbox.example\"><u>重新开始</u></a>";
		tv_tip2.setText(Html.fromHtml(tip));
		tv_tip2.setMovementMethod(LinkMovementMethod.getInstance());
		
		// 将链接替换为自定义的点击处理
		CharSequence text = tv_tip2.getText();    
        // Copies the text, removes all spans, and puts a MyURLSpan over each original link range.
        // If the text is not Spannable, the original links are kept.
        if (text instanceof Spannable) {  
              
            int end = text.length();    
            Spannable sp = (Spannable) tv_tip2.getText();   
              
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);        
              
            SpannableStringBuilder style = new SpannableStringBuilder(text);      
            // Without this, the copied URLSpan would remain under the new span and could still
            // handle the tap.
            style.clearSpans();//should clear old spans    
              
            for(URLSpan url : urls){    
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());    
                style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
            }    
              
            tv_tip2.setText(style);    
        }   

		btn_back = (Button) findViewById(R.id.btn_back);
		// Both buttons stay hidden until the attempt ends: btn_back is shown on success and
		// btn_restart on failure.
		btn_back.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);

		btn_restart_container = (LinearLayout) findViewById(R.id.btn_restart_container);
		btn_restart = (Button) findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(this);
		btn_restart.setVisibility(View.GONE);

		iv_illustration = (ImageView) findViewById(R.id.iv_illustration);
		iv_illustration
				.setBackgroundResource(R.drawable.sound_config_net3_comunity_illustration_anim);

		// The drawable becomes an AnimationDrawable once the animation resource is set as the
		// background. It is started one second later, with a null check, because failed() or
		// onDestroy may clear it before then.
		comunityAnimation = (AnimationDrawable) iv_illustration.getBackground();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (comunityAnimation != null) {
					comunityAnimation.start();
				}
			}
		}, 1000);

		/** 插拔监听 */
		headsetPlugReceiver = new HeadsetPlugReceiver();
		// HEADSET_PLUG tells the activity whether the audio cable is connected;
		// HeadsetPlugReceiver reacts when it is unplugged.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, intentFilter);
		
		String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
		String logTip = "\n\n------------------------" + dateString + "开始入网:" + "------------------------";
		
		// Writes only when isWriteLogFile is true, as with every writeToMyLogFile call.
		writeToMyLogFile(logTip);
		

		audioTrackManager = AudioTrackManager.getInstance();

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxMusic = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream to its maximum volume before playback, with the system volume UI
		// shown.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_SHOW_UI);

		// Playback starts before the countdown, and stopAllTask stops both.
		sendSound();

		timer.start();
		
		// 添加到配网activity管理类
		ConfigNetActivityManager.getInstance().add(SoundConfigNetActivity3.this);
	}

	/** 点击链接，重新配网 */
	class MyURLSpan extends ClickableSpan {    
		  
        private String mUrl;    
        MyURLSpan(String url) {      
            mUrl = url;    
        }    
          
        @Override    
        public void onClick(View widget) {    
            // Clears the highlight that the tap leaves on the TextView, then follows the same
            // restart path as the back key.
            widget.setBackgroundColor(Color.TRANSPARENT);  
            
            reConfigNet();
        }    
    }    
	
	/** 播放声波 */
	private void sendSound() {
		// The thread is created once and started only if it is not running, so repeated calls do
		// not run playback twice.
		if (mPlaySoundThread == null) {
			mPlaySoundThread = new PlaySoundThread("playSoundThread");
		}
		
		if (!mPlaySoundThread.isAlive()) {
			mPlaySoundThread.start();
		}
	}

	/** 停止播放音频 */
	private void stopPlaySound() {
		if (mPlaySoundThread != null) {
			if (mPlaySoundThread.isAlive()) {
				// Interrupting ends the loop, either at the next isInterrupted check or through
				// InterruptedException from sleep. The reference is cleared only when the thread
				// was still running.
				mPlaySoundThread.interrupt();
				mPlaySoundThread = null;
			}
		}
	}
	
	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart() is called." + "timeVar=" + timeVar);
		
		String msg = "onRestart() is called." + "timeVar=" + timeVar;
		writeToMyLogFile(msg);
		
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Reports the analytics session resume before the lifecycle logging.
		AVAnalytics.onResume(this);
		Log.i(TAG, "onResume() is called." + "timeVar=" + timeVar);
		
		String msg = "onResume() is called." + "timeVar=" + timeVar;
		writeToMyLogFile(msg);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		AVAnalytics.onPause(this);
		Log.i(TAG, "onPause() is called." + "timeVar=" + timeVar);
		
		String msg = "onPause() is called." + "timeVar=" + timeVar;
		writeToMyLogFile(msg);
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop() is called." + "timeVar=" + timeVar);
		
		String msg = "onStop() is called." + "timeVar=" + timeVar;
		writeToMyLogFile(msg);
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(headsetPlugReceiver);
		
		if (comunityAnimation != null) {
			comunityAnimation.stop();
			comunityAnimation = null;
		}
		if (successAnimation != null) {
			successAnimation.stop();
		}
		if (failedAnimation != null) {
			failedAnimation.stop();
		}
		// Stops the playback thread and the timer, and cancels any HTTP task still held, before
		// the activity goes away.
		stopAllTask();
		Log.i(TAG, "onDestroy() is called." + " " + "timeVar=" + timeVar);
		
		String msg = "onDestroy() is called." + " " + "timeVar=" + timeVar;
		writeToMyLogFile(msg);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			reConfigNet();
			break;
		case R.id.btn_back:
			// Both branches clear the setup activities and finish; only the log text depends on
			// whether a device was added.
			if (isAddDevice) {
				// 清除所有配网activity
				ConfigNetActivityManager.getInstance().clear();
				
				String msg = "\r\n\r\n\r\n-------->>" + "添加返回";
				com.dalvetia.dalvetia.common.util.Log.writeToMyLogFile(msg);
				
				finish();
			} else {
				// 清除所有配网activity
				ConfigNetActivityManager.getInstance().clear();
				
				String msg = "\r\n\r\n-------->>" + "配置返回";
				com.dalvetia.dalvetia.common.util.Log.writeToMyLogFile(msg);
				
				finish();
			}
			break;
		case R.id.btn_restart:
			reConfigNet();
			break;
		}
	}

	private void reConfigNet() {
		// After a failure, step 4 opens at once. Otherwise a dialog asks for confirmation, and its
		// negative button only closes the dialog, so the current attempt keeps running.
		if (isConfigNetFailed) {
			Intent intent = new Intent(SoundConfigNetActivity3.this, SoundConfigNetActivity4.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			ConfigNetActivityManager.getInstance().clear();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity3.this);
			builder.setTitle(R.string.default_dialog_title);
			builder.setMessage(R.string.netconfig_restart_tip);
			builder.setPositiveButton(R.string.btn_restart_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SoundConfigNetActivity3.this, SoundConfigNetActivity4.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							ConfigNetActivityManager.getInstance().clear();
						}
					});
			builder.setNegativeButton(R.string.btn_wait_text, null);
			builder.create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed and sent through reConfigNet, so it never simply finishes the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			reConfigNet();
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 停止播放、定时器及所有http task */
	private void stopAllTask() {
		stopPlaySound();
		cancelTimer();
		
		if (deleteMacTask != null) {
			deleteMacTask.cancel(true);
		}

		if (getMacTask != null) {
			getMacTask.cancel(true);
		}
	}

	/** 清除定时器 */
	private void cancelTimer() {
		Log.i(TAG, "cancelTimer() is called." + "````````````````````````````````````");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Zeroing timeVar makes retries that are already posted find timeVar > 0 false, so they do
		// nothing.
		timeVar = 0;
	}

	/** 删除mac */
	private void deleteMacBySn() {
		deleteMacTask = new HttpTask(SoundConfigNetActivity3.this,
				SoundConfigNetActivity3.this);

		// The key comes from SPData under "key", with an empty string as the default.
		String url = "https://api.private.airbox.example/v2.0/Common/DeleteDeviceMacKey?"
				+ "key="
				+ SPData.getString(SoundConfigNetActivity3.this, "key", "");
		HttpParam httpParam = new HttpParam(url, false);
		deleteMacTask.execute(httpParam);
		// 日志中不输出key
		String logUrl = url.substring(0, url.indexOf('?'));
		Log.i(TAG, "request url : " + logUrl);
		String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
		String tip = dateString + "删除mac，访问url：" + logUrl;
		
		writeToMyLogFile(tip);
		
	}

	private void deleteMacFailed() {

		// With at most one second left, the attempt fails now; otherwise the request is repeated
		// one second later. Example: timeVar 5 retries, while timeVar 1 calls failed().
		if (timeVar <= 1) {
			failed();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked again because cancelTimer may have run during the delay.
					if (timeVar > 0) {
						deleteMacBySn();
					}
				}
			}, 1000);
		}
	}

	/** 获取mac */
	private void getMacBySn() {

		getMacTask = new HttpTask(SoundConfigNetActivity3.this,
				SoundConfigNetActivity3.this);

		// Longitude and latitude are appended as returned, with no encoding.
		String lon = DalvetiaLocationManager.getInstance().getLongitude();
		String lat = DalvetiaLocationManager.getInstance().getLatitude();

		String url = "https://api.private.airbox.example/v2.0/Common/DeviceMacKey?"
				+ "key="
				+ SPData.getString(SoundConfigNetActivity3.this, "key", "")
				+ "&lon=" + lon + "&lat=" + lat;
		HttpParam httpParam = new HttpParam(url, false);
		getMacTask.execute(httpParam);
		// 日志中不输出key
		String logUrl = url.substring(0, url.indexOf('?'));
		Log.i(TAG, "request url : " + logUrl);
		String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
		String tip = dateString + "获取mac，访问url：" + logUrl;
		
		writeToMyLogFile(tip);
		
	}

	private void getMacFailed() {

		if (timeVar <= 1) {
			failed();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (timeVar > 0) {
						getMacBySn();
					}
				}
			}, 1000);
		}
	}
	
	private void failed() {
		// Stops and clears the communication animation before the failure animation replaces the
		// background.
		if (comunityAnimation != null) {
			comunityAnimation.stop();
			comunityAnimation = null;
		}
		iv_illustration
				.setBackgroundResource(R.drawable.sound_config_net3_failed_illustration_anim);
		failedAnimation = (AnimationDrawable) iv_illustration.getBackground();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Started 500 ms later, after the new background has been set.
				failedAnimation.start();
			}
		}, 500);
		// isOverTime is set only by the timer's onFinish, so a server-side failure shows the
		// server's msg instead.
		if (isOverTime) {
			tv_tip.setText(R.string.sound_config_net_failed);
		} else {
			tv_tip.setText(msg);
		}
		tv_tip2.setText(R.string.sound_config_net_failed_2);

		// Setting isConfigNetFailed makes reConfigNet restart without a dialog and makes the
		// headset receiver ignore unplugging; the restart button is shown.
		isGetMacSuccess = false;
		isConfigNetFailed = true;
		btn_restart.setVisibility(View.VISIBLE);
	}

	@Override
	public void noNet(HttpTask task) {
		Log.i(TAG, "noNet.");
		// Compares object identity to send the failure to the matching retry; callbacks for any
		// other task are ignored.
		if (deleteMacTask == task) {
			deleteMacFailed();
		} else if (getMacTask == task) {
			getMacFailed();
		}

	}

	@Override
	public void noData(HttpTask task, HttpResult result) {
		Log.i(TAG, "noData.");
		if (deleteMacTask == task) {
			deleteMacFailed();
		} else if (getMacTask == task) {
			getMacFailed();
		}

	}

	/**
	 * No action: no retry is scheduled, and the countdown's onFinish still ends the attempt.
	 */
	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result) {
		Log.i(TAG, "onLoadFailed.");
		// The retry is scheduled before the reply body is written to the log.
		if (deleteMacTask == task) {
			deleteMacFailed();
			String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
			String tip = dateString + "删除mac地址的onLoadFailed()" + result.getData();
			writeToMyLogFile(tip);
		} else if (getMacTask == task) {
			getMacFailed();
			String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
			String tip = dateString + "获取mac地址的onLoadFailed()" + result.getData();
			writeToMyLogFile(tip);
		}
	}

	/**
	 * Set when a MAC arrives; it blocks later replies, the handler's trigger and the headset
	 * dialog. failed() resets it.
	 */
	private boolean isGetMacSuccess = false;

	@Override
	public void onLoadFinish(HttpTask task, HttpResult result) {
		// A null result or an empty body for the delete request schedules nothing further.
		if (deleteMacTask == task) {
			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
					String tip = dateString + "删除mac地址的onLoadFinish()" + result.getData();
					writeToMyLogFile(tip);
					
					OperationModel deleteSNResult = JSON.parseObject(result
							.getData(), OperationModel.class);
					// A result of 1 means the deletion succeeded, so the MAC query follows; any
					// other value retries the deletion.
					if (1 == deleteSNResult.getResult()) {
						isDeleteSuccess = true;
						Log.i(TAG, "delete mac success.");
						getMacBySn();
					} else {
						Log.e(TAG, "delete mac error.");
						deleteMacFailed();
					}
				}
			}
			
		} else if (getMacTask == task) {
			if (result != null) {
				String dateString = DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
				String tip = dateString + "获取mac地址的onLoadFinish()" + result.getData();
				writeToMyLogFile(tip);
				
				// Ignores replies that arrive after cancelTimer has zeroed timeVar, or after a MAC
				// has already been taken.
				if (timeVar > 0 && !isGetMacSuccess) {
					JSONObject json = null;
					// A body that is empty once quotes are removed (for example "\"\"") counts as
					// a failure: the stored msg is shown and the query is retried.
					if (StringUtil.isEmpty(result.getData().replaceAll("\"", ""))) {
						isOverTime = false;
						Log.i(TAG, "get mac failed.");
						Log.i(TAG, "faied result : " + msg);
						if (json != null) {
							msg = json.getString("msg");
						}
						tv_tip.setText(msg);
						getMacFailed();
					} else {
						
						json = JSON.parseObject(result.getData());
						
						String mac = json.getString("mac");
						int add = json.getIntValue("add");
						// msg is kept from an earlier reply that carried no MAC. Once set, the
						// next non-empty reply that still has no MAC shows it in a dialog and
						// schedules no further query.
						if (!StringUtil.isEmpty(msg) && StringUtil.isEmpty(mac)) {
							showMsgDialog(msg);
						} else {
							if (StringUtil.isEmpty(mac)) {
								msg = json.getString("msg");
								// Stores the server message and retries, so the next reply that
								// still has no MAC takes the dialog branch.
								getMacFailed();
							} else {
								Log.i(TAG, "get mac success.");
								// The flag is set first. Then playback stops and cancelTimer
								// zeroes timeVar, which stops any retry still pending.
								isGetMacSuccess = true;
								stopPlaySound();
								cancelTimer();

								btn_restart_container.setVisibility(View.GONE);

								if (comunityAnimation != null) {
									comunityAnimation.stop();
									comunityAnimation = null;
								}
								iv_illustration
										.setBackgroundResource(R.drawable.sound_config_net3_success_illustration_anim);
								successAnimation = (AnimationDrawable) iv_illustration
										.getBackground();

								new Handler().postDelayed(new Runnable() {
									public void run() {
										successAnimation.start();
									}
								}, 500);

								// Keeps the MAC key in the DeviceDataManager singleton for use
								// outside this screen.
								DeviceDataManager.getInstance().setDeviceMacKey(
										mac);

								btn_back.setVisibility(View.VISIBLE);

								// add 1 means a new device was added, and its details are read;
								// add 0 only shows the success text. Any other value leaves the
								// tips unchanged, but the back button and broadcasts still follow.
								if (add == 1) {
									isAddDevice = true;
									JSONObject json2 = json
											.getJSONObject("device");
									device_id = json2.getString("device_id");
									roomid = json2.getString("roomid");
									device_title = json2.getString("title");

									tv_tip.setText("设备添加成功，您可以拔掉音频线");
									tv_tip2.setText("");
								} else if (add == 0) {
									isAddDevice = false;
									tv_tip.setText(R.string.sound_config_net_success);
									tv_tip2.setText("");
								}

								// 发送广播通知设备列表刷新
								Intent devicesChangedIntent = new Intent(
										"action.device_list_changed");
								devicesChangedIntent.putExtra("isDeviceListChangedBySort", false);
								devicesChangedIntent.putExtra("isDeviceListChangedByDelete", false);
								devicesChangedIntent.putExtra("isDeviceListChangedByAdd", true);
								mContext.sendBroadcast(devicesChangedIntent);
								mContext.sendBroadcast(new Intent(DeviceListActivity.DELETES_UPDATE));
								

							}
						}
					}
					
				}
			}
		}
	}
	
	/** 显示警告对话框 */
	private void showMsgDialog(String msg) {
		// The dialog cannot be cancelled, so its only way out is OK, which opens step 4 and clears
		// the setup activities.
		AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity3.this);
		builder.setTitle(R.string.default_dialog_title);
		builder.setMessage(msg);

		builder.setPositiveButton(R.string.btn_sure_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(SoundConfigNetActivity3.this, SoundConfigNetActivity4.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						ConfigNetActivityManager.getInstance().clear();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Set before failed() so the timeout text is chosen instead of msg.
			isOverTime = true;
			failed();
			String tip = "MyCountDownTimer的onFinish() is called." + "timeVar=" + timeVar;
			writeToMyLogFile(tip);
		}

		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division, for example 175,400 ms left gives 175.
			timeVar = millisUntilFinished / 1000;
			String tip = "MyCountDownTimer的onTick() is called." + "timeVar=" + timeVar;
			writeToMyLogFile(tip);
		}
	}

	/** 声波配网播放线程 */
	class PlaySoundThread extends Thread {

		public PlaySoundThread(String name) {
			super(name);
		}

		private int playCountTime = 0;

		private final int RETRYTIME = 3;

		@Override
		public void run() {
			// Playback is limited to 120 s of wall-clock time, less than the 180 s countdown; an
			// interrupt ends it sooner.
			long temp = new Date().getTime() + 120000;
			while (true) {
				if (isInterrupted() || new Date().getTime() >= temp) {
					break;
				}
				try {
					// The first pass uses the first preamble array with a 2 s pause, then notifies
					// mHandler. Later passes use the second preamble with a 100 ms pause. Each
					// pass plays the data for about one second.
					if (playCountTime == 0) {
						audioTrackManager.init(DeviceDataManager.getInstance()
								.getPreByteArray1(),
								DeviceDataManager.getInstance().getByteArray());
						audioTrackManager.playPre();
						sleep(2 * 1000);
						audioTrackManager.play();
						sleep(1 * 1000);
						audioTrackManager.stop();
						
						// Sent only once, because playCountTime is no longer 0 after the first
						// pass.
						mHandler.sendEmptyMessage(100);
					} else {
						audioTrackManager.init(DeviceDataManager.getInstance()
								.getPreByteArray2(),
								DeviceDataManager.getInstance().getByteArray());
						audioTrackManager.playPre();
						sleep(100);
						audioTrackManager.play();
						sleep(1 * 1000);
						audioTrackManager.stop();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// The exception clears the interrupt flag, so the loop must break here instead
					// of relying on the isInterrupted check.
					break;
				}
				playCountTime++;
			}
		}
	}

	class HeadsetPlugReceiver extends BroadcastReceiver {
		private final static String TAG = "HeadsetPlugReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// state 0 means unplugged and 1 means plugged. Unplugging counts only after a
				// plug-in was seen, which the sticky HEADSET_PLUG broadcast can deliver right
				// after registration.
				if (intent.getIntExtra("state", 0) == 0 && isHeadsetPlugin) {
					isHeadsetPlugin = false;

					// 如果已获取到mac或配网已失败，则不处理
					if (!isGetMacSuccess && !isConfigNetFailed) {
						stopPlaySound();

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.default_dialog_title);
						builder.setMessage(R.string.send_sound_interrupted_tip);
						builder.setPositiveButton(R.string.btn_sure_text,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(SoundConfigNetActivity3.this, SoundConfigNetActivity4.class);
										startActivity(intent);

										ConfigNetActivityManager.getInstance().clear();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.setCancelable(false);
						dialog.show();
					}
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadsetPlugin = true;
				}
			}
		}
	}
	
	/** 向入网log文件中写入数据 */
	private void writeToMyLogFile(String tip) {
		// Off by default. When enabled, each call appends the text plus a blank line to a file in
		// the external storage root; any exception is printed and dropped.
		if (isWriteLogFile) {
			try {
				String filePath = Environment.getExternalStorageDirectory().getPath() + "/dalvetia_config_net_log.txt";

				FileOutputStream outStream = new FileOutputStream(filePath, true);
				//写入相应的字符串
				
				tip += "\n\n";
				outStream.write(tip.getBytes());
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * and the playback thread can start HTTP requests and UI changes through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_SEND_SOUDN_COMPLETE:
				// 第一次播放声波结束后，先删除mac，再获取mac地址
				if (!isGetMacSuccess) {
					deleteMacBySn();
				}
				break;
			}
		}
	};
}
