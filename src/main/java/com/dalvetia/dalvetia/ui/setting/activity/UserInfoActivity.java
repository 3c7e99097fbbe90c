/*
 * Shows and edits the logged-in user's profile inside a fragment whose host must be MainActivity:
 * nickname, login name, birthday, sex, avatar and third-party binding icons. onCreateView
 * registers three broadcast receivers, which onDestroyView releases, then shows the locally cached
 * profile and asks the server for the profile and the binding list. Sex and birthday edits go
 * through UserInfoManager.modifyUserInfo. The avatar goes through a chain of onActivityResult
 * request codes: camera or gallery, then crop, then a 120x120 PNG at headIconFilePath, then a
 * multipart upload. The userInfoModel field is shared by all these paths; it is refreshed, written
 * back to the local table and broadcast after confirmed changes.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.MyImageUtil;
import com.dalvetia.dalvetia.common.util.NetUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomAlertDialogSex;
import com.dalvetia.dalvetia.control.CustomDatePicker;
import com.dalvetia.dalvetia.db.AccountBindingState;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.AccountBinDing;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.UserInfoModel;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 个人中心
 * 
 */
public class UserInfoActivity extends Fragment implements View.OnClickListener {

    /**
     * Request codes for the avatar flow. NONE is compared with resultCode, where 0 equals
     * Activity.RESULT_CANCELED. PHOTOHRAPH tags the camera capture, PHOTOZOOM the gallery pick and
     * PHOTORESOULT the crop result.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    public final static int USERINFO_RESULTCODE = 201;
    /**
     * The first action is sent with the whole profile after a change. The other three are actions
     * this fragment listens for, to pick up a nickname, a binding state or a sex chosen elsewhere.
     */
    public static final String USERINFO_CHANGED_ACTION = "action.userinfo.changed";
    public static final String USERINFO_CHANGED_NICKNAME = "action.changer.nickname";
    public static final String CHANGED_ACCOUNTINDING2 = "action.changer.accountbinding22";
    public static final String CHANGED_USERINFO_SEX = "action.changer.userinfo.sex";

    /**
     * Assigned again in onCreate, onActivityCreated and onCreateView from getActivity().
     * Receivers, HTTP callbacks and toasts all go through it, and the back and logout clicks cast
     * it to the host activity.
     */
    private Context mContext;
    private ImageLoader imageLoader;
    private CustomDatePicker timePickerPopupWindow;
    
    /**
     * Replaced in onCreateView by the temp path plus the login token plus ".png", so each account
     * keeps its own avatar file. The camera writes here, the crop result overwrites it, the
     * uploader reads it, and loaded server logos are saved back to it.
     */
    private String headIconFilePath = Constant.USER_HEAD_ICON_TEMP_PATH;// 头像保存临时路径
    /**
     * Current profile: filled from the local table, replaced by each successful server fetch, and
     * carried by every USERINFO_CHANGED_ACTION broadcast.
     */
    private UserInfoModel userInfoModel;
    private UserInfoManager userInfoManager;

    /**
     * Item order matters: getUserHeadIconSourceOnClickListener treats index 0 as a camera capture
     * and index 1 as a gallery pick.
     */
    private String[] getUserHeadIconSourceArray;// 选择头像来源
    /**
     * Birthday preset handed to the date picker. It stays "" until updateUIByUserInfoModel copies
     * the profile's birthday into it.
     */
    private String initGetBirthday = "";

    private ImageView iv_back;
    private TextView tv_activity_title;
    private ImageView user_head_icon;
    private TextView email;
    private TextView username;
    private RelativeLayout username_container;
    private RelativeLayout password_container;
    private RelativeLayout birthday_container;
    private TextView birthday;
    private TextView tv_sex;
    private RelativeLayout sex_container;
    private RelativeLayout logout_container;
    private RelativeLayout indent_container;
    private RelativeLayout zhanghao_container;

