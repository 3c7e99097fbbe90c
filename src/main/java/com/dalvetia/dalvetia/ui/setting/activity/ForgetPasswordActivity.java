/*
 * Lets a user recover an account password by phone or by email, with two tab buttons switching
 * between the two forms. On the phone path the user enters a number and requests an SMS code,
 * which starts a 60-second countdown on the request button. The user then types the code and a new
 * password, and the activity posts all three in a JSON body. On the email path it sends the
 * address as a query value so the server can mail a reset. Each request runs through an HttpTask
 * whose HttpListener field parses the reply's Result value, shows a toast, and closes the screen
 * on success.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.common.util.ValidateUtil;
import com.dalvetia.dalvetia.db.SPData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标题：ForgetPasswordActivity
 * <p>
 * 功能：忘记密码页面
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    // 显示密码标识
    private boolean isShow = false;
    // 通过手机找回密码按钮
    private Button phone_find_tab;
    // 通过邮箱找回密码按钮
    private Button email_find_tab;
    //通过手机找回密码
    private LinearLayout ll_phone_find;
    //通过邮箱找回密码
    private LinearLayout ll_emial_find;
    // 手机号输入框
    private EditText et_phone_find_nums;
    // 验证码输入框
    private EditText et_idntifying_find_code;
    // 邮箱输入框
    private EditText et_find_email_acount;
    // 获取验证码按钮
    private TextView find_identifying_code;
    // 手机找回密码按钮
    private Button phone_reset_find_btn;
    // 发送邮箱找回密码
    private Button send_email_find;
    // 重置后新密码输入框
    private EditText et_phone_reset_pwd;
    /**
     * Back arrow, show/hide toggle for the new password, and clear buttons for the phone and email
     * fields; the focus and text listeners set in initView show and hide the toggle and clear
     * icons.
     */
    private ImageView iv_back, iv_show_PW, iv_del_phone_input, iv_del_email_input;
    // 验证码倒记时
    private IndentifyCodeTimerCount timerCount;

    // 邮箱找回密码
    private HttpListener senEmialListener = new HttpListener() {
        // Token expiry, load failure, no network and empty data are all ignored, so in those cases
        // this screen shows the user no message.
        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }

        // Parses the reply as a JSON object and takes a Result of "1" as a sent reset mail,
        // closing the screen; any other Result keeps the screen open so the address can be
        // corrected. A null or empty reply, or one that parses to null, does nothing.
        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (null != result && !StringUtil.isEmpty(result.getData())) {
                JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                if (jsonObj != null) {
                    if (jsonObj.getString("Result").equals("1")) {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                "已发重置密码邮件，请查看您的邮箱");
                        finish();
                    } else {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                "请求失败,请查看邮箱输入是否正确");
                    }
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
     * Handles the reply to the JSON reset request from updateFindMobileAcountInfo: Result "1"
     * means the new password was set, so it tells the user to log in with it and finishes;
     * otherwise the server's Msg text is shown as is.
     */
    private HttpListener phoneFindHttpListener = new HttpListener() {
        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (null != result && !StringUtil.isEmpty(result.getData())) {
                JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                if (jsonObj != null) {
                    if (jsonObj.getString("Result").equals("1")) {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                "重置密码成功，请使用新密码登录");
                        finish();
                    } else {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                jsonObj.getString("Msg"));
                    }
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
     * Handles the code check sent by checkMobileIndentifyCode; a Result of "1" goes straight on to
     * the reset request through updateFindMobileAcountInfo, so the check always comes before the
     * reset, while any other Result shows the server's Msg.
     */
    private HttpListener mobileCheckListener = new HttpListener() {
        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (null != result && !StringUtil.isEmpty(result.getData())) {
                JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                if (jsonObj != null) {
                    if (jsonObj.getString("Result").equals("1")) {
                        updateFindMobileAcountInfo();
                    } else {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                jsonObj.getString("Msg"));
                    }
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
     * Handles the reply to the SMS code request; success is silent because the countdown already
     * started when the button was tapped, and only a Result other than "1" shows the failure
     * toast.
     */
    private HttpListener moblieIdentifyListener = new HttpListener() {

        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (null != result && !StringUtil.isEmpty(result.getData())) {
                JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                if (jsonObj != null) {
                    if (!jsonObj.getString("Result").equals("1")) {
                        ToastUtil.toast(ForgetPasswordActivity.this,
                                "获取失败");
                    }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks in this
        // content view.
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        phone_find_tab = (Button) findViewById(R.id.phone_find_tab);
        phone_find_tab.setOnClickListener(this);

        email_find_tab = (Button) findViewById(R.id.email_find_tab);
        email_find_tab.setOnClickListener(this);

        ll_phone_find = (LinearLayout) findViewById(R.id.ll_phone_find);
        ll_emial_find = (LinearLayout) findViewById(R.id.ll_emial_find);

        et_phone_find_nums = (EditText) findViewById(R.id.et_phone_find_nums);
        et_idntifying_find_code = (EditText) findViewById(R.id.et_idntifying_find_code);
        et_find_email_acount = (EditText) findViewById(R.id.et_find_email_acount);

        find_identifying_code = (TextView) findViewById(R.id.find_identifying_code);
        find_identifying_code.setOnClickListener(this);
        phone_reset_find_btn = (Button) findViewById(R.id.phone_reset_find_btn);
        phone_reset_find_btn.setOnClickListener(this);

        send_email_find = (Button) findViewById(R.id.send_email_find);
        send_email_find.setOnClickListener(this);

        et_phone_reset_pwd = (EditText) findViewById(R.id.et_phone_reset_pwd);
        iv_show_PW = (ImageView) findViewById(R.id.iv_show_PW);
        iv_show_PW.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_del_phone_input = (ImageView) findViewById(R.id.iv_del_phone_input);
        iv_del_phone_input.setOnClickListener(this);

        iv_del_email_input = (ImageView) findViewById(R.id.iv_del_email_input);
        iv_del_email_input.setOnClickListener(this);

        // 当手机号或则邮箱有缓存时直接显示
        if (!TextUtils.isEmpty(SPData.getUserName(this))) {
            // A stored name containing "@" is treated as an email address and goes to the email
            // field; anything else, such as a digit-only number, goes to the phone field. Nothing
            // is filled when no name is stored.
            if (SPData.getUserName(this).contains("@")) {
                et_find_email_acount.setText(SPData.getUserName(this));
            } else {
                et_phone_find_nums.setText(SPData.getUserName(this));
            }
        }

        // While the phone field has focus, the clear icon shows only if the field holds text;
        // losing focus always hides it.
        et_phone_find_nums.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 获得焦点
                    if (ForgetPasswordActivity.this.et_phone_find_nums.getText().toString().length() > 0) {
                        ForgetPasswordActivity.this.iv_del_phone_input.setVisibility(View.VISIBLE);
                    } else {
                        ForgetPasswordActivity.this.iv_del_phone_input.setVisibility(View.GONE);
                    }

                } else {// 失去焦点
                    ForgetPasswordActivity.this.iv_del_phone_input.setVisibility(View.GONE);

                }
            }

        });
        // Keeps the clear icon in step with typing: any text shows it and an empty field hides it,
        // including after the clear icon itself sets the text to empty.
        et_phone_find_nums.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String serch = ForgetPasswordActivity.this.et_phone_find_nums.getText().toString();
                if (serch.length() > 0) {
                    ForgetPasswordActivity.this.iv_del_phone_input.setVisibility(View.VISIBLE);

                } else {
                    ForgetPasswordActivity.this.iv_del_phone_input.setVisibility(View.GONE);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The show/hide icon appears only once the new password holds a non-blank character,
        // because trim makes all-space input count as empty. INVISIBLE keeps the icon's layout
        // space, unlike the GONE used for the clear icons.
        et_phone_reset_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ForgetPasswordActivity.this.et_phone_reset_pwd.getText().toString().trim().length() > 0) {
                    ForgetPasswordActivity.this.iv_show_PW.setVisibility(View.VISIBLE);
                } else {
                    ForgetPasswordActivity.this.iv_show_PW.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Same focus rule as the phone field, applied to the email clear icon.
        et_find_email_acount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 获得焦点
                    if (ForgetPasswordActivity.this.et_find_email_acount.getText().toString().length() > 0) {
                        ForgetPasswordActivity.this.iv_del_email_input.setVisibility(View.VISIBLE);
                    } else {
                        ForgetPasswordActivity.this.iv_del_email_input.setVisibility(View.GONE);
                    }

                } else {// 失去焦点
                    ForgetPasswordActivity.this.iv_del_email_input.setVisibility(View.GONE);

                }
            }

        });
        et_find_email_acount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String serch = ForgetPasswordActivity.this.et_find_email_acount.getText().toString();
                if (serch.length() > 0) {
                    ForgetPasswordActivity.this.iv_del_email_input.setVisibility(View.VISIBLE);

                } else {
                    ForgetPasswordActivity.this.iv_del_email_input.setVisibility(View.GONE);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page label as onResume so the analytics service can pair the start and end
        // into one visit.
        AVAnalytics.onFragmentEnd("忘记密码页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("忘记密码页面");
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its onTick and onFinish no longer update the code button after
        // the activity is destroyed.
        if (timerCount != null) {
            timerCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.phone_find_tab:
                changePhoneRegisterTab();
                break;
            case R.id.email_find_tab:
                changeEmailRegisterTab();
                break;
            case R.id.iv_del_phone_input:
                et_phone_find_nums.setText("");
                break;
            case R.id.find_identifying_code:
                // A code is requested only for a number that passes checkPhoneNumPattern; the code
                // field is cleared so an earlier code is not submitted alongside the new one.
                if (checkPhoneNumPattern()) {
                    et_idntifying_find_code.setText("");
                    // 倒记时
                    if (timerCount != null) {
                        // Cancelling first keeps two timers from writing to the same button.
                        timerCount.cancel();
                    }
                    // Runs 60 seconds in one-second steps; onTick disables the button until
                    // onFinish enables it again.
                    timerCount = new IndentifyCodeTimerCount(60 * 1000, 1000);
                    timerCount.start();
                    getMobileIndentifyCode();
                }
                break;
            case R.id.iv_show_PW:
                // The current transformation decides the direction: plainly shown text is masked
                // again, otherwise it is revealed. isShow is set to true after masking and to
                // false after revealing.
                if (!(et_phone_reset_pwd.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                    et_phone_reset_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShow = true;
                } else {
                    et_phone_reset_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShow = false;
                }
                break;
            case R.id.phone_reset_find_btn:
                if (checkMobileRegister()) {
                    // After the field checks, a password made only of digits or only of letters is
                    // refused: "123456" matches is_number and "abcdef" matches is_alpha, while
                    // "abc123" matches neither and is submitted.
                    if (is_number(et_phone_reset_pwd.getText().toString()) || is_alpha(et_phone_reset_pwd.getText().toString())) {
                        ToastUtil.toast(getApplicationContext(
                        ), "密码必须同时包含数字和英文字母");
                    } else {
                        updateFindMobileAcountInfo();
                    }
                }
                break;
            case R.id.iv_del_email_input:
                et_find_email_acount.setText("");
                break;

            case R.id.send_email_find:
                if (checkEmailPattern()) {
                    sendFindPassWordEmail();
                }
                break;
        }
    }

    /**
     * 发送重置密码邮件。
     */
    private void sendFindPassWordEmail() {
        // The address is trimmed and appended as the loginname query value; senEmialListener
        // handles the reply.
        HttpTask identifyCodeTask = new HttpTask(ForgetPasswordActivity.this, senEmialListener);
        identifyCodeTask
                .execute(new HttpParam("http://api.airservice.example/v2.1/User/forgetpassword?loginname="
                        + et_find_email_acount.getText().toString().trim(),
                        false));
    }

    /*公用方法*/
	/*
	 * 判断注册邮箱格式
	 */
    private boolean checkEmailPattern() {
        // Checks run in order and stop at the first failure, which is shown as a toast: an empty
        // address, then the format test in ValidateUtil.checkEmail; returns true only when both
        // pass.
        boolean result = false;
        if (StringUtil.isEmpty(et_find_email_acount.getText().toString()
                .trim())) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.acount_not_null);
        } else if (!ValidateUtil.checkEmail(et_find_email_acount
                .getText().toString().trim())) {
            ToastUtil
                    .toast(getApplicationContext(), R.string.myinfo_register_email_format_error);
        } else {
            result = true;
        }
        return result;
    }

    private void checkMobileIndentifyCode() {
        // Sends the trimmed phone number and code as query values; on success mobileCheckListener
        // calls updateFindMobileAcountInfo, so on this path the reset is posted only after the
        // server accepts the code.
        HttpTask checkIdentifyCodeTask = new HttpTask(ForgetPasswordActivity.this, mobileCheckListener);
        checkIdentifyCodeTask
                .execute(new HttpParam("http://api.airservice.example/v2.1/Common/checkcode?phonenum="
                        + et_phone_find_nums
                        .getText().toString().trim()
                        + "&code="
                        + et_idntifying_find_code
                        .getText().toString().trim(),
                        false));
    }

    private void updateFindMobileAcountInfo() {
        // Builds the JSON body from the trimmed phone, code and new password; the password goes
        // through SHA1Util.encode before it is put in, so the typed text itself is not placed in
        // the body.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mobile", et_phone_find_nums.getText().toString().trim());
        jsonObj.put("mobilecode", et_idntifying_find_code.getText().toString().trim());
        jsonObj.put("newword", SHA1Util.encode(et_phone_reset_pwd.getText().toString().trim()));
        HttpTask phoneRegisterTask = new HttpTask(ForgetPasswordActivity.this, phoneFindHttpListener);
        HttpParam httpParam = new HttpParam("https://api.airservice.example/v2.1/User/MobileModifyPassword",
                true);
        httpParam.setJsonParams(jsonObj.toJSONString());
        phoneRegisterTask.execute(httpParam);
    }

    /*
     * 校验手机号、验证码和新密码的输入
     */
    public boolean checkMobileRegister() {
        // Checks in order and shows a toast for the first failure: empty phone, phone rejected by
        // ValidateUtil.isMobileNO, empty code, empty password, then a password shorter than 6
        // characters after trimming, e.g. " abc12 " trims to 5 and fails. Returns true only when
        // every check passes.
        boolean result = false;
        if (StringUtil.isEmpty(et_phone_find_nums.getText().toString()
                .trim())) {
            ToastUtil.toast(getApplicationContext(),
                    "手机号不能为空");
        } else if (!ValidateUtil.isMobileNO(et_phone_find_nums.getText().toString()
                .trim())) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.enter_right_phone_num);
        } else if (StringUtil.isEmpty(et_idntifying_find_code
                .getText().toString().trim())) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.enter_identifying_code);
        } else if (StringUtil.isEmpty(et_phone_reset_pwd.getText()
                .toString().trim())) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.myinfo_register_password_null);
        } else if (et_phone_reset_pwd.getText()
                .toString().trim().length() < 6) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.myinfo_register_password_too_short);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断是否为纯数字
     */
    public boolean is_number(String number) {
        if (number == null) {
            return false;
        }

        // Optional sign, digits, then an optional decimal part; matches() needs the whole string
        // to fit, so "12.5" and "-3" count as numbers while "12a" and "" do not.
        String regex = "[+-]?[0-9]+(\\.[0-9]+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(number);
        return match.matches();

    }

    /**
     * 判断是否为纯字母
     */
    public boolean is_alpha(String alpha) {
        if (alpha == null) {
            return false;
        }

        // ASCII letters only, at least one; "abc" matches, while "abc1" and "" do not.
        String regex = "[a-zA-Z]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(alpha);
        return match.matches();

    }

    /**
     * 验证电话号合法性
     */
    private boolean checkPhoneNumPattern() {
        // Runs the same first two checks as checkMobileRegister and is used before a code is
        // requested.
        boolean result = false;
        if (StringUtil.isEmpty(et_phone_find_nums.getText().toString()
                .trim())) {
            ToastUtil.toast(getApplicationContext(),
                    "手机号不能为空");
        } else if (!ValidateUtil.isMobileNO(et_phone_find_nums.getText().toString()
                .trim())) {
            ToastUtil.toast(getApplicationContext(),
                    R.string.enter_right_phone_num);
        } else {
            result = true;
        }
        return result;
    }

    /*
     * 获得手机验证码
     */
    private void getMobileIndentifyCode() {
        // Asks the server to send a code to the trimmed number; moblieIdentifyListener handles the
        // reply.
        HttpTask identifyCodeTask = new HttpTask(ForgetPasswordActivity.this, moblieIdentifyListener);
        identifyCodeTask
                .execute(new HttpParam("http://api.airservice.example/v2.1/Common/generatecode/0?phonenum="
                        + et_phone_find_nums.getText()
                        .toString().trim(),
                        false));
    }

    /*手机邮箱切换标签*/
    private void changePhoneRegisterTab() {
        // The active tab gets the blue background and the other tab grey, and only the matching
        // form is visible.
        phone_find_tab.setBackgroundColor(Color.rgb(0, 162, 227));
        email_find_tab.setBackgroundColor(Color.rgb(204, 204, 204));
        ll_emial_find.setVisibility(View.GONE);
        ll_phone_find.setVisibility(View.VISIBLE);
    }

    private void changeEmailRegisterTab() {
        email_find_tab.setBackgroundColor(Color.rgb(0, 162, 227));
        phone_find_tab.setBackgroundColor(Color.rgb(204, 204, 204));
        ll_phone_find.setVisibility(View.GONE);
        ll_emial_find.setVisibility(View.VISIBLE);
    }

    /**
     * 点击获取验证码按钮后倒记时
     */
    private class IndentifyCodeTimerCount extends CountDownTimer {
        public IndentifyCodeTimerCount(long millisInFuture,
                                       long countDownInterval) {

            // millisInFuture is the total run time and countDownInterval the spacing between
            // ticks, both in milliseconds.
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button can be tapped again and gets back its normal
            // background.
            find_identifying_code.setText("重新获取");
            find_identifying_code.setClickable(true);
            find_identifying_code.setBackgroundResource(R.drawable.button_bg);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left, e.g. 45300 ms shows "(45)". Each tick
            // turns clicking off, so the button cannot be tapped while the countdown runs.
            find_identifying_code.setText("重新获取(" + millisUntilFinished / 1000
                    + ")");
            find_identifying_code.setBackgroundResource(R.drawable.button_bg4);
            find_identifying_code.setClickable(false);
        }
    }
}
