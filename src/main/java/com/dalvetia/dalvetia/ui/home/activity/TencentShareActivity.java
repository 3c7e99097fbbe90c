/*
 * Lets the user write a short post with an attached screenshot and publish it through the Tencent
 * Weibo SDK. onCreate reads the access token stored for the current user name, builds the API
 * object and loads the screenshot bitmap, while a text watcher keeps a remaining-character counter
 * against a 140-character limit. The send button rebuilds the API from the stored token. With no
 * token it sets pendingAuthPost and starts SSO authorization, whose success callback stores the
 * token under per-user keys, and onRestart then posts the pending text. Post results come back
 * through onResult, which closes the progress dialog and finishes the activity on success.
 */
package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.control.CustomSharePopupWindow;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.wxapi.StringUtils;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.File;

/** 
 * @desc 腾讯微博分享界面
 */

public class TencentShareActivity extends Activity implements View.OnClickListener, HttpCallback {
    /**
     * Application context, set in onCreate and used for every token read and write, so stored
     * values do not depend on this activity instance.
     */
    private Context context;
    ImageView img_send;
    EditText et_send;
    /**
     * Screenshot decoded by getDiskBitmap; it stays null when the file is absent, and it is passed
     * to addPic as it is.
     */
    Bitmap bitmap = null;
    /**
     * Read once in onCreate and used as the suffix of the token, expiry, refresh-token and
     * authorization-time keys, so each app user keeps a separate authorization.
     */
    String userName;
    TextView btn_return_share;
    TextView btn_send_share;
    private TextView textView2;
    /**
     * Original text of textView2, captured in onCreate so textCountSet can put it back once the
     * text is 140 characters or fewer again.
     */
    private CharSequence textView2Default;
    /** 腾讯微博接口访问类*/
    private WeiboAPI weiboAPI;
    /** 腾讯微博认证后授权的账号信息，用此信息对象来构造api类的对象*/
    private AccountModel account;
    
    /**
     * Null or empty when no authorization is stored. The authorization callback writes only to
     * storage, never to this field, so the field is reread from storage before each send and in
     * onRestart.
     */
    private String accessToken;
    
    /** 发送时因未授权而转去授权，返回后需补发*/
    private boolean pendingAuthPost = false;
    
    /** 地理位置信息*/
    private Location mLocation;
    
    private TextView wordCounterTextView = null;
    
    /**
     * Non-null only while a post is in flight; onResult cancels it and resets it to null.
     */
    private CustomProgressDialog customProgressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//始终显示输入法
        
        this.context = this.getApplicationContext();
        
        //初始化微博接口类实例
        userName = SPData.getUserName(this);
        accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN_"+userName);//获取已经存在的accessToken
        // A null or empty token still yields an account and API object; the send paths check the
        // token before posting.
        account = new AccountModel(accessToken);
        weiboAPI = new WeiboAPI(account);
        
        btn_return_share = (TextView) findViewById(R.id.btn_return_share);
        btn_return_share.setOnClickListener(this);
        
        btn_send_share = (TextView) findViewById(R.id.btn_send_share);
        btn_send_share.setOnClickListener(this);
        
        textView2 = (TextView) findViewById(R.id.textView2);
        textView2Default = textView2.getText();
        
        et_send = (EditText) findViewById(R.id.et_send);
        img_send= (ImageView) findViewById(R.id.img_send);
        wordCounterTextView = (TextView) findViewById(R.id.wordCounterTextView);
        
        // getDiskBitmap decodes only when the file exists, so otherwise bitmap stays null and
        // setImageBitmap(null) shows no image.
        getDiskBitmap(getSDCardPath() + "/Demo/ScreenImages"+"/Screen_1" + ".png");
        img_send.setImageBitmap(bitmap);
        
