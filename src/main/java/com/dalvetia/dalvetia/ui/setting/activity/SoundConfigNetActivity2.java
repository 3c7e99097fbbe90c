/*
 * Second sound-wave setup step: it collects the WiFi SSID and password, checks them, and passes
 * them to SoundConfigNetActivity3. The SSID comes from DeviceUtil.getSSID. The saved password is
 * filled back only when willState is true and the current SSID equals SPData.getWillSSID.
 * WifiChangeBroadcastReceiver redoes this filling when WiFi state changes, immediately when it
 * turns off and one second later otherwise. getSSID then warns about "5G" or Chinese characters.
 * On next, validate() caps both fields at 23 characters, an empty password needs confirmation, and
 * next() stores the values before starting step 3.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ConfigNetActivityManager;
import com.dalvetia.dalvetia.model.DeviceDataManager;

/**
 * 给设备设置网络（声波配置）第2步界面
 *
 */
public class SoundConfigNetActivity2 extends Activity implements View.OnClickListener{

    /**
     * 标题栏元素
     */
    private ImageView iv_back;
    private TextView tv_activity_title;

    /**
     * AP 和 WiFI 信息元素
     */
    private EditText et_input_ssid;
    private EditText et_input_password;

    /**
     * Posts the receiver's delayed refills, so all of them can be cancelled together in onDestroy.
     */
    private Handler mHandler=new Handler();

    /**
     * 下一步按钮
     */
    private Button btn_next;
    private TextView tv_btn_next;
    private RelativeLayout tv_btn_next_container;
    /**
     * WIFI 变化广播接收器
     */
    private WifiChangeBroadcastReceiver mWifiChangeBroadcastReceiver;

