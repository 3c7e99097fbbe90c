/*
 * Lets the user post a message with an image to Weibo. onCreate decodes an image file at a fixed
 * path under external storage into the bitmap field, attaches a watcher that shows how many of 140
 * characters remain, and builds a StatusesAPI from the stored access token. Send first validates
 * the text. If no token is saved for the current user, it sets pendingShare and starts
 * authorization; AuthListener persists the token and its expiry, and onRestart then rebuilds the
 * API and posts the pending message. mListener closes the progress dialog and reports the upload
 * outcome.
 */
package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.AccessTokenKeeper;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.control.CustomSharePopupWindow;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.wxapi.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.utils.UIUtils;

import java.io.File;

/**
 * 分享到新浪微博
 * 
 *
 */
public class SinaShareActivity extends Activity implements View.OnClickListener {

	public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * Comma-joined permission list passed to SinaWeiboAuth and requested during authorization.
	 */
	public static final String SCOPE = "email,direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private SinaWeiboAuth mWeiboAuth;
	private StatusesAPI mStatusesAPI;
	private Oauth2AccessToken mAccessToken;
	AuthListener authListener;
	private SsoHandler mSsoHandler;
	TextView btn_return_share;
	TextView btn_send_share;
	String userName;

	/**
	 * Holds the decoded image; getDiskBitmap fills it as a side effect, and it is what every
	 * upload sends.
	 */
	Bitmap bitmap = null;
	EditText et_send;
	ImageView img_send;
	private TextView textView2;
	private TextView wordCounterTextView = null;//字数统计
	private CustomProgressDialog customProgressDialog = null;//提示框
	/**
	 * Original hint text, restored whenever the message is back within 140 characters.
	 */
	private CharSequence textView2Default;
	/**
	 * Set when Send needs authorization first. onRestart posts once and clears it, so a later
	 * restart does not post again.
	 */
	private boolean pendingShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		/** 初始化 SinaWeiboAuth */
		mWeiboAuth = new SinaWeiboAuth(this, CONSUMER_KEY, REDIRECT_URL, SCOPE);

		btn_return_share = (TextView) this.findViewById(R.id.btn_return_share);
		btn_return_share.setOnClickListener(this);
		btn_send_share = (TextView) this.findViewById(R.id.btn_send_share);
		btn_send_share.setOnClickListener(this);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		textView2Default = textView2.getText();
		et_send = (EditText) this.findViewById(R.id.et_send);
		img_send = (ImageView) this.findViewById(R.id.img_send);
		wordCounterTextView = (TextView) this.findViewById(R.id.wordCounterTextView);
		
		
		 // The return value is not needed because getDiskBitmap writes the bitmap field directly.
		 // If the file is absent, the field stays null and the image view is set to null.
		 getDiskBitmap(getSDCardPath()+"/Demo/ScreenImages/Screen_1.png");
	
		 img_send.setImageBitmap(bitmap);
		 
