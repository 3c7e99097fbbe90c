/*
 * Shows a score summary parsed from the JSON string passed in the "resultScore" extra: the ksi and
 * kci values, a star image chosen from "l", and the "p" text with its two companion texts unless
 * "p" is "0%". onCreate inflates the layout, and initView binds every view before calling
 * fillData, so no view is filled before it is found. The confirm button and the back key both open
 * CompleteScoreDetilsActivity with the same resultScore, currentDeviceId and detype extras. Both
 * then finish this page, so it does not stay in the back stack.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示分数头部
 * @packageName: com.dalvetia.dalvetia.ui.graded.activity
 * @className: CompleteScoreActivity
 */
public class CompleteScoreActivity extends Activity implements View.OnClickListener {
    private float TEXTSIZE;
    /** 更多信息按钮 */
    private Button score_confirm; // 更多信息
    /** 多少颗星星 */
    private ImageView score_star; // 多少颗星星
    /** ksi静止空气质量指数 */
    private TextView tv_ksi_txt; // ksi值
    /** kci动态空气质量指数 */
    private TextView tv_kci_txt; // kci值
    /** 超越文字 */
    private TextView tv_txt2;
    private TextView tv_txt1;
    private TextView tv_txt3;
    /** 外部布局 */
    private RelativeLayout rl_score_describ; // 外部
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_score);
        initView();
    }
    /**
    * 填充数据
    * @function: fillData
    * @param resultScore
    * @return: void
    */ 
    private void fillData(String resultScore) {
        // A missing key or malformed JSON throws JSONException, which is only logged. Views set
        // before the failing key keep their new values, and the rest keep their layout defaults.
        try {
            JSONObject jObj = new JSONObject(resultScore);
            // A "p" of exactly "0%" hides the comparison texts. Any other value, e.g. "35%", is
            // written into tv_txt2 and all three texts are shown.
            if (jObj.getString("p").equals("0%")) {
                rl_score_describ.setVisibility(View.INVISIBLE);
                tv_txt1.setVisibility(View.INVISIBLE);
                tv_txt2.setVisibility(View.INVISIBLE);
                tv_txt3.setVisibility(View.INVISIBLE);
            } else {
                tv_txt1.setVisibility(View.VISIBLE);
                tv_txt2.setVisibility(View.VISIBLE);
                tv_txt3.setVisibility(View.VISIBLE);
                tv_txt2.setText(jObj.getString("p"));
            }
            tv_ksi_txt.setText((jObj.getString("ksi")));
            tv_kci_txt.setText((jObj.getString("kci")));
            // This runs after either branch, so the outer layout ends up visible whenever parsing
            // reaches this point.
            rl_score_describ.setVisibility(View.VISIBLE);
            // The star is set last, so a missing "l" still leaves the texts above filled in.
            setScoreStar(jObj.getString("l"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * @function: initView
     * @return: void
     */
    private void initView() {
        score_confirm = (Button) findViewById(R.id.score_confirm);
        score_confirm.setOnClickListener(this);
        score_star = (ImageView) findViewById(R.id.score_star);
        tv_ksi_txt = (TextView) findViewById(R.id.tv_ksi_txt);
        tv_kci_txt = (TextView) findViewById(R.id.tv_kci_txt);
        tv_txt2 = (TextView) findViewById(R.id.tv_txt2);
        rl_score_describ = (RelativeLayout) findViewById(R.id.rl_score_describ);
        tv_txt1 = (TextView) findViewById(R.id.tv_txt1);
        tv_txt3 = (TextView) findViewById(R.id.tv_txt3);
        fillData(getIntent().getStringExtra("resultScore"));
    }
    /**
    * 填充星星图片
    * @function: setScoreStar
    * @param score
    * @return: void
    */

    private void setScoreStar(String score) {
        // Only "1" to "5" change the image; any other string leaves the background as it was.
        // score must not be null, since equals is called on it.
        if (score.equals("1")) {
            score_star.setBackgroundResource(R.drawable.score_one_start);
        } else if (score.equals("2")) {
            score_star.setBackgroundResource(R.drawable.score_two_start);
        } else if (score.equals("3")) {
            score_star.setBackgroundResource(R.drawable.score_three_start);
        } else if (score.equals("4")) {
            score_star.setBackgroundResource(R.drawable.score_four_start);
        } else if (score.equals("5")) {
            score_star.setBackgroundResource(R.drawable.score_five_start);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // No "againScore" extra is sent, so the details page fills from the passed resultScore
        // instead of fetching again. finish() removes this page, so leaving the details page does
        // not come back here.
        case R.id.score_confirm:
            Intent intent = new Intent(this, CompleteScoreDetilsActivity.class);
            intent.putExtra("resultScore", getIntent().getStringExtra("resultScore"));
            intent.putExtra("currentDeviceId", getIntent().getStringExtra("currentDeviceId"));
            intent.putExtra("detype", getIntent().getStringExtra("detype"));
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause is reported to AVAnalytics and matched by the resume report below.
        AVAnalytics.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
    /**
     * 返回键跳转到评分详情页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the confirm button. The method returns false for every key, including
        // back after this page has already been finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, CompleteScoreDetilsActivity.class);
            intent.putExtra("resultScore", getIntent().getStringExtra("resultScore"));
            intent.putExtra("currentDeviceId", getIntent().getStringExtra("currentDeviceId"));
            intent.putExtra("detype", getIntent().getStringExtra("detype"));
            startActivity(intent);
            finish();
        }
        return false;
    }
}
