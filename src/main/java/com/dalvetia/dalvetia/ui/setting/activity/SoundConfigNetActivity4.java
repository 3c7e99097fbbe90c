/*
 * Failure screen of the sound-wave setup. It shows a tip whose first eight characters are red,
 * plays an illustration animation, and offers to restart the flow. Confirming the dialog sets
 * SoundConfigNetActivity2.willState so the saved WiFi password is filled back later. It then opens
 * SoundConfigNetActivity1, stops the animation, clears ConfigNetActivityManager and finishes this
 * screen.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.global.ConfigNetActivityManager;

/**
 * 联网失败（声波配置）第4步界面
 *
 */
public class SoundConfigNetActivity4 extends Activity implements View.OnClickListener{

    /**
     * 标题栏返回按钮控件
     */
    private ImageView iv_back;

    /**
     * 图片控件
     */
    private ImageView iv_illustration;

    /**
     * 图片控件动画
     */
    private AnimationDrawable illustration_anim;

    /**
     *下一步按钮
     */
    private Button btn_next;

    /**
     *连接失败提示文本
     */
    private TextView tv_tip;

    /**
     * The red span below covers indices 0 to 8, the phrase 请重新拔插电源线. Changing this text needs the
     * span end changed too.
     */
    String strs = "请重新拔插电源线，并保持音频线连接，我们再试一次。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_config_net4);

        // 联网失败提示信息
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // 给文本添加样式属性
        SpannableStringBuilder style=new SpannableStringBuilder(strs);

        // 设置红颜色样式
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FB5454")),0,8,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 将文本填充值内容区中
        tv_tip.setText(style);

        // 返回按钮控件
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // 说明图片控件
        iv_illustration = (ImageView) findViewById(R.id.iv_illustration);
        iv_illustration.setImageResource(R.drawable.sound_config_net4_illustration_anim);
        // The cast works only when the resource is an animation-list drawable.
        illustration_anim = (AnimationDrawable) iv_illustration.getDrawable();
        // 延时1秒后开启动画
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips the start if onDestroy or the restart dialog has already nulled the field
                // within the second.
                if(illustration_anim != null) {
                    illustration_anim.start();
                }
            }

        }, 1000);
        // 下一步按钮
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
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
     * 事件响应方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back: // 标题栏返回按钮
                finish();
                break;
            case R.id.btn_next: // 下一步按钮（响应弹出对话框事件）

                // Choosing "no" only closes the dialog and leaves the user on this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity4.this);
                builder.setTitle(R.string.default_dialog_title);
                builder.setMessage(R.string.if_hot_sap);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Set before step 1 starts, so the step 2 screen reached later restores
                        // the saved password for the same SSID.
                        SoundConfigNetActivity2.willState=true;
                        Intent intent = new Intent(SoundConfigNetActivity4.this, SoundConfigNetActivity1.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 防止 Activity 在栈中重复堆积
                        startActivity(intent);
                        // 停止动画
                        if(illustration_anim != null) {
                            illustration_anim.stop();
                            illustration_anim = null;
                        }
                        // This screen does not add itself to ConfigNetActivityManager in onCreate,
                        // so finish() closes it separately.
                        ConfigNetActivityManager.getInstance().clear();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 停止动画
        if(illustration_anim != null) {
            // Nulling the field makes a still-pending delayed start do nothing.
            illustration_anim.stop();
            illustration_anim = null;
        }
        super.onDestroy();
    }

}