    /**
     *  为 true 时回填已保存的 WiFi 密码
     */
    public static boolean willState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_config_net2);

        // 标题栏元素
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);

        // AP 和 WiFI 信息元素
        et_input_ssid = (EditText) findViewById(R.id.et_input_ssid);
        et_input_password = (EditText) findViewById(R.id.et_input_password);

        // 下一步按钮
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // willState is static, so a value set by SoundConfigNetActivity4 lasts for the whole
        // process and applies to every later visit to this screen.
        if (willState) {
            String ssid = DeviceUtil.getSSID(getApplicationContext());
            et_input_ssid.setText(ssid);
            // The password is restored only for the SSID saved by the last next(). For example, if
            // "Home" was saved and the phone is now on "Office", the password field is left empty.
            if (ssid.equals(SPData.getWillSSID(this))) {
                et_input_password.setText(getSavedWiFiPwd());
            } else {
                et_input_password.setText("");
            }

        } else {
            String ssid = DeviceUtil.getSSID(getApplicationContext());
            et_input_ssid.setText(ssid);
            et_input_password.setText("");
        }

        // Only a toast here; validate() is what stops the user proceeding with an empty SSID.
        if (StringUtil.isEmpty(et_input_ssid.getText().toString())) {
            ToastUtil.toast(this, R.string.myinfo_please_connect_wifi);
        }

        // 设置EditText光标位置
        CharSequence text = et_input_ssid.getText();
        // Puts the cursor at the end of the filled-in SSID, so typing appends to it.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

        // 注册 WiFi 状态 变化广播接收器
        mWifiChangeBroadcastReceiver = new WifiChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 网络状态变化
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);    // wifi 的打开与关闭
        registerReceiver(mWifiChangeBroadcastReceiver, intentFilter);
        ConfigNetActivityManager.getInstance().add(this);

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
     * 设置并检查SSID
     */
    private void getSSID() {

        // WiFi名称光标位置设置
        CharSequence text1 = et_input_ssid.getText();
        // The method reads only the SSID field: it moves the cursor and shows warning dialogs for
        // the current text.
        if (text1 instanceof Spannable) {
            Spannable spanText1 = (Spannable) text1;
            Selection.setSelection(spanText1, text1.length());
        }
        // 判空处理
        StringUtil.isEmpty(et_input_ssid.getText().toString());
        // 判断是否是5G网络
        if (et_input_ssid.getText().toString().contains("5G")){
            showMsgDialog(R.string.netConfig5G);
        }

        // 判断SSID是否含有中文
        if (StringUtil.isContainChineseCharacter(et_input_ssid.getText().toString())){
            showMsgDialog(R.string.netConfigHZ);
        }



    }
    /**
     * 获取保存的 WiFi 密码
     * @return 保存的密码，读取失败时为空字符串
     */
    private String getSavedWiFiPwd() {
        String pwd = "";
        try {
            // Any exception from SPData is swallowed, and the empty default is returned.
            pwd = SPData.getString(this, "wifi_pwd", "");
        } catch (Exception e) {

        }
        return pwd;
    }

    /**
     * 存储 WiFi 密码
     * @param pwd
     */
    private void saveWiFiPwd(String pwd) {
        SPData.setString(this, "wifi_pwd", pwd);
    }

    /**
     * 输入数据校验
     * @return 有效性结果，true 则有效，false 则无效。
     */
    private boolean validate() {
        boolean result = true;

        // Every check runs even after one fails, and each failed rule opens its own dialog. For
        // example, a 24-character SSID with a 30-character password shows two dialogs and returns
        // false.
        if (StringUtil.isEmpty(et_input_ssid.getText().toString())) {
            result = false;
            showMsgDialog(R.string.myinfo_please_connect_wifi);
        }

        // 验证WiFi名称
        if (et_input_ssid.getText().toString().length() > 23) {
            result = false;
            showMsgDialog(R.string.myinfo_please_connect_wifi_24);
        }

        // 验证WiFi密码
        if (et_input_password.getText().toString().length() > 23) {

            result = false;
            showMsgDialog(R.string.myinfo_please_connect_wifi_pwd_23);
        }
        return result;
    }

    /**
     * 弹出提示信息对话框
     * @param msgResouceID 显示提示的资源ID
     */
    private void showMsgDialog(int msgResouceID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity2.this);
        builder.setTitle(R.string.default_dialog_title);
        builder.setMessage(getResources().getString(msgResouceID));
        // The button only dismisses the dialog; the caller's return value decides whether to
        // proceed.
        builder.setPositiveButton(R.string.btn_continue_text, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 按键事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 标题栏返回按钮
                finish();
                break;
            case R.id.btn_next: // 下一步按钮
                if (validate()) { // 数据校验成功
                    if (StringUtil.isEmpty(et_input_password.getText().toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity2.this);
                        builder.setTitle(R.string.default_dialog_title);
                        builder.setMessage(R.string.wifi_pwd_empty_tip);
                        builder.setPositiveButton(R.string.btn_continue_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                next();
                            }
                        });
                        builder.setNegativeButton(R.string.btn_cancel_text, null);
                        AlertDialog dialog = builder.create();
                        // An empty password is accepted after confirmation. Making the dialog
                        // non-cancelable forces an explicit continue or cancel.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        next();
                    }
                }
                break;
        }
    }

    /**
     * 进入到下一步
     */
    private void next() {
        // 存储 WiFi 密码
        saveWiFiPwd(et_input_password.getText().toString().trim());
        // The password is trimmed both when saved and when sent. The SSID is sent untrimmed here
        // but saved trimmed by setWillSSID for the later willState comparison.
        DeviceDataManager.getInstance().setSsid(et_input_ssid.getText().toString());
        DeviceDataManager.getInstance().setPassword(et_input_password.getText().toString().trim());
        long Shortkey = Long.parseLong(SPData.getString(this,"key","0"));
        // The stored "key" string is parsed as a long, defaulting to "0". A non-numeric stored
        // value throws NumberFormatException, and the user does not move on.
        DeviceDataManager.getInstance().setShortkey(Long.parseLong(SPData.getString(this,"key","0")));
        // Saving the SSID is what lets a later visit with willState true restore the password for
        // the same network.
        SPData.setWillSSID(this, et_input_ssid.getText().toString().trim());
        Intent nextIntent = new Intent(this, SoundConfigNetActivity3.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 防止 Activity 在栈中重复堆积
        startActivity(nextIntent);

    }

    /**
     * 网络状态/WIFI变化监听处理
     */
    class WifiChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { // wifi 的打开与关闭
                // A missing extra defaults to DISABLED, so such an intent is treated as WiFi being
                // turned off.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) { // WiFi 已关闭
                    // When WiFi is off the fields refill immediately, and the password is always
                    // cleared.
                    String ssid = DeviceUtil.getSSID(getApplicationContext());
                    et_input_ssid.setText(ssid);
                    et_input_password.setText("");
                    getSSID();
                }
                if (wifistate == WifiManager.WIFI_STATE_ENABLED) { // WiFi 已打开
                    // 延时1秒（等待网络稳定），以获取当前连接的网络信息
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (willState) {

                                String ssid = DeviceUtil.getSSID(getApplicationContext());

                                et_input_ssid.setText(ssid);
                                if (ssid.equals(SPData.getWillSSID(SoundConfigNetActivity2.this))) {
                                    et_input_password.setText(getSavedWiFiPwd());
                                } else {
                                    // 和原来的WiFi不一致，就不填充密码。
                                    et_input_password.setText("");
                                }
                            } else {
                                String ssid = DeviceUtil.getSSID(getApplicationContext());

                                et_input_ssid.setText(ssid);
                                et_input_password.setText("");
                            }
                            getSSID();
                        }
                    }, 1000);
                }
            }

            // This path refills the fields only when the connected SSID differs from the one shown,
            // using the same password rule as onCreate. Both delayed updates wait 1000 ms.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // 延时1秒（等待网络稳定），以获取当前连接的网络信息
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String ssid = DeviceUtil.getSSID(getApplicationContext());

                        if (!ssid.equals(et_input_ssid.getText().toString())) {
                            et_input_ssid.setText(ssid);
                            if (willState && ssid.equals(SPData.getWillSSID(SoundConfigNetActivity2.this))) {
                                et_input_password.setText(getSavedWiFiPwd());
                            } else {
                                et_input_password.setText("");
                            }
                        }
                        // Runs even when nothing was refilled, so the 5G and Chinese-character
                        // warnings can reappear on every network state change.
                        getSSID();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 注销 WiFi 状态 变化广播接收器
        unregisterReceiver(mWifiChangeBroadcastReceiver);
        // Drops pending refills, so none of them runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
