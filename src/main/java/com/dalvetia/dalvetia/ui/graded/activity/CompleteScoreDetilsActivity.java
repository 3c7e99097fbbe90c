/*
 * Shows the detailed score for one device: comparison texts, timestamp, kci and ksi values, a star
 * image, and up to eight CustomRectView bars. Each bar compares a sensor's "v" and "v2" readings
 * against that sensor's maximum. The score JSON comes from the "resultScore" extra or, when the
 * "againScore" extra is "1", from a network request whose result reaches fillScoreData through
 * scoreHttpListener. Sensor titles, maxima and value texts come from SensorsListDatabaseManager. A
 * receiver registered in onCreate and unregistered in onDestroy closes the page when the
 * RANKINGSVIEW_COMPLETE_FINISH action arrives.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.control.CustomRectView;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.db.SensorsListDatabaseManager;
import com.dalvetia.dalvetia.model.SensorsListModel;
import com.dalvetia.dalvetia.model.SensorsListShowMolde;
import com.dalvetia.dalvetia.model.SensorsValuesInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分详情页面
 * 
 * @packageName: com.dalvetia.dalvetia.ui.graded.activity
 * @className: CompleteScoreDetilsActivity
 */
public class CompleteScoreDetilsActivity extends Activity implements View.OnClickListener {
    private float TEXTSIZ;
    /** 用户token */
    private String token;
    
