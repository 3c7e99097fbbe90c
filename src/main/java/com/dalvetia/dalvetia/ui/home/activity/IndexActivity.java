/*
 * Splash screen that shows a welcome image, initialises the SDKs, and after a short delay decides
 * whether the user goes to the login screen or is logged in again in the background. On first run,
 * the stored token is cleared, so the delayed dispatch always sends that user to login. A saved
 * token leads to a login request: a password login for login type "5", otherwise a third-party
 * login. The matching listener stores the returned tokens, starts a sensor-list fetch and opens
 * MainActivity. On failure it returns to UserLoginActivity, and with no network it opens
 * MainActivity with version "0".
 */
package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.setting.activity.UserLoginActivity;
import com.dalvetia.dalvetia.utility.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.testin.agent.TestinAgent;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class IndexActivity extends Activity {
    /**
     * Root view, used both to post the delayed dispatch and to measure the height saved in
     * onWindowFocusChanged.
     */
    private RelativeLayout activity_index_layout_root;
    /**
     * Request body, rebuilt on every dispatch call and filled with the keys of whichever login
     * branch runs; its string form becomes the HTTP JSON parameter.
     */
    private JSONObject jsonObject;
    /**
     * Handle created and registered by regToWx during onCreate.
     */
    private IWXAPI api;
    /**
     * App id passed to both createWXAPI and registerApp.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";//填写微信APPID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示欢迎主题
        setContentView(R.layout.activity_index);
        // The welcome drawable is set as the image view's background, not its source, so it is
        // sized by the view's bounds.
        ImageView welcomeView = (ImageView) this.findViewById(R.id.welcome_view);
        Drawable welcomeImage = Utils.getImageDrawable(IndexActivity.this, R.drawable.default_568h_2x);
        welcomeView.setBackgroundDrawable(welcomeImage);
        // 向微信注册
        regToWx();

        TestinAgent.init(this);

        //uservoice
        activity_index_layout_root = (RelativeLayout) this.findViewById(R.id.activity_index_layout_root);
        Config config = new Config("airservice.uservoice.example");
        config.setForumId(235801);
        config.setShowKnowledgeBase(false);
        UserVoice.init(config, this);

        //根据不同版本初始化token为空
        if (SPData.getString(IndexActivity.this, "isNewVersionFirstRun", "1").equals("1")) {
            // SPData.getString falls back to "1" when the key is absent, so this block runs on a
            // fresh install and then writes "0" so it does not repeat. It runs before the delayed
            // dispatch, so the emptied token always routes that run to the login screen.
            SPData.setToken(IndexActivity.this, "");
            SPData.setSensorListVersion(IndexActivity.this, 0);
            SPData.setString(IndexActivity.this, "sensorsversion", "0");
            SPData.setString(IndexActivity.this, "isNewVersionFirstRun", "0");
        }

        //延迟后进行登录分发
        activity_index_layout_root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the root view, so dispatch runs on the UI thread about 1500 ms after
                // onCreate, leaving the splash visible for that time.
                dispatch();
            }
        }, 1500);
    }

    /**
     * 是否登陆分发
     */
    private void dispatch() {
        // A fresh object per call, so keys from an earlier dispatch never leak into this request.
        jsonObject = new JSONObject();
        // With no saved token there is nothing to log in with, so the user is sent to login and
        // the splash finishes.
        if (StringUtil.isEmpty(SPData.getToken(IndexActivity.this))) {
            Intent intentToLogin = new Intent(IndexActivity.this, UserLoginActivity.class);
            this.startActivity(intentToLogin);
            this.finish();
        } else {
            // Login type "5" selects the username/password request; any other stored value is
            // treated as a third-party account and sent as utype.
            if (SPData.getLoginTypeState(IndexActivity.this).equals("5")) {
                //非第三方登陆
                HttpTask mTask = new HttpTask(IndexActivity.this, autoMoblieAndEmailListener);
                try {
                    //判断用户名是否包含有“@”符号
                    if (SPData.getUserName(this).toString().replace(" ", "").contains("@")) {
                        jsonObject.put("loginname", SPData.getUserName(this).toString().replace(" ", ""));
                        jsonObject.put("password", SPData.getUserPassword(this));
                        // Comma-separated device string: four empty fields, then the unique id,
                        // channel, a fixed tag, the app version name and "0". Both branches build
                        // it the same way.
                        jsonObject.put("phoneinfo", ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",BKF.dalveTia," + DeviceUtil.getVersionName(this) + ",0");
                    } else {
                        jsonObject.put("mobile", SPData.getUserName(this).toString().replace(" ", ""));
                        jsonObject.put("password", SPData.getUserPassword(this));
                        jsonObject.put("phoneinfo", ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",BKF.dalveTia," + DeviceUtil.getVersionName(this) + ",0");
                    }
                } catch (Exception e) {
                    // A failure while filling the body is only printed; the request below is still
                    // sent with whatever keys were already put.
                    e.printStackTrace();
                }
                // Both login URLs are built with the flag true; its meaning lies in HttpParam.
                HttpParam param = new HttpParam("https://api.airservice.example/v2.1/User/login", true);
                param.setJsonParams(jsonObject.toString());
                mTask.execute(param);
            } else {
                //第三方登陆
                try {
                    // Profile fields are sent empty, so only the stored uid, eid and type identify
                    // the account.
                    jsonObject.put("ltype", 0);//登录分享类型
                    jsonObject.put("utype", SPData.getLoginTypeState(this));//区分哪个第三方帐号
                    jsonObject.put("uid", SPData.getUid(IndexActivity.this));//第三方登陆平台的uid
                    jsonObject.put("eid", SPData.getEid(IndexActivity.this));//第三方登陆平台的eid
                    jsonObject.put("logo", "");//用户头像logo
                    jsonObject.put("nickname", "");//用户昵称
                    jsonObject.put("oldnickname", "");//旧昵称

                    jsonObject.put("phoneinfo", ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",BKF.dalveTia," + DeviceUtil.getVersionName(this) + ",0");
                    // A null city is replaced by an empty string because JSONObject.put with a
                    // null value removes the key rather than storing it.
                    if (DalvetiaLocationManager.getInstance().getCityName() == null) {
                        jsonObject.put("cityname", "");//用户所在城市
                    } else {
                        jsonObject.put("cityname", DalvetiaLocationManager.getInstance().getCityName());//用户所在城市
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpTask mTask = new HttpTask(IndexActivity.this, thirdLoginHttpListener);
                HttpParam param = new HttpParam("https://api.airservice.example/v2.1/user/thridlogin", true);
                param.setJsonParams(jsonObject.toString());
                mTask.execute(param);
            }
        }
    }

    /**
     * 向微信注册
     **/
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    /**
     * 第三方登陆回调
     */
    private HttpListener thirdLoginHttpListener = new HttpListener() {
        // Set by noNet so that any later onLoadFailed on this listener does not start a second
        // screen after MainActivity was already opened. The listener is a field, so the flag lasts
        // for the activity's life.
        private boolean mNoNet = false;

        @Override
        public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
            // Only logs; no navigation happens on this callback.
            Log.d("第三方 onTokenExpireOrForbidden--->", "加载失败!!!!");
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            // A null result or empty data is ignored here, so no screen change follows from this
            // callback in those cases.
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.getData());
                        // getString throws JSONException when "uid" is missing, which goes to the
                        // catch and then onLoadFailed; an empty uid is handled as a login
                        // rejection below.
                        String uid = jsonObj.getString("uid");
                        if ("".equals(uid)) {//错误处理，跳转
                            ToastUtil.toast(IndexActivity.this, "登录失败");
                            Log.e("第三方登录-->", result.getData());
                            Intent intentToLogin = new Intent(IndexActivity.this, UserLoginActivity.class);
                            IndexActivity.this.startActivity(intentToLogin);
                            IndexActivity.this.finish();
                        } else {
                            // The token field may hold two comma-separated parts. For example,
                            // "abc,xyz" stores token "abc" and DStoken "xyz"; "abc" or "a,b,c"
                            // stores token "abc" or "a" and an empty DStoken.
                            String[] aToken = jsonObj.getString("token").split(",");
                            String DStoken = "";
                            if (aToken.length != 2) {
                            } else {
                                DStoken = aToken[1];
                            }
                            SPData.setToken(IndexActivity.this, aToken[0]);//token
                            SPData.setDSToken(IndexActivity.this, DStoken);//实时DStoken

                            // The sensor list request is started with the server's version, and
                            // both callbacks are empty, so MainActivity opens without waiting for
                            // it.
                            new SensorsListApi(IndexActivity.this).setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
                                @Override
                                public void success(int ID, List<? extends BaseModle> list) {
                                }

                                @Override
                                public void failed(int ID) {
                                }
                            }).sensoridManager(jsonObj.getString("version"));

                            Intent mIntent = new Intent(IndexActivity.this, MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Intent extras tell MainActivity how it was reached: intentId "0"
                            // after a successful login, and the server version as versionId.
                            mIntent.putExtra("intentId", "0");
                            mIntent.putExtra("versionId", jsonObj.getString("version"));
                            IndexActivity.this.startActivity(mIntent);
                            IndexActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing "token" or "version" key is treated as a
                        // failed load, sending the user back to login unless noNet ran first.
                        onLoadFailed(task, result);
                    }
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTask task, HttpResult taskResult) {
            // Skipped once noNet has already opened MainActivity.
            if (!mNoNet) {
                ToastUtil.toast(IndexActivity.this, "登录失败");
                Intent intentToLogin = new Intent(IndexActivity.this, UserLoginActivity.class);
                IndexActivity.this.startActivity(intentToLogin);
                IndexActivity.this.finish();
            }
        }

        @Override
        public void noNet(HttpTask task) {
            mNoNet = true;
            Intent mIntent = new Intent(IndexActivity.this, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The third-party offline path passes intentId "1", while the password listener's
            // offline path passes "0"; both pass versionId "0".
            mIntent.putExtra("intentId", "1");
            mIntent.putExtra("versionId", "0");
            IndexActivity.this.startActivity(mIntent);
            IndexActivity.this.finish();
        }

        @Override
        public void noData(HttpTask task, HttpResult result) {
            Log.d("第三方 noData--->", "加载失败!!!!");
            // An empty response is routed to the same failure handling as a network error.
            onLoadFailed(task, result);
        }
    };

    /**
     * 非第三方登陆回调
     */
    private HttpListener autoMoblieAndEmailListener = new HttpListener() {
        // Same role as the third-party listener's flag: it blocks the login redirect in
        // onLoadFailed after noNet has run.
        private boolean mNoNet = false;

        @Override
        public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
            Log.d("非第三方 onTokenExpireOrForbidden--->", "加载失败!!!!");
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.getData());
                        String uid = jsonObj.getString("uid");
                        if ("".equals(uid)) {//错误处理，跳转
                            ToastUtil.toast(IndexActivity.this, "登录失败");
                            Log.e("非第三方登录-->", result.getData());
                            Intent intentToLogin = new Intent(IndexActivity.this, UserLoginActivity.class);
                            IndexActivity.this.startActivity(intentToLogin);
                            IndexActivity.this.finish();
                        } else {
                            // Token parsing mirrors the third-party listener: the first comma part
                            // becomes the token, and the second becomes DStoken only when there
                            // are exactly two parts.
                            String[] aToken = jsonObj.getString("token").split(",");
                            String DStoken = "";
                            if (aToken.length != 2) {
                            } else {
                                DStoken = aToken[1];
                            }
                            SPData.setToken(IndexActivity.this, aToken[0]);//token
                            SPData.setDSToken(IndexActivity.this, DStoken);//实时DStoken

                            // Fire-and-forget, as in the third-party path: the callbacks do
                            // nothing and navigation continues immediately.
                            new SensorsListApi(IndexActivity.this).setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
                                @Override
                                public void success(int ID, List<? extends BaseModle> list) {
                                }

                                @Override
                                public void failed(int ID) {
                                }
                            }).sensoridManager(jsonObj.getString("version"));

                            Intent mIntent = new Intent(IndexActivity.this, MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.putExtra("intentId", "0");
                            mIntent.putExtra("versionId", jsonObj.getString("version"));
                            IndexActivity.this.startActivity(mIntent);
                            IndexActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any JSON error in the response ends in the same login-screen redirect as
                        // a network failure.
                        onLoadFailed(task, result);
                    }
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTask task, HttpResult taskResult) {
            // The log runs after finish(); finish only schedules closing, so the statement still
            // executes.
            if (!mNoNet) {
                ToastUtil.toast(IndexActivity.this, "登录失败");
                Intent intentToLogin = new Intent(IndexActivity.this, UserLoginActivity.class);
                IndexActivity.this.startActivity(intentToLogin);
                IndexActivity.this.finish();
                Log.d("非第三方 onLoadFailed--->", "加载失败!!!!");
            }
        }

        @Override
        public void noNet(HttpTask task) {
            // Set before navigating, so a later failure callback on this listener is suppressed.
            mNoNet = true;
            Intent mIntent = new Intent(IndexActivity.this, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("intentId", "0");
            mIntent.putExtra("versionId", "0");
            IndexActivity.this.startActivity(mIntent);
            IndexActivity.this.finish();
        }

        @Override
        public void noData(HttpTask task, HttpResult result) {
            Log.d("非第三方 noData--->", "加载失败!!!!");
            // An empty response follows the failure path, including the noNet check.
            onLoadFailed(task, result);
        }
    };

    /**
     * 窗口焦点变化时保存根布局的高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Called on both focus gain and loss, so the value is rewritten each time. Before the
        // first layout pass getHeight returns 0, which would then be stored.
        int decorViewHeight = activity_index_layout_root.getHeight();
        SharedPreferences sp = getApplicationContext().getSharedPreferences("dalvetia", 0);
        SharedPreferences.Editor sharedataEditor = sp.edit();
        sharedataEditor.putInt("decorviewbottom", decorViewHeight);
        // commit() writes synchronously on the UI thread and returns only after the
        // "decorviewbottom" value is saved in the "dalvetia" preferences (mode 0 is private).
        sharedataEditor.commit();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with AVAnalytics.onResume in onResume so the analytics session for this screen is
        // opened and closed with the activity.
        AVAnalytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
}