    // 第三方账号绑定list
    private List<AccountBinDing> accountBinDingModelList;
    /**
     * Icon views for the five bindable account types. A background ending in 2 marks a bound
     * account and one ending in 1 an unbound one; both the bind list response and
     * changerAccountBroadcastReceiver2 set them.
     */
    private ImageView sj_iv, xl_iv, wx_iv, qq_iv, jd_iv;
    private RadioGroup rg_sex; // 选择性别
    private RadioButton rb_female, rb_male;// 性别选择单选按钮
    /**
     * Local store that the parsed bind list is inserted into.
     */
    private AccountBindingState account;// 数据区域
    private UserInfoManager.IGetLoginUserInfoCallBack getLoginUserInfoCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page span opened in onResume; both calls use the same page name so
        // the library can pair them.
        AVAnalytics.onFragmentEnd("用户信息页面"); 
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("用户信息页面"); 
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the three registerReceiver calls in onCreateView, so each new view registers and
        // releases its own set.
        mContext.unregisterReceiver(changerNicknameBroadcastReceiver);
        mContext.unregisterReceiver(changerAccountBroadcastReceiver2);
        mContext.unregisterReceiver(changerUserInfoSexBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mContext = getActivity();
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View mMainMenuView = inflater.inflate(R.layout.activity_userinfo, null);
        // 注册一个广播
        IntentFilter intentFilter = new IntentFilter(USERINFO_CHANGED_NICKNAME);
        // Receivers registered here stay live until onDestroyView. Broadcasts are dispatched on
        // the main thread, so none can arrive before this method has found the views they update.
        mContext.registerReceiver(changerNicknameBroadcastReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter(CHANGED_ACCOUNTINDING2);
        mContext.registerReceiver(changerAccountBroadcastReceiver2, intentFilter2);
        IntentFilter intentF = new IntentFilter(CHANGED_USERINFO_SEX);
        mContext.registerReceiver(changerUserInfoSexBroadcastReceiver, intentF);
        
        imageLoader = ImageLoader.getInstance();
        userInfoManager = new UserInfoManager(mContext);
        // For example, token "abc" gives the temp path followed by "abc.png".
        headIconFilePath = new StringBuilder(Constant.USER_HEAD_ICON_TEMP_PATH)
        .append(SPData.getToken(mContext)).append(".png").toString();
        account = new AccountBindingState(mContext);
        iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_activity_title = (TextView) mMainMenuView.findViewById(R.id.tv_activity_title);
        tv_activity_title.setOnClickListener(this);
        user_head_icon = (ImageView) mMainMenuView.findViewById(R.id.user_head_icon);
        user_head_icon.setOnClickListener(this);
        email = (TextView) mMainMenuView.findViewById(R.id.email);
        username = (TextView) mMainMenuView.findViewById(R.id.username);
        password_container = (RelativeLayout) mMainMenuView.findViewById(R.id.password_container);
        password_container.setOnClickListener(this);
        birthday_container = (RelativeLayout) mMainMenuView.findViewById(R.id.birthday_container);
        birthday_container.setOnClickListener(this);
        birthday = (TextView) mMainMenuView.findViewById(R.id.birthday);
        logout_container = (RelativeLayout) mMainMenuView.findViewById(R.id.logout_container);
        logout_container.setOnClickListener(this);
        indent_container = (RelativeLayout) mMainMenuView.findViewById(R.id.indent_container);
        indent_container.setOnClickListener(this);
        zhanghao_container = (RelativeLayout) mMainMenuView.findViewById(R.id.zhanghao_container);
        zhanghao_container.setOnClickListener(this);
        wx_iv = (ImageView) mMainMenuView.findViewById(R.id.wx_iv);
        jd_iv = (ImageView) mMainMenuView.findViewById(R.id.jd_iv);
        qq_iv = (ImageView) mMainMenuView.findViewById(R.id.qq_iv);
        sj_iv = (ImageView) mMainMenuView.findViewById(R.id.sj_iv);
        xl_iv = (ImageView) mMainMenuView.findViewById(R.id.xl_iv);
        username_container = (RelativeLayout) mMainMenuView.findViewById(R.id.username_container);
        username_container.setOnClickListener(this);
        sex_container = (RelativeLayout)mMainMenuView.findViewById(R.id.sex_container);
        sex_container.setOnClickListener(this);
        tv_sex = (TextView)mMainMenuView.findViewById(R.id.tv_sex);

        rb_female = (RadioButton) mMainMenuView.findViewById(R.id.female);
        rb_male = (RadioButton) mMainMenuView.findViewById(R.id.male);
        // Labels for the avatar source dialog, in the order the dialog listener expects.
        getUserHeadIconSourceArray = new String[] {"拍照", "选择本地图片"};

        // Shows cached data and starts the profile fetch, then starts the bind list fetch; both
        // answer asynchronously through listeners.
        initLoadUserInfo();
        getThirdUserBindList();
        return mMainMenuView;
    }

    /**
     * Keeps the nickname label, the in-memory model and the local table in step when a new
     * nickname is broadcast; a missing "nickname" extra is ignored.
     */
    private BroadcastReceiver changerNicknameBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String nickname = intent.getStringExtra("nickname");
            if (nickname != null) {
                username.setText(nickname);
                userInfoModel.setNickname(nickname);
                userInfoManager.UpdateLocalUserInfoTable(userInfoModel);
            }
        }
    };
    
    /**
     * Maps the "cont" key to its icon view. The bound-state value picks the drawable ending in 2,
     * and any other state picks the one ending in 1. A key other than the five listed changes
     * nothing.
     */
    private BroadcastReceiver changerAccountBroadcastReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            String cont = intent.getStringExtra("cont");

            if (state.equals("绑定")) {
                if (cont.equals("sj")) {
                    sj_iv.setBackgroundResource(R.drawable.sj2);
                } else if (cont.equals("jd")) {
                    jd_iv.setBackgroundResource(R.drawable.jd2);
                } else if (cont.equals("wx")) {
                    wx_iv.setBackgroundResource(R.drawable.wx2);
                } else if (cont.equals("qq")) {
                    qq_iv.setBackgroundResource(R.drawable.qq2);
                } else if (cont.equals("xl")) {
                    xl_iv.setBackgroundResource(R.drawable.xl2);
                }
            } else {
                if (cont.equals("sj")) {
                    sj_iv.setBackgroundResource(R.drawable.sj1);
                } else if (cont.equals("jd")) {
                    jd_iv.setBackgroundResource(R.drawable.jd1);
                } else if (cont.equals("wx")) {
                    wx_iv.setBackgroundResource(R.drawable.wx1);
                } else if (cont.equals("qq")) {
                    qq_iv.setBackgroundResource(R.drawable.qq1);
                } else if (cont.equals("xl")) {
                    xl_iv.setBackgroundResource(R.drawable.xl1);
                }
            }
        }
    };
    
    /**
     * An extra equal to the male label sets the label and calls sexChanger(0); any other value is
     * treated as female through sexChanger(1).
     */
    private BroadcastReceiver changerUserInfoSexBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("sex").equals("男")) {
                tv_sex.setText("男");
                sexChanger(0);
            } else {
                tv_sex.setText("女");
                sexChanger(1);
            }

        }
    };

    /**
     * Fires the bind list request; the answer arrives on getThirdUserBindListTaskLisener.
     */
    public void getThirdUserBindList() {
        HttpTask httpTask = new HttpTask(mContext, getThirdUserBindListTaskLisener);
        httpTask.execute(new HttpParam("http://api.airhome.example/v2.2/User/thirdUserBindList",false));
    }
    
    /**
     * Only onLoadFinish acts. Token expiry, no data, no network and failure all leave the icons as
     * they are.
     */
    private HttpListener getThirdUserBindListTaskLisener = new HttpListener() {

        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }

        @Override
        public void noData(HttpTask task, HttpResult result) {

        }

        @Override
        public void noNet(HttpTask task) {

        }

        @Override
        public void onLoadFailed(HttpTask task, HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            // Parses the JSON array into AccountBinDing models and saves them through the local
            // store before the icons are set.
            if (result != null && !StringUtil.isEmpty(result.getData())) {
                accountBinDingModelList = JSON.parseArray(result.getData(), AccountBinDing.class);
                account.insert(accountBinDingModelList);
            }
            // Each entry's utype code selects one view: "0" jd_iv, "-1" sj_iv, "2" wx_iv, "3"
            // qq_iv, "4" xl_iv. Non-empty content means bound. For example, {utype "3", content
            // ""} sets qq1. Unknown codes are skipped, and a later entry with the same code
            // overrides an earlier one.
            for (int i = 0; i < accountBinDingModelList.size(); i++) {
                // 京东
                if (accountBinDingModelList.get(i).getUtype().equals("0")) {
                    if (!StringUtil.isEmpty(accountBinDingModelList.get(i).getContent())) {
                        jd_iv.setBackgroundResource(R.drawable.jd2);
                    } else {
                        jd_iv.setBackgroundResource(R.drawable.jd1);
                    }
                } else if (accountBinDingModelList.get(i).getUtype().equals("-1")) {
                    if (!StringUtil.isEmpty(accountBinDingModelList.get(i).getContent())) {
                        sj_iv.setBackgroundResource(R.drawable.sj2);
                    } else {
                        sj_iv.setBackgroundResource(R.drawable.sj1);
                    }
                    // 微信
                } else if (accountBinDingModelList.get(i).getUtype().equals("2")) {
                    if (!StringUtil.isEmpty(accountBinDingModelList.get(i).getContent())) {
                        wx_iv.setBackgroundResource(R.drawable.wx2);
                    } else {
                        wx_iv.setBackgroundResource(R.drawable.wx1);
                    }
                    // QQ
                } else if (accountBinDingModelList.get(i).getUtype().equals("3")) {
                    if (!StringUtil.isEmpty(accountBinDingModelList.get(i).getContent())) {
                        qq_iv.setBackgroundResource(R.drawable.qq2);
                    } else {
                        qq_iv.setBackgroundResource(R.drawable.qq1);
                    }
                    // 新浪
                } else if (accountBinDingModelList.get(i).getUtype().equals("4")) {
                    if (!StringUtil.isEmpty(accountBinDingModelList.get(i).getContent())) {
                        xl_iv.setBackgroundResource(R.drawable.xl2);
                    } else {
                        xl_iv.setBackgroundResource(R.drawable.xl1);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
            	// Hands the current profile and the trimmed shown nickname to listeners, then
            	// returns to the host's sliding menu; the cast requires the host to be
            	// MainActivity.
            	sendUserInfoChangedBroadcast();
            	Intent intent2 = new Intent("action.changer.nickname2");
            	intent2.putExtra("nickname", username.getText().toString().trim());
            	mContext.sendBroadcast(intent2);
                MainActivity m = (MainActivity) mContext;
                m.showLeftRightSlidingMenu();
                break;
            case R.id.logout_container: // 注销
                // 清除已登录的Token
                SPData.setToken(mContext, "");
                // With the token emptied, finishing the host keeps Back on the login screen from
                // returning here. CLEAR_TOP also drops anything above an existing login activity.
                ExitApplication.getInstance().clear();
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ((Activity) mContext).finish();
                break;
            case R.id.user_head_icon: // 头像
                // Item taps go to getUserHeadIconSourceOnClickListener; a touch outside dismisses
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(getUserHeadIconSourceArray, getUserHeadIconSourceOnClickListener);
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;
            case R.id.username_container: // 昵称
            	Intent in1 = new Intent(mContext,ChangerNickNameActivity.class);
            	// Passes the label's current CharSequence under the key "nickName".
            	in1.putExtra("nickName", username.getText());
    			startActivity(in1);
                break;
            case R.id.password_container: // 更改密码
                Intent intent_1 = new Intent(mContext, EditPwdActivity.class);
                startActivity(intent_1);
                break;
            case R.id.sex_container: //性别
                CustomAlertDialogSex build = null;
                // Presets the dialog from the current label. Any label other than the male one,
                // including an empty label before loading, presets female.
                if(tv_sex.getText().equals("男")){
                	 build = new CustomAlertDialogSex(mContext, "男");
                }else{
                	 build = new CustomAlertDialogSex(mContext, "女");
                }
                build.show();
                break;
            case R.id.birthday_container: // 生日
                // Built anew on each click so it starts from initGetBirthday. A confirmed date
                // comes back through onTimePickerPopupWindowSureBtnClickLisener.
                timePickerPopupWindow = new CustomDatePicker(mContext,initGetBirthday,onTimePickerPopupWindowSureBtnClickLisener);
                timePickerPopupWindow.setFocusable(true); // 获取点击事件
                // Fully transparent background (alpha 0), so only the picker's own layout shows
                // while outside touches are accepted.
                ColorDrawable dw = new ColorDrawable(0x00000000);
                timePickerPopupWindow.setBackgroundDrawable(dw);
                timePickerPopupWindow.setOutsideTouchable(true);
                timePickerPopupWindow.show();
                break;
            case R.id.indent_container: // 订单
                Intent intent1 = new Intent(mContext, WebPurchaseActivity.class);
                intent1.putExtra("title", "订单列表");
                intent1.putExtra("postUrl", "http://user.airhome.example/mobile/user.php?act=order_list");
                startActivity(intent1);
                break;
            case R.id.zhanghao_container: //第三方账号管理
            	Intent in = new Intent(mContext,AccountBinding2Activity.class);
    			startActivity(in);
                break;
            default:
                break;
        }
    }

    /**
     * 发送个人信息改变广播
     */
    private void sendUserInfoChangedBroadcast(){
        // Receivers get whatever userInfoModel holds when this runs, which is why callers update
        // or replace the model first.
        Intent intent = new Intent(USERINFO_CHANGED_ACTION);
        intent.putExtra("userInfoModel", userInfoModel);
        mContext.sendBroadcast(intent);
    }

    /**
     * 初始化加载用户信息
     */
    private void initLoadUserInfo(){
        // Looks up the cached row by the current login token.
        userInfoModel = userInfoManager.getUserInfoModelFromLocalTable(SPData.getToken(mContext));
        if (userInfoModel != null) { // 首次登录后，本地资料要等 user/info 返回才有
            updateUIByUserInfoModel(userInfoModel, true);
        }
        // On success, the server profile replaces the cached one, the UI is redrawn, the nickname
        // label is set from it and the local table is rewritten. A failure only shows the message,
        // and only while a context is set.
        UserInfoManager.IGetLoginUserInfoCallBack loginUserInfoCallBack = new UserInfoManager.IGetLoginUserInfoCallBack() {
            
            @Override
            public void onGetDataSuccess(UserInfoModel loginUserInfo) {
                if(loginUserInfo != null){
                    userInfoModel = loginUserInfo;
                    updateUIByUserInfoModel(userInfoModel, false);
                    username.setText(userInfoModel.getNickname());
                    userInfoManager.UpdateLocalUserInfoTable(userInfoModel);
                }
            }
            
            @Override
            public void onGetDataFailed(String errMsg) {
                if(mContext != null){
                    ToastUtil.toast(mContext, errMsg);
                }
            }
        };
        userInfoManager.getLoginUserInfo(loginUserInfoCallBack);
    }

    /**
     * 性别选择button点击事件
     */
    public void sexChanger(int checkedId) {
        // Maps the dialog index to the server code: 0 (male) gives "1" and 1 (female) gives "0".
        // This matches how updateUIByUserInfoModel reads "1" and "0".
        String sex;
        if(checkedId == 0){
            sex = "1";
        }else{
            sex = "0";
        }
        // Only a result of 1 counts as success. The whole profile is then fetched again rather
        // than patched, cached, its logo reloaded and saved, and the logo URL broadcast. Any other
        // result, or a failure, shows the same toast.
        UserInfoManager.IModifyUserInfoCallBack modifyUserInfoCallBack = new UserInfoManager.IModifyUserInfoCallBack() {

            @Override
            public void onGetDataSuccess(OperationModel operationModel) {
                if(operationModel != null && operationModel.getResult() == 1){
                    UserInfoManager.IGetLoginUserInfoCallBack loginUserInfoCallBack = new UserInfoManager.IGetLoginUserInfoCallBack() {
                        
                        @Override
                        public void onGetDataSuccess(UserInfoModel loginUserInfo) {
                            if(loginUserInfo != null){
                                userInfoModel = loginUserInfo;
                                userInfoManager.UpdateLocalUserInfoTable(userInfoModel);
                                String url = userInfoModel.getLogo();
                                // The changed-profile broadcast waits for the logo to load, so
                                // listeners get the fresh model together with a saved avatar file.
                                imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                                    
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        user_head_icon.setImageBitmap(MyImageUtil.getCircleMarkedBitmap(loadedImage));
                                        MyImageUtil.saveBitmapToFile(loadedImage, headIconFilePath);
                                        sendUserInfoChangedBroadcast();
                                    }
                                });
                                // Sent as soon as the profile arrives, without waiting for the
                                // image load.
                                Intent intent1 = new Intent("action.changer.user.fead.dedault");
								intent1.putExtra("userLogo",url);
								mContext.sendBroadcast(intent1);
                            }
                        }
                        
                        @Override
                        public void onGetDataFailed(String errMsg) {
                            if(mContext != null){
                                ToastUtil.toast(mContext, errMsg);
                            }
                        }
                    };
                    userInfoManager.getLoginUserInfo(loginUserInfoCallBack);
                }else{
                    ToastUtil.toast(mContext, R.string.testString69);
                }
            }
            
            @Override
            public void onGetDataFailed(String errMsg) {
                ToastUtil.toast(mContext, R.string.testString69);
            }
        };
        // The shown birthday is sent along, since modifyUserInfo takes sex and birthday together.
        userInfoManager.modifyUserInfo(modifyUserInfoCallBack, sex, birthday.getText().toString());
    }

    /**
     * 异步上传用户头像
     */
    private class UploadHeadIconHttpTask extends
            AsyncTask<String, Integer, UploadHeadIconResult> {
        /**
         * The context serves the network check and the token lookup. The listener receives the
         * outcome on the main thread.
         */
        private Context context;
        private UploadHeadIconListener listener;

        public UploadHeadIconHttpTask(Context context,
                UploadHeadIconListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // With no network, the listener hears noNet and the task is cancelled. AsyncTask then
            // delivers onCancelled instead of onPostExecute, so no status callback follows.
            if (NetUtil.noNet(this.context)) {
                if (listener != null) {
                    listener.noNet(this);
                }
                cancel(true);
            }
            super.onPreExecute();
        }

        @Override
        protected UploadHeadIconResult doInBackground(String... params) {
            // The result starts as STATUS_FAILED, so a null URL, or any path that sets nothing,
            // reports failure.
            UploadHeadIconResult result = new UploadHeadIconResult(this);
            try {
                if (params[0] != null) {
                    String url = params[0];
                    String picFilePath = params[1];

                    MultipartEntity mpEntity = new MultipartEntity(); // 创建一个
                    // An empty path sends the request with no "photo" part.
                    if (!picFilePath.equals("")) {
                        FileBody file = new FileBody(new File(picFilePath));
                        mpEntity.addPart("photo", file); // photo此处的名字必须与Servlet中的取值相同
                    }

                    // 上传需要的参数
                    HttpPost post = new HttpPost(url); // 创建一个HttpPost请求
                    String token = SPData.getToken(context);
                    // The login token and the app key travel as headers, not as form parts.
                    post.addHeader("token", token);
                    post.addHeader("appkey", "YOUR_APP_KEY");

                    post.setEntity(mpEntity);
                    DefaultHttpClient dhc = new DefaultHttpClient();
                    HttpResponse response = dhc.execute(post);

                    // Only HTTP 200 reads the body: an empty body becomes STATUS_NO_DATA and any
                    // other text STATUS_SUCCESS. Other codes, and any exception from the file or
                    // the network, become STATUS_FAILED.
                    if (response != null
                            && response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        String returnData = StringUtil.getStringFromStream(is);
                        if (StringUtil.isEmpty(returnData)) {
                            result.setNoData();
                        } else {
                            result.setData(returnData);
                        }
                    } else {
                        result.setError();
                    }
                }
            } catch (Exception e) {
                result.setError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(UploadHeadIconResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                // One case per status value the result can hold.
                switch (result.getStatus()) {
                    case UploadHeadIconResult.STATUS_SUCCESS:
                        listener.onLoadFinish(this, result);
                        break;
                    case UploadHeadIconResult.STATUS_NO_DATA:
                        listener.noData(this, result);
                        break;
                    case UploadHeadIconResult.STATUS_FAILED:
                        listener.onLoadFailed(this, result);
                        break;
                }
            }
        }
    }

    /**
     * Outcome of one upload: a status and the raw response body, with a back-reference to the task
     * that produced it.
     */
    class UploadHeadIconResult {

        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_NO_DATA = 1;
        public static final int STATUS_FAILED = -1;
        private int status;
        private String data;
        private UploadHeadIconHttpTask ower;

        public UploadHeadIconResult(UploadHeadIconHttpTask ower) {
            this.ower = ower;
            // Defaults to failure, so only an explicit setData or setNoData reports anything else.
            status = STATUS_FAILED;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            // Storing data also marks success, so callers never set the status separately.
            this.data = data;
            status = STATUS_SUCCESS;
        }

        public void setNoData() {
            status = STATUS_NO_DATA;
        }

        public void setError() {
            status = STATUS_FAILED;
        }

        public UploadHeadIconHttpTask getOwer() {
            return ower;
        }
    }

    interface UploadHeadIconListener {

        public void noNet(UploadHeadIconHttpTask task);

        public void noData(UploadHeadIconHttpTask task, UploadHeadIconResult result);

        public void onLoadFailed(UploadHeadIconHttpTask task, UploadHeadIconResult result);

        public void onLoadFinish(UploadHeadIconHttpTask task, UploadHeadIconResult result);
    }

    /**
     * 选择头像Source点击事件
     */
    private DialogInterface.OnClickListener getUserHeadIconSourceOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 captures with the camera into headIconFilePath and index 1 picks from the
            // gallery. Both results come back to onActivityResult under their request codes.
            switch (which) {
                case 0:
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE); // 另开启一个拍照程序
                    // The camera writes the image to this file rather than into the result intent,
                    // which is why onActivityResult reads the file for PHOTOHRAPH.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(headIconFilePath)));
                    startActivityForResult(intent, PHOTOHRAPH);
                    break;
                case 1:
                    Intent picStart = new Intent(Intent.ACTION_PICK, null);
                    picStart.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(picStart, PHOTOZOOM);
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop step ends the flow here.
        if (resultCode == NONE)
            return;

        // Runs before the null-data check because the camera result may carry no intent data; the
        // image is read from headIconFilePath instead.
        if (requestCode == PHOTOHRAPH) {
            File picture = new File(headIconFilePath);
            startPhotoZoom(Uri.fromFile(picture));
        }

        if (data == null)
            return;

        // A gallery pick returns the chosen image's URI in data, which goes straight to the crop
        // step.
        if (requestCode == PHOTOZOOM) { // 读取相册缩放图片
            startPhotoZoom(data.getData());
        }

        if (requestCode == PHOTORESOULT) { // 返回的结果
            // The crop was asked for return-data, so the cropped bitmap arrives under the "data"
            // extra.
            Bundle extras = data.getExtras();
            if (extras != null) {
                try {
                    Bitmap photo = extras.getParcelable("data"); // 裁剪返回的缩略图
                    // Forces 120x120 even when the crop app ignores outputX and outputY.
                    photo = Bitmap.createScaledBitmap(photo, 120, 120, true); // 运用Android自带的API进行对图片的缩放

                    File f = new File(headIconFilePath);
                    // Overwrites the file the camera wrote. PNG is lossless, so the quality
                    // argument 75 has no effect.
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream fOut = new FileOutputStream(f);
                    photo.compress(Bitmap.CompressFormat.PNG, 75, fOut);
                    fOut.flush();
                    fOut.close();

                    // The new avatar shows before the upload finishes; a successful upload then
                    // triggers a fresh profile fetch.
                    user_head_icon
                            .setImageBitmap(MyImageUtil
                                    .getCircleMarkedBitmap(photo));

                    // 下面是网络请求部分
                    String[] params = {"https://api.airhome.example/v2.0/user/logo", headIconFilePath};
                    UploadHeadIconHttpTask uploadHeadIconHttpTask = new UploadHeadIconHttpTask(
                            mContext, uploadHeadIconListener);
                    // params[0] is the upload URL and params[1] the file path, the order in which
                    // doInBackground reads them.
                    uploadHeadIconHttpTask.execute(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) { // 裁剪照片
        // Square crop with 120x120 output, returned as a bitmap under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
    /**
     * 根据用户对象更新UI
     */
    private void updateUIByUserInfoModel(UserInfoModel userInfoModel, boolean boo) {
        // The email view shows the stored nickname when there is one, otherwise the login name.
        String NickName = SPData.getNickName(mContext);
        if(NickName.equals("")){
            email.setText(userInfoModel.getLoginname()); 
        }else{
            email.setText(NickName);  
        } 
		birthday.setText(userInfoModel.getBirthday());
        // Keeps the picker preset equal to the displayed birthday.
        initGetBirthday = userInfoModel.getBirthday();
        String sexCode = userInfoModel.getSex();
        // "0" is female and "1" male; any other code leaves the radios and the label unchanged.
        if (sexCode.equals("0")) { // 性别
        	rb_female.setChecked(true);
        	rb_male.setChecked(false);
        	tv_sex.setText("女");
        } else if (sexCode.equals("1")) {
        	rb_female.setChecked(false);
        	rb_male.setChecked(true);
        	tv_sex.setText("男");
        }
        // An empty logo keeps the current image. Otherwise the loaded bitmap is shown as a circle
        // and saved to headIconFilePath, overwriting any earlier avatar for this token.
        if (!StringUtil.isEmpty(userInfoModel.getLogo())) {
            String imageUri = userInfoModel.getLogo();
            imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            		user_head_icon
                                    .setImageBitmap(MyImageUtil
                                            .getCircleMarkedBitmap(loadedImage));
                            		MyImageUtil.saveBitmapToFile(loadedImage,
                                        headIconFilePath);
                        }
                    });
           }
    }

    /**
     * Index 0 means male and 1 female. Each dismisses the dialog, sets the label and calls
     * sexChanger with the same index; the last index is kept for getWhich.
     */
    private class ChoiceOnClickListener implements
            DialogInterface.OnClickListener {
        private int which = 0;

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            this.which = which;
            switch (which) {
                case 0:
                    dialogInterface.dismiss();
                    tv_sex.setText("男");
                    sexChanger(0); 
                    break;
                case 1:
                    dialogInterface.dismiss();
                    tv_sex.setText("女");
                    sexChanger(1);
                    break;

                default:
                    break;
            }
        }

        public int getWhich() {
            return which;
        }
    }

    /**
     * 上传头像
     */
    private UploadHeadIconListener uploadHeadIconListener = new UploadHeadIconListener() {
        // No network and an empty body stay silent. Only a failed upload, or a result other than
        // 1, shows the upload-failed toast.
        @Override
        public void noNet(UploadHeadIconHttpTask task) {

        }

        @Override
        public void noData(UploadHeadIconHttpTask task, UploadHeadIconResult result) {

        }

        @Override
        public void onLoadFailed(UploadHeadIconHttpTask task, UploadHeadIconResult result) {
            ToastUtil.toast(mContext, R.string.testString71);
        }

        @Override
        public void onLoadFinish(UploadHeadIconHttpTask task, UploadHeadIconResult result) {
            try {
                // A parsed result of 1 means the image was accepted. The profile is then fetched
                // again so userInfoModel picks up the new logo URL before it is cached and
                // broadcast. Parse errors are caught and printed.
                if (result != null && result.getData() != null) {
                    OperationModel operationModel = JSON.parseObject(
                            result.getData(), OperationModel.class);
                    if (operationModel.getResult() == 1) {
                        UserInfoManager.IGetLoginUserInfoCallBack loginUserInfoCallBack = new UserInfoManager.IGetLoginUserInfoCallBack() {

                            @Override
                            public void onGetDataSuccess(UserInfoModel loginUserInfo) {
                                if (loginUserInfo != null) {
                                    userInfoModel = loginUserInfo;
                                    userInfoManager.UpdateLocalUserInfoTable(userInfoModel);
                                    sendUserInfoChangedBroadcast();
                                }
                            }

                            @Override
                            public void onGetDataFailed(String errMsg) {
                                if (mContext != null) {
                                    ToastUtil.toast(mContext, errMsg);
                                }
                            }
                        };
                        userInfoManager.getLoginUserInfo(loginUserInfoCallBack);
                    } else {
                        ToastUtil.toast(mContext, R.string.testString71);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 选择生日的按钮点击事件监听
     */
    private CustomDatePicker.OnSureBtnClickLisener onTimePickerPopupWindowSureBtnClickLisener = new CustomDatePicker.OnSureBtnClickLisener() {

                @Override
                public void onSure(final String dateStr) {
                    // The label shows the chosen date at once; the model and the local table
                    // change only when the server answers with result 1.
                    birthday.setText(dateStr);
                    // Sex is read back from the label so the server receives it unchanged
                    // alongside the new date. A label that is neither value sends "0".
                    String sex = "0"; // 男为1，女为0
                    if (tv_sex.getText().equals("男")) {
                        sex = "1";
                    } else if(tv_sex.getText().equals("女")){
                        sex = "0"; 
                    }
                    UserInfoManager.IModifyUserInfoCallBack modifyUserInfoCallBack = new UserInfoManager.IModifyUserInfoCallBack() {

                        @Override
                        public void onGetDataSuccess(OperationModel operationModel) {
                            if (operationModel != null && operationModel.getResult() == 1) {
                                userInfoModel.setBirthday(dateStr);
                                userInfoManager.UpdateLocalUserInfoTable(userInfoModel);
                                sendUserInfoChangedBroadcast();
                            }else{
                                ToastUtil.toast(mContext, R.string.testString70);
                            }
                        }

                        @Override
                        public void onGetDataFailed(String errMsg) {
                            ToastUtil.toast(mContext, R.string.testString70);
                        }
                    };
                    // Reads the date back from the label just set, so it equals dateStr.
                    userInfoManager.modifyUserInfo(modifyUserInfoCallBack, sex, birthday.getText().toString());
                }
            };
}