    private TextView tv_txt2;
    private TextView tv_txt1;
    private TextView tv_txt3;
    private TextView tv_txt4;
    private TextView detial_score_txt1;
    private TextView detial_score_txt2;
    private TextView tv_time_txt2;
    /** 传递给详细页面的评分结果 */
    private String resultScore;
    /**
     * Holds the star level "l" from the last parsed score.
     */
    private String start;
    /** 传递给详细页面当前设备Id */
    private String currentDeviceId;
    private ImageView start_score;
    private TextView again_score;
    /** 附近排名 */
    private RelativeLayout score_nearby_rank;
    private LocalUserDeviceInfoManager localUserDeviceInfoManager;
    private SensorsListDatabaseManager listDatabaseManager;
    private List<SensorsValuesInfo> sensorsValuesList;
    private List<SensorsListShowMolde> sensorsShowValueList;
    /** 返回上一页面 */
    private ImageView score_return;
    /** 未知描述部分 */
    private RelativeLayout rl_unknow1;
    private RelativeLayout rl_unknow2;
    private RelativeLayout rl_hint1;
    private RelativeLayout rl_hint2;
    /**
     * True while rl_hint1 is shown; each tap on rl_unknow1 flips this flag together with the
     * hint's visibility.
     */
    private boolean flag1 = false;
    /**
     * True while rl_hint2 is shown; each tap on rl_unknow2 flips this flag together with the
     * hint's visibility.
     */
    private boolean flag2 = false;
    private ScrollView score_scroll;
    private CustomRectView rect_1;
    private CustomRectView rect_2;
    private CustomRectView rect_3;
    private CustomRectView rect_4;
    private CustomRectView rect_5;
    private CustomRectView rect_6;
    private CustomRectView rect_7;
    private CustomRectView rect_8;
    /** 重新评分回调 */
    private HttpListener scoreHttpListener = new HttpListener() {
        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (!result.equals("")) {
                fillScoreData(result.getData());
            }
        }
        @Override
        public void onLoadFailed(HttpTask task, HttpResult result) {
        }
        @Override
        public void noData(HttpTask task, HttpResult result) {
        }
        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
        }
        @Override
        public void noNet(HttpTask task) {
        }
    };
    
    /**
     * Action string the receiver below listens for; a sender must use this exact value for the
     * page to close.
     */
    public static final String RANKINGSVIEW_COMPLETE_FINISH = "排行榜view通知关闭本activity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complete_details_score);
        initView();
        // Registered after initView and unregistered in onDestroy, so the broadcast can close the
        // page for its whole lifetime, including while RankingsActivity is on top.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(RANKINGSVIEW_COMPLETE_FINISH);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * @function: initView
     * @return: void
     */
    private void initView() {
        score_return = (ImageView) findViewById(R.id.score_return);
        score_return.setOnClickListener(this);
        again_score = (TextView) findViewById(R.id.again_score);
        again_score.setOnClickListener(this);
        score_nearby_rank = (RelativeLayout) findViewById(R.id.score_nearby_rank);
        score_nearby_rank.setOnClickListener(this);
        tv_txt2 = (TextView) findViewById(R.id.tv_txt2);
        tv_txt1 = (TextView) findViewById(R.id.tv_txt1);
        tv_txt3 = (TextView) findViewById(R.id.tv_txt3);
        tv_txt4 = (TextView) findViewById(R.id.tv_txt4);
        tv_time_txt2 = (TextView) findViewById(R.id.tv_time_txt2);
        detial_score_txt1 = (TextView) findViewById(R.id.detial_score_txt1);
        detial_score_txt2 = (TextView) findViewById(R.id.detial_score_txt2);
        start_score = (ImageView) findViewById(R.id.start_score);
        rl_hint1 = (RelativeLayout) findViewById(R.id.rl_hint1);
        rl_hint2 = (RelativeLayout) findViewById(R.id.rl_hint2);
        rl_unknow1 = (RelativeLayout) findViewById(R.id.rl_unknow1);
        rl_unknow1.setOnClickListener(this);
        rl_unknow2 = (RelativeLayout) findViewById(R.id.rl_unknow2);
        rl_unknow2.setOnClickListener(this);
        score_scroll = (ScrollView) findViewById(R.id.score_scroll);
        listDatabaseManager = new SensorsListDatabaseManager(this);
        token = SPData.getToken(this);
        rect_1 = (CustomRectView) findViewById(R.id.rect_1);
        // rect_1 to rect_4 share one color pair and rect_5 to rect_8 another, so the first four
        // "sv" entries are drawn differently from the last four.
        rect_1.setPaintColor(Color.rgb(0, 162, 227), Color.rgb(170, 222, 241));
        rect_2 = (CustomRectView) findViewById(R.id.rect_2);
        rect_2.setPaintColor(Color.rgb(0, 162, 227), Color.rgb(170, 222, 241));
        rect_3 = (CustomRectView) findViewById(R.id.rect_3);
        rect_3.setPaintColor(Color.rgb(0, 162, 227), Color.rgb(170, 222, 241));
        rect_4 = (CustomRectView) findViewById(R.id.rect_4);
        rect_4.setPaintColor(Color.rgb(0, 162, 227), Color.rgb(170, 222, 241));
        rect_5 = (CustomRectView) findViewById(R.id.rect_5);
        rect_5.setPaintColor(Color.rgb(254, 69, 2), Color.rgb(255, 192, 169));
        rect_6 = (CustomRectView) findViewById(R.id.rect_6);
        rect_6.setPaintColor(Color.rgb(254, 69, 2), Color.rgb(255, 192, 169));
        rect_7 = (CustomRectView) findViewById(R.id.rect_7);
        rect_7.setPaintColor(Color.rgb(254, 69, 2), Color.rgb(255, 192, 169));
        rect_8 = (CustomRectView) findViewById(R.id.rect_8);
        rect_8.setPaintColor(Color.rgb(254, 69, 2), Color.rgb(255, 192, 169));
        // A page opened from CompleteScoreActivity carries no "againScore", so getStringExtra
        // returns null, "1".equals(null) is false, and the passed resultScore is used. With "1",
        // the score for currentDeviceId and detype is fetched behind a progress dialog and filled
        // in later by scoreHttpListener.
        if ("1".equals(getIntent().getStringExtra("againScore"))) {
            String socreUrl = "http://api.service.example/v2.1/devices/" + getIntent().getStringExtra("currentDeviceId") + "/Score/0/"
                    + getIntent().getStringExtra("detype");
            HttpTask httpTask = new HttpTask(this, scoreHttpListener);
            httpTask.setShowProgressDialog(true);
            httpTask.execute(new HttpParam(socreUrl, false));
        } else {
            fillScoreData(getIntent().getStringExtra("resultScore"));
        }
    }
    
    /**
    * 根据返回数据设置星星的个数
    * @function: setScoreStar
    * @param star
    * @return: void
    */
    
    private void setScoreStar(String star) {
        // Same mapping as the summary page: only "1" to "5" change start_score, and star must not
        // be null.
        if (star.equals("1")) {
            start_score.setBackgroundResource(R.drawable.score_one_start);
        } else if (star.equals("2")) {
            start_score.setBackgroundResource(R.drawable.score_two_start);
        } else if (star.equals("3")) {
            start_score.setBackgroundResource(R.drawable.score_three_start);
        } else if (star.equals("4")) {
            start_score.setBackgroundResource(R.drawable.score_four_start);
        } else if (star.equals("5")) {
            start_score.setBackgroundResource(R.drawable.score_five_start);
        }
    }
    
    /**
    * 加载评分数据
    * @function: fillScoreData
    * @return: void
    */
    
    private void fillScoreData(String str) {
        // Maps sensor id to its list entry for the bar titles, scales and bands. An id that is not in
        // the map has none of them and gets no bar.
        HashMap<String, SensorsListModel> sls = new SensorsListDatabaseManager(this).checkAlls();
        // A JSONException from any missing key is only logged. Everything set before it stays, and
        // later views, including any bars after the failing entry, keep their defaults.
        try {
            JSONObject jObj = new JSONObject(str);
            JSONArray jArr = jObj.getJSONArray("sv");
            // Exactly "0%" hides tv_txt1 to tv_txt3 and shows tv_txt4. Any other value is written
            // into tv_txt2, the three texts are shown and tv_txt4 is hidden.
            if (jObj.getString("p").equals("0%")) {
                tv_txt1.setVisibility(View.INVISIBLE);
                tv_txt2.setVisibility(View.INVISIBLE);
                tv_txt3.setVisibility(View.INVISIBLE);
                tv_txt4.setVisibility(View.VISIBLE);
            } else {
                tv_txt2.setText(jObj.getString("p"));
                tv_txt1.setVisibility(View.VISIBLE);
                tv_txt2.setVisibility(View.VISIBLE);
                tv_txt3.setVisibility(View.VISIBLE);
                tv_txt4.setVisibility(View.INVISIBLE);
            }
            tv_time_txt2.setText(DateUtil.toDates(jObj.getString("t")));
            detial_score_txt1.setText(jObj.getString("kci"));
            detial_score_txt2.setText(jObj.getString("ksi"));
            setScoreStar(jObj.getString("l"));
            start = jObj.getString("l");
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jobj = jArr.getJSONObject(i);
                CustomRectView rect = null;
                // Entry i goes to bar i+1. From index 8 onward rect stays null, so the values are
                // still computed but nothing is drawn.
                if (i == 0) {
                    rect = rect_1;
                } else if (i == 1) {
                    rect = rect_2;
                } else if (i == 2) {
                    rect = rect_3;
                } else if (i == 3) {
                    rect = rect_4;
                } else if (i == 4) {
                    rect = rect_5;
                } else if (i == 5) {
                    rect = rect_6;
                } else if (i == 6) {
                    rect = rect_7;
                } else if (i == 7) {
                    rect = rect_8;
                }
                // 显示的名称
                String sensorId = jobj.getString("s");
                SensorsListModel slm = sls.get(sensorId);
                if (slm == null) {
                    continue;
                }
                String sensorTitle = slm.getTitle();
                String v = jobj.getString("v");
                String v2 = jobj.getString("v2");
                // Both readings share this maximum as the bar's scale. Sensor "2" always uses
                // 1000, so a v of "250" gives 250 / 1000 = 0.25 of the bar.
                float curMaxValue = listDatabaseManager.getSensorMaxValue(this, sensorId);
                if (sensorId.equals("2")) {
                    curMaxValue = 1000;
                }
                float sensor1Percent;
                String[] sensor1RectText;
                float sensor2Percent;
                String[] sensor2RectText;
                boolean unKnowData1 = false;
                boolean unKnowData2 = false;
                // An empty reading is drawn as a full bar with blank text and is flagged unknown.
                // A non-empty one must parse as a float, because a NumberFormatException is not
                // caught by the JSONException handler.
                if (v.equals("")) {
                    sensor1Percent = (float) 1.0;
                    sensor1RectText = new String[] {
                            "", ""
                    };
                    unKnowData1 = true;
                } else {
                    sensor1Percent = Float.parseFloat(v) / curMaxValue;
                    sensor1RectText = listDatabaseManager.getSensorValueColorAndDesc(this, sensorId, v);
                }
                if (v2.equals("")) {
                    sensor2Percent = (float) 1.0;
                    sensor2RectText = new String[] {
                            "", ""
                    };
                    unKnowData2 = true;
                } else {
                    sensor2Percent = Float.parseFloat(v2) / curMaxValue;
                    sensor2RectText = listDatabaseManager.getSensorValueColorAndDesc(this, sensorId, v2);
                }
                if (rect != null) {
                    rect.setRectBottomText(sensorTitle);
                    // Only the second element of each array returned by getSensorValueColorAndDesc
                    // is used, as that reading's bar text.
                    rect.setUserRectTxt(sensor1RectText[1], sensor2RectText[1]);
                    rect.setRectPercent(sensor1Percent, sensor2Percent);
                    // The unknown flags are only ever set to true here, never cleared.
                    if (unKnowData1) {
                        rect.setUnknowData1(true);
                    }
                    if (unKnowData2) {
                        rect.setUnknowData2(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.score_return:
            // Asks "action.refreash" listeners to refresh the same device before this page closes.
            Intent intent2 = new Intent("action.refreash");
            intent2.putExtra("currentDeviceId", getIntent().getStringExtra("currentDeviceId"));
            sendBroadcast(intent2);
            finish();
            break;
        case R.id.again_score:
            // Starts a new scoring run for the same device and detype; this page is finished
            // rather than left beneath it.
            Intent intent = new Intent(this, ScoreProgressActivity.class);
            intent.putExtra("currentDeviceId", getIntent().getStringExtra("currentDeviceId"));
            intent.putExtra("detype", getIntent().getStringExtra("detype"));
            startActivity(intent);
            finish();
            break;
        case R.id.score_nearby_rank:
            AVAnalytics.onEvent(this, "score_nearby_rank");
            // Rankings opens on top with the device id under the key "deviceId", and this page is
            // not finished. It closes later if the RANKINGSVIEW_COMPLETE_FINISH broadcast arrives.
            Intent intent4 = new Intent(this, RankingsActivity.class);
            intent4.putExtra("deviceId", getIntent().getStringExtra("currentDeviceId"));
            intent4.putExtra("detype", getIntent().getStringExtra("detype"));
            startActivity(intent4);
            break;
        //未知描述1
        case R.id.rl_unknow1:
            if (!flag1) {
                rl_hint1.setVisibility(View.VISIBLE);
                flag1 = true;
            } else {
                rl_hint1.setVisibility(View.GONE);
                flag1 = false;
            }
            break;
        //未知描述2
        case R.id.rl_unknow2:
            if (!flag2) {
                rl_hint2.setVisibility(View.VISIBLE);
                // Once the second hint is shown, the view also scrolls to the bottom.
                scrollDown();
                flag2 = true;
            } else {
                rl_hint2.setVisibility(View.GONE);
                flag2 = false;
            }
            break;
        default:
            break;
        }
        
    }
    /**
     * 滚动到页面底部
     */
    public void scrollDown(){
        // The scroll is posted so it runs after the pending layout pass has measured the newly
        // visible hint. Called directly, fullScroll would use the old content height.
        score_scroll.post(new Runnable() {
            @Override
            public void run() {
                score_scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    
    /** 收到排行榜页面的通知后关闭本页面 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
           
            // Any broadcast with the registered action finishes this page; the intent's contents
            // are not read.
            finish();
        }
    };
}
