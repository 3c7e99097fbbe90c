/*
 * Receives the WeChat SDK callback after authorization and runs a chain of HTTP calls that either
 * logs the user into the app's backend or binds the WeChat account to the current user. onResp
 * reads the auth code and calls getOpenId. Its listener calls getUserInfo, whose listener branches
 * on the saved state: the login branch asks the backend whether the account exists, and the bind
 * branch calls getBangding. The steps pass openid, access_token, uid, eid, nickname, wx_user_info
 * and utype2 to each other through fields, so each listener depends on the earlier step having set
 * them. Constant.ifWeiXinShare is shared with WechatActivity and decides whether a successful
 * callback is treated as a share or an authorization.
 */
package com.dalvetia.dalvetia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpListenerPM;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpResultPM;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.http.HttpTaskPM;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.Log;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.AccountBindingState;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.setting.activity.UserInfoFullEnter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    Button button2;
    /**
     * Created in onCreate and also used by onActivityResult, so it must be set before any result
     * arrives.
     */
    private IWXAPI api;
    /**
     * Auth state echoed back in SendAuth.Resp; getWXUserInfo compares it to choose login or
     * binding.
     */
    private String state;
    /**
     * Bind endpoint posted to by getBangding.
     */
    private String url = "https://api.airmonitor.example/v2.1/user/thridUserBind";
    private String openid;
    private String nickname;
    private String access_token;
    /**
     * Holds the unionid from the profile response. eid is the MD5 of uid followed by its first
     * four characters: for uid "abcd1234" the hashed string is "abcd1234abcd".
     */
    private String uid;
    private String eid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_entry);
        // Created before handleIntent because the bind listener later calls account.update3 and
        // update2.
        account = new AccountBindingState(this);
        api = WXAPIFactory.createWXAPI(this, IndexActivity.APP_ID, true);
        // Dispatches the launching intent to this activity's onReq or onResp.
        api.handleIntent(getIntent(), this);
        // Called straight after dispatch, so this activity never shows a screen of its own.
        // Everything after onResp happens in the HTTP listeners, which still use this instance as
        // their context.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onFragmentStart in onResume under the same label, so the analytics library
        // can time the visit.
        AVAnalytics.onFragmentEnd("微信回调页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("微信回调页面");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is handled with empty callbacks, so any response arriving here is
        // consumed with no effect.
        api.handleIntent(data, new IWXAPIEventHandler() {

            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
            }
        });
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Only ERR_OK triggers work. Cancelled or denied responses fall through to default and do
        // nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                /**
                 * 判断是否为分享，如果是分享的话，就没有以下一系列登录等操作，只返回。
                 */
                if (!Constant.ifWeiXinShare) {
                    // The cast assumes that, outside share mode, the response came from a SendAuth
                    // request.
                    String code = ((SendAuth.Resp) resp).code;
                    state = ((SendAuth.Resp) resp).state;
                    //拿到了微信返回的code,立马再去请求access_token
                    getOpenId(code);
                }
                // Reset after every successful response, so the next callback is treated as an
                // authorization unless WechatActivity sets the flag again.
                Constant.ifWeiXinShare = false;
                break;
            default:

                break;
        }
    }

    /**
     * Exchanges the one-time code for openid and access_token using the authorization_code grant.
     * The reply goes to getWXOpenId.
     */
    private void getOpenId(String code) {
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
        HttpTaskPM sensorDetailTask = new HttpTaskPM(this, getWXOpenId);
        HttpParam param = new HttpParam(path, false);
        sensorDetailTask.execute(param);
    }

    /**
     * Fetches the WeChat profile for this openid and token. The reply goes to getWXUserInfo.
     */
    private void getUserInfo(String openid, String access_token) {
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + access_token + "&openid=" + openid;
        HttpTaskPM sensorDetailTask = new HttpTaskPM(this, getWXUserInfo);
        HttpParam param = new HttpParam(path, false);
        sensorDetailTask.execute(param);
    }

    /**
     * Raw profile JSON, saved before any fields are added. It is passed to the profile-completion
     * screen.
     */
    private String wx_user_info;
    /**
     * Account type from the last getBangding call, read back by the bind listener.
     */
    private String utype2;
    private AccountBindingState account;
    /**
     * Stores openid and access_token and moves on to the profile request only when openid is
     * non-empty. Failure, token-expiry, no-network and no-data callbacks are ignored, so the chain
     * just stops there.
     */
    private HttpListenerPM getWXOpenId = new HttpListenerPM() {

        @Override
        public void onTokenExpireOrForbidden(HttpTaskPM asyncTask,
                                             HttpResultPM result) {
        }

        @Override
        public void onLoadFinish(HttpTaskPM asyncTask, HttpResultPM result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {

                    // The cast assumes the reply is a JSON object and not an array.
                    JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                    if (jsonObj != null) {
                        openid = jsonObj.getString("openid");
                        access_token = jsonObj.getString("access_token");
                        if (!StringUtil.isEmpty(openid)) {
                            getUserInfo(openid, access_token);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTaskPM asyncTask, HttpResultPM result) {
        }

        @Override
        public void noNet(HttpTaskPM asyncTask) {
        }

        @Override
        public void noData(HttpTaskPM asyncTask, HttpResultPM result) {
        }
    };
    /**
     * Derives uid and eid from the profile, then either checks whether the account exists (login)
     * or binds the account.
     */
    private HttpListenerPM getWXUserInfo = new HttpListenerPM() {

        @Override
        public void onTokenExpireOrForbidden(HttpTaskPM asyncTask,
                                             HttpResultPM result) {
        }

        @Override
        public void onLoadFinish(HttpTaskPM asyncTask, HttpResultPM result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {
                    JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                    if (jsonObj != null) {
                        nickname = jsonObj.getString("nickname");
                        uid = (String) jsonObj.get("unionid");
                        // Without a unionid there is nothing to derive eid from, so the flow
                        // stops.
                        if (StringUtil.isEmpty(uid)) {
                            return;
                        }

                        // uid must have at least four characters for substring(0, 4).
                        String ss = uid + uid.substring(0, 4);
                        eid = MD5Util.encode(ss);

                        //当从登录界面点击微信登录过来时，这时需要调用登录接口，微信账号登录。
                        if (state.equals("wehcatLogin")) {

                            //添加日志
                            Log.writeToMyLogFile("微信登录。。。");

                            // Captured before the two put calls, so wx_user_info keeps the
                            // unmodified profile.
                            wx_user_info = result.getData();
                            // The profile object itself becomes the request body for the existence
                            // check, with utype "2" and uid set to the unionid.
                            jsonObj.put("utype", "2");
                            jsonObj.put("uid", jsonObj.get("unionid"));

                            //查询帐号是否已经存在
                            HttpTask sensorDetailTasks = new HttpTask(WXEntryActivity.this, thirdExistsListener);
                            HttpParam param = new HttpParam("http://api.airmonitor.example/v2.1/user/thridUserExists", true);
                            param.setJsonParams(jsonObj.toString());
                            sensorDetailTasks.execute(param);
                        }
                        //当从信息绑定那点击微信绑定时过来，这里需要微信绑定接口，微信账号绑定。
                        else {
                            // Binding runs only when the profile has a non-empty nickname.
                            if (!nickname.equals("")) {
                                //添加日志
                                Log.writeToMyLogFile("微信绑定。。。");
                                getBangding("2", uid, eid,
                                        nickname);

                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTaskPM asyncTask, HttpResultPM result) {
        }

        @Override
        public void noNet(HttpTaskPM asyncTask) {
        }

        @Override
        public void noData(HttpTaskPM asyncTask, HttpResultPM result) {
        }
    };
    /**
     * Type code for a WeChat account. It is sent as utype and saved as the login type, and matches
     * the "2" used in the bind path.
     */
    private String third_mark = "2";
    /**
     * 帐号是否存在
     */
    private HttpListener thirdExistsListener = new HttpListener() {
        @Override
        public void onTokenExpireOrForbidden(HttpTask asyncTask, HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask asyncTask, HttpResult result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result.getData());
                        int Result = jsonObject.getInt("Result");
                        if (Result == 1) {
                            /**
                             * 自动登录 不需要完善用户信息
                             */
                            jsonObject.put("ltype", 0);
                            jsonObject.put("utype", third_mark);
                            jsonObject.put("uid", uid);
                            jsonObject.put("eid", eid);
                            jsonObject.put("logo", "");
                            jsonObject.put("nickname", "");
                            jsonObject.put("oldnickname", "");
                            // Nine comma-separated slots in fixed order: four empty ones, then
                            // device id, channel, an app tag, version name and a trailing "0".
                            jsonObject.put("phoneinfo", "," + "," + "," + ","
                                    + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(WXEntryActivity.this)
                                    + "," + "BKF.dalveTia" + "," + DeviceUtil.getVersionName(WXEntryActivity.this) + "," + "0");
                            // Sends an empty city name when location is unknown, so the cityname
                            // key is always present.
                            if (DalvetiaLocationManager.getInstance().getCityName() == null) {
                                jsonObject.put("cityname", "");
                            } else {
                                jsonObject.put("cityname", DalvetiaLocationManager.getInstance().getCityName());
                            }
                            HttpTask sensorDetailTask = new HttpTask(WXEntryActivity.this, thirdLoginHttpListener);
                            HttpParam param = new HttpParam(LoginUrl, true);
                            param.setJsonParams(jsonObject.toString());
                            sensorDetailTask.execute(param);

                        } else {
                            /**
                             * 进入完善资料页面
                             */
                            Intent intent = new Intent(WXEntryActivity.this, UserInfoFullEnter.class);
                            // Hands over the raw profile, type code, uid and eid, so the next
                            // screen can finish registration without asking WeChat again.
                            intent.putExtra("response", wx_user_info);
                            intent.putExtra("thirdMark", third_mark);
                            intent.putExtra("uid", uid);
                            intent.putExtra("eid", eid);
                            startActivity(intent);

                        }

                        // Runs in both branches, before any login result is known.
                        SPData.setNickName(WXEntryActivity.this, "微信登录");//昵称为微信登录
                        SPData.setSource(WXEntryActivity.this, "wx");//微信登录，将wx存入

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        @Override
        public void onLoadFailed(HttpTask asyncTask, HttpResult result) {
        }

        @Override
        public void noNet(HttpTask asyncTask) {
        }

        @Override
        public void noData(HttpTask asyncTask, HttpResult result) {
        }
    };
    /**
     * Read when the existence callback fires, after all field initializers have run, so declaring
     * it below its use is harmless.
     */
    private String LoginUrl = "https://api.airmonitor.example/v2.1/user/thridlogin";

    //自动登录
    private HttpListener thirdLoginHttpListener = new HttpListener() {
        @Override
        public void onTokenExpireOrForbidden(HttpTask asyncTask, HttpResult result) {

        }

        @Override
        public void onLoadFinish(HttpTask asyncTask, HttpResult result) {

            if (result != null && !StringUtil.isEmpty(result.getData())) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(result.getData());
                String uuid = jsonObject.getString("uid");
                if (!StringUtil.isEmpty(uuid)) {
                    String key = uuid;
                    // The token field carries two comma-separated values. For "a1,b2",
                    // userAppToken is "a1" and DSToken is "b2". It must contain at least one
                    // comma.
                    String userAppToken = jsonObject.getString("token").split(",")[0];
                    String DSToken = jsonObject.getString("token").split(",")[1];
                    try {

                        org.json.JSONObject jsonObject2 = new org.json.JSONObject(wx_user_info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Saves the session: key, both tokens, the WeChat type code, login state "0",
                    // uid and eid. The sensor list version is reset to 1.
                    SPData.setString(WXEntryActivity.this, "key", key);
                    SPData.setToken(WXEntryActivity.this, userAppToken);
                    SPData.setDSToken(WXEntryActivity.this, DSToken);
                    SPData.setSensorListVersion(WXEntryActivity.this, 1);
                    SPData.setLoginType(WXEntryActivity.this, third_mark);//第三方登录标志
                    SPData.setItype(WXEntryActivity.this, "0");//登录状态为0
                    SPData.setUid(WXEntryActivity.this, uid);
                    SPData.setEid(WXEntryActivity.this, eid);

                    /**
                     * 更新服务器sensor序列号
                     */
                    SensorsListApi sensorsListApi = new SensorsListApi(WXEntryActivity.this);
                    // Asks the server to update sensor ids with argument "1". Both callbacks are
                    // empty, so the outcome does not affect login.
                    sensorsListApi.setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
                        @Override
                        public void success(int successID, List<? extends BaseModle> list) {

                        }

                        @Override
                        public void failed(int failedID) {

                        }
                    }).sensoridManager(String.valueOf(1));
                    ToastUtil.toast(WXEntryActivity.this, "登录成功");
                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                    // MainActivity gets intentId "1" and the server-reported version.
                    intent.putExtra("intentId", "1");
                    intent.putExtra("versionId", jsonObject.getString("version"));
                    WXEntryActivity.this.startActivity(intent);

                } else {
                    ToastUtil.toast(WXEntryActivity.this, "登录失败，请重新登录");
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTask asyncTask, HttpResult result) {

        }

        @Override
        public void noNet(HttpTask asyncTask) {

        }

        @Override
        public void noData(HttpTask asyncTask, HttpResult result) {

        }
    };

    /**
     * Posts utype, uid, eid and nickname to the bind endpoint. The type is kept in utype2 so the
     * reply handler knows which account kind was bound.
     */
    public void getBangding(String utype, String uid, String eid, String nickname) {
        this.utype2 = utype;
        HttpTask sensorDetailTask = new HttpTask(WXEntryActivity.this, getBangdingTaskLisener);
        HttpParam param = new HttpParam(url, true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("utype", utype);
        jsonObject.put("uid", uid);
        jsonObject.put("eid", eid);
        jsonObject.put("nickname", nickname);
        param.setJsonParams(jsonObject.toJSONString());
        sensorDetailTask.execute(param);
    }

    // 第三方绑定
    private HttpListener getBangdingTaskLisener = new HttpListener() {

        @Override
        public void onTokenExpireOrForbidden(HttpTask asyncTask,
                                             HttpResult result) {
        }

        @Override
        public void onLoadFinish(HttpTask asyncTask, HttpResult result) {
            if (result != null) {
                if (!StringUtil.isEmpty(result.getData())) {

                    JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
                    if (jsonObj != null) {
                        if (jsonObj.getString("Result").equals("1")) {
                            ToastUtil.toast(WXEntryActivity.this, "绑定成功");
                            if (utype2.equals("2")) {
                                // Records the WeChat nickname first, then the type, uid and eid,
                                // in the local binding store.
                                account.update3(utype2, nickname);
                                account.update2("2", uid, eid);
                                // Two broadcasts let listening screens refresh. The first carries
                                // the source and account name, the second the bind state and
                                // platform code "wx".
                                Intent i = new Intent("action.changer.accountbinding");
                                i.putExtra("laiyuan", "weixinhao");
                                i.putExtra("zhanghao", nickname);
                                sendBroadcast(i);

                                Intent intent = new Intent("action.changer.accountbinding22");
                                intent.putExtra("state", "绑定");
                                intent.putExtra("cont", "wx");
                                sendBroadcast(intent);

                            }

                        } else {
                            ToastUtil.toast(WXEntryActivity.this, jsonObj.getString("Msg"));
                        }
                    }

                }
            }

        }

        @Override
        public void onLoadFailed(HttpTask asyncTask, HttpResult result) {
        }

        @Override
        public void noNet(HttpTask asyncTask) {
        }

        @Override
        public void noData(HttpTask asyncTask, HttpResult result) {
        }
    };
}