        // Each of the three callbacks calls textCountSet, which reads the whole field rather than
        // the change arguments, so running it several times per edit gives the same result.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCountSet();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                textCountSet();
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                textCountSet();
            }
        };
        
        et_send.addTextChangedListener(watcher);
    }
    
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch(v.getId()){
            case R.id.btn_return_share:
                imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0); //强制隐藏键盘
                this.finish();
                break;
                
            case R.id.btn_send_share:
                // 获取用户输入内容
                String content = et_send.getText().toString();
                // The suffix (11 characters) is appended only if the total stays within 140. For
                // example, 129 typed characters become 140 with the suffix, while 130 typed
                // characters are sent without it because 141 would exceed the limit.
                String suffix = "  iKair空气胶囊";
                if (content.length() + suffix.length() <= 140) {
                    content = content + suffix;
                }
                // Reread because an authorization finished since onCreate may have stored a token.
                accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN_"+userName);//获取已经存在的accessToken
                account = new AccountModel(accessToken);
                weiboAPI = new WeiboAPI(account);
                // isChecked shows its own toast for blank or over-long text, so nothing else
                // happens here when it fails.
                if(isChecked()){
                    if (accessToken == null || "".equals(accessToken)) {
                        // Key and secret come from the SDK's config properties; Long.valueOf
                        // throws NumberFormatException if APP_KEY is missing or not numeric.
                        long appid = Long.valueOf(Util.getConfig().getProperty(
                                "APP_KEY"));
                        String app_secket = Util.getConfig().getProperty(
                                "APP_KEY_SEC");
                        // Set before authorization starts so onRestart, which runs when control
                        // returns from the authorization screen, knows to post the text.
                        pendingAuthPost = true;
                        auth(appid, app_secket);
                        
                    } else {
                        customProgressDialog = new CustomProgressDialog(this, R.string.get_data_from_net_tip);
                        customProgressDialog.show();
                        
                        // 如果同步地理位置，传入地理信息，如果不同步传入0，0即可
                        double synclbs = 0;
                        double synclat = 0;
                        if (mLocation != null) {
                            synclbs = mLocation.getLongitude();
                            synclat = mLocation.getLatitude();
                            
                        } else {
                            // 执行发表进入content中
                            weiboAPI.addPic(this, content.toString(), "json",
                                    synclbs, synclat, bitmap, 0, 0, this, null,
                                    4, userName);
                        }
                        
                        //分享完毕后删除截图
                        CustomSharePopupWindow.deleteAllFile();
                    }
                }
                
                break;
        }
    }
    
    @Override  
    protected void onRestart() {
        super.onRestart();
        String content = et_send.getText().toString();
        // onRestart runs when the authorization screen or client app hands control back. If the
        // send button started authorization, a token is now stored and the text passes
        // isChecked(), the current text is posted right away without another tap.
        accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN_"+userName);//获取已经存在的accessToken
        account = new AccountModel(accessToken);
        weiboAPI = new WeiboAPI(account);
        
        // The empty branch does nothing unless all of these hold: the send button started
        // authorization, a non-empty token is now stored, and the text passes isChecked.
        // pendingAuthPost stays set while the token is still missing, so a later restart after
        // authorization can still post.
        if (!pendingAuthPost || accessToken == null || "".equals(accessToken) || !isChecked()) {
        } else {
            // Cleared before posting so a later restart, such as returning from another app, does
            // not post the same text again.
            pendingAuthPost = false;
            customProgressDialog = new CustomProgressDialog(this, R.string.get_data_from_net_tip);
            customProgressDialog.show();
            
            // 如果同步地理位置，传入地理信息，如果不同步传入0，0即可
            double synclbs = 0;
            double synclat = 0;
            if (mLocation != null) {
                synclbs = mLocation.getLongitude();
                synclat = mLocation.getLatitude();
                
            } else {
                // 执行发表进入content中
                weiboAPI.addPic(this, content, "json", synclbs,
                        synclat, bitmap, 0, 0, this, null, 4, userName);
            }
            
            //分享完毕后删除截图
            CustomSharePopupWindow.deleteAllFile();
        }
    }

    /**
     * The counter shows 140 minus the current length and goes negative when over. At 150
     * characters it shows -10 in red and textView2 switches to the over-limit string. At 140 or
     * fewer it shows the remaining count in the normal color and restores the default text.
     */
    private void textCountSet() {
        String textContent = et_send.getText().toString();
        int currentLength = textContent.length();
        if (currentLength <= 140) {
            wordCounterTextView.setTextColor(getResources().getColor(R.color.shuru));
            textView2.setText(textView2Default);
            wordCounterTextView.setText(String.valueOf(140 - currentLength));
        } else {
            wordCounterTextView.setTextColor(Color.RED);
            textView2.setText(R.string.testString22);
            wordCounterTextView.setText(String.valueOf(140 - currentLength));
        }
    }
    
    @Override  
    public void onPause() {
        super.onPause();  
        // AVAnalytics.onPause and onResume are called in pairs from the matching lifecycle methods
        // of this screen.
        AVAnalytics.onPause(this);
    }
    
    @Override  
    public void onResume() {
        super.onResume();  
        AVAnalytics.onResume(this);
    }
    
    /** 判断是否已经输入文字且未超出字数限制*/
    private boolean isChecked() {
        // Blank is judged by StringUtils.isBlank. The over-limit toast puts the excess count
        // between two message strings; for example, 145 characters shows 5.
        boolean ret = false;
        if (StringUtils.isBlank(et_send.getText().toString())) {
            Toast.makeText(this, R.string.testString21, Toast.LENGTH_SHORT).show();
            
        } else {
            if(et_send.getText().toString().length()>140){
                Toast.makeText(this, 
                        getString(R.string.testString22)+(et_send.getText().toString().length() - 140)+getString(R.string.testString23), 
                        Toast.LENGTH_SHORT).show();
            } else {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * 转化Bitmap对象
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Writes the decoded bitmap into the field as well as returning it, and onCreate relies on
        // the field. Any exception is swallowed and leaves the previous value, and decodeFile
        // returns null for a file it cannot decode.
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    /**
     * 获取sd卡路径
     */
    private String getSDCardPath() {
        File sdcardDir = null;
        // Returns the external storage root only when the state is MEDIA_MOUNTED; otherwise it
        // returns an empty string, which leaves the caller's path starting at the filesystem root.
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir == null ? "" : sdcardDir.toString();
    }
    
    @Override
    public void onResult(Object object) {
        // Closes the dialog only if a post opened one and it is still showing; resetting it to
        // null keeps a later result from touching the old dialog.
        if(customProgressDialog != null && customProgressDialog.isShowing()){
            customProgressDialog.cancel();
            customProgressDialog = null;
        }
        // Only a non-null, non-expired, successful ModelResult shows the success toast and
        // finishes the screen. Null, expired or failed results leave the screen open with the
        // typed text kept.
        if(null != object ){
            ModelResult result = (ModelResult) object;
            // 判断是否授权过期
            if (!result.isExpires()) {
                // 取得返回结果判断是否执行成功
                if (result.isSuccess()) {
                    Toast.makeText(TencentShareActivity.this, 
                            R.string.testString25, Toast.LENGTH_SHORT).show();
                    Log.d("发送成功", object.toString());
                    this.finish();
                }
            }
        }
    }
    
    /**
     * Registers an SSO listener and then starts the flow with AuthHelper.auth. If the client app
     * is missing or its version does not match, the listener falls back to the SDK's Authorize
     * activity and passes userName so it can store under the same per-user keys. Every listener
     * path unregisters the helper.
     */
    private void auth(long appid, String app_secket){
        final Context context = getApplicationContext();
        AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                AuthHelper.unregister(TencentShareActivity.this);
                Intent i = new Intent(TencentShareActivity.this, Authorize.class);
                
                //传入userName
                i.putExtra("userName", userName);
                startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(TencentShareActivity.this);
                Intent i = new Intent(TencentShareActivity.this, Authorize.class);
                
                //传入userName
                i.putExtra("userName", userName);
                startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {
                AuthHelper.unregister(TencentShareActivity.this);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // These keys carry the userName suffix to match the lookups in onCreate, onClick
                // and onRestart, while OPEN_ID and CLIENT_ID are shared by all users. The refresh
                // token is stored as empty, and the authorization time is stored in whole seconds
                // since the epoch.
                Util.saveSharePersistent(context, "ACCESS_TOKEN_"+userName,token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN_"+userName, String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN_"+userName, "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty(
                        "APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME_"+userName,
                        String.valueOf(System.currentTimeMillis() / 1000l));
                AuthHelper.unregister(TencentShareActivity.this);

            }
        });
        AuthHelper.auth(TencentShareActivity.this, "");
    }
}