		 TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// All three callbacks recount. beforeTextChanged still sees the old text, and
					// the later calls correct the display.
					textCountSet();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					textCountSet();
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					textCountSet();
				}
			};
			
		et_send.addTextChangedListener(watcher);
		
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		mStatusesAPI = new StatusesAPI(mAccessToken);
		userName = SPData.getUserName(this);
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
	private void textCountSet(){
		String textContent = et_send.getText().toString();
    	int currentLength = textContent.length();
    	// Example: 100 characters shows 40 in the normal colour. 150 characters turns the counter
    	// red, shows -10 and swaps textView2 to the over-limit text.
    	if(currentLength <= 140){
    		wordCounterTextView.setTextColor(getResources().getColor(R.color.shuru));
    		textView2.setText(textView2Default);
    		wordCounterTextView.setText(String.valueOf(140 - currentLength));
    	}else{
    		wordCounterTextView.setTextColor(Color.RED);
    		textView2.setText(R.string.testString22);
    		wordCounterTextView.setText(String.valueOf(140 - currentLength));
    	}
	}

	private Bitmap getDiskBitmap(String pathString)
	{
        try {
            File file = new File(pathString);
             // A missing file leaves bitmap unchanged, and any decode exception is swallowed with
             // the same result.
             if(file.exists()){
                   bitmap = BitmapFactory.decodeFile(pathString);
             }
        } catch (Exception e) {
              
        }
        return bitmap;
	}
	private String getSDCardPath() {
		   File sdcardDir = null;
	        //判断SD卡是否存在
	        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	        if(sdcardExist)
	        {                              
	          sdcardDir = Environment.getExternalStorageDirectory();
	        }
	        // When storage is not mounted the prefix is empty, so the image path becomes
	        // root-relative and usually fails the exists check.
	        return sdcardDir == null ? "" : sdcardDir.toString();          
	    }

	@Override
	public void onClick(View v) {
		
		String key = null;
		switch (v.getId()) {
		case R.id.btn_return_share:
			this.finish();
			break;
		case R.id.btn_send_share:
			// The saved token is looked up per user name, so another account on the same device
			// must authorize separately.
			key = SPData.getSinaWeiboAccessToken(this, userName);
			if (isChecked()) {
				// Without a saved token nothing is posted now; the post is deferred to onRestart
				// after authorization.
				if (key == null||"".equals(key)) {
					pendingShare = true;
					authorize();
					
				} else {
					String message = et_send.getText().toString();
					mStatusesAPI.upload(message, bitmap, null, null, mListener);
					customProgressDialog = new CustomProgressDialog(SinaShareActivity.this, R.string.get_data_from_net_tip);
					customProgressDialog.show();
					// Runs right after the upload is started; the image is already in memory as
					// bitmap.
					CustomSharePopupWindow.deleteAllFile();
				}
			}
			break;
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		/**  读取保存的 Token 信息，无需重复登录 */
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		mStatusesAPI = new StatusesAPI(mAccessToken);
		String key = SPData.getSinaWeiboAccessToken(this, userName);
		// Readiness is judged by the per-user key that AuthListener saves, not by mAccessToken.
		if (key == null||"".equals(key)) {
		} else if (pendingShare && isChecked()) {
			pendingShare = false;
			String message = et_send.getText().toString();
			mStatusesAPI.upload(message, bitmap, null, null, mListener);
			customProgressDialog = new CustomProgressDialog(SinaShareActivity.this, R.string.get_data_from_net_tip);
			customProgressDialog.show();
			CustomSharePopupWindow.deleteAllFile();
		}
		
	}

	/**
	 * Shows a toast and returns false for blank text or more than 140 characters. For example, 145
	 * characters reports 5 over the limit.
	 */
	private boolean isChecked() {

		boolean ret = true;
		if (StringUtils.isBlank(et_send.getText().toString())) {
			Toast.makeText(SinaShareActivity.this, R.string.testString21,
					Toast.LENGTH_SHORT).show();
			ret = false;
		}else if((et_send.getText().toString().length()) > 140){
			Toast.makeText(
					SinaShareActivity.this, 
					getString(R.string.sina_text_long_first)+(et_send.getText().toString().length() - 140)+getString(R.string.sina_text_long_last),
					Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void authorize() {
		authListener = new AuthListener();
		mWeiboAuth.authorize(authListener, 1);
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is saved twice: through AccessTokenKeeper for the API and under the user
			// name, which Send and onRestart check.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			AccessTokenKeeper.writeAccessToken(SinaShareActivity.this, mAccessToken);
			String key = values.getString("access_token");
			long expires_in = Long.parseLong(values.getString("expires_in"));

			//保存用户的信息
			SPData.setSinaWeiboAccessToken(SinaShareActivity.this, userName, key);
			// expires_in is taken as seconds and multiplied by 1000, so a value of 3600 gives a
			// deadline one hour ahead in that date format.
			SPData.setSinaWeiboTokenExpires(SinaShareActivity.this, userName, DateUtil.getDeadline(expires_in * 1000, "yyyy-MM-dd HH:mm:ss"));
			
			Toast.makeText(SinaShareActivity.this, R.string.testString24,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel() {
			Toast.makeText(SinaShareActivity.this, "Auth cancel : ",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {

			UIUtils.showToast(SinaShareActivity.this, "Auth exception : "
					+ e.getMessage(), Toast.LENGTH_LONG);
		}

	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// The response type is identified by its leading JSON key. A status list changes
				// nothing on screen.
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {

					}
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					if(customProgressDialog != null){
						customProgressDialog.cancel();
						customProgressDialog = null;
					}
					Toast.makeText(SinaShareActivity.this, R.string.testString25,
							Toast.LENGTH_LONG).show();
					SinaShareActivity.this.finish();

				}

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if(customProgressDialog != null){
				customProgressDialog.cancel();
				customProgressDialog = null;
			}
			// The exception message is parsed as the API's error body and shown, followed by a
			// generic failure toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(SinaShareActivity.this, info.toString(),
					Toast.LENGTH_LONG).show();
			Toast.makeText(SinaShareActivity.this, R.string.testString26,
					Toast.LENGTH_SHORT).show();
		}
	};

}
