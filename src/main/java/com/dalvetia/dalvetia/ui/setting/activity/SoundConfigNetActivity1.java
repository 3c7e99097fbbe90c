/*
 * First screen of the sound-wave network setup: it plays an illustration animation, tracks whether
 * a headset is plugged in, and moves on to SoundConfigNetActivity2. On devices whose model begins
 * with "MI 2", onCreate shows a dialog whose OK button closes the screen. onCreate also registers
 * HeadsetPlugReceiver so isHeadsetPlugin follows the plug state, and adds the activity to
 * ConfigNetActivityManager. The next button proceeds directly with a headset plugged in and
 * otherwise asks first. The animation is stopped in onPause, next() and onDestroy, and the
 * receiver is unregistered in onDestroy.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.global.ConfigNetActivityManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 给设备设置网络(声波式)第1步界面
 */
public class SoundConfigNetActivity1 extends Activity implements View.OnClickListener{

    /**
     * 耳机事件接收器实例
     */
    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * 标志耳机是否插入
     */
    private boolean isHeadsetPlugin = false;

    /**
     * 标题栏返回按钮
     */
    private ImageView iv_back;

    /**
     * 说明图片控件
     */
    private ImageView iv_illustration;

    /**
     * 图片控件动画
     */
    private AnimationDrawable illustration_anim;

    /**
     * 提示文本控件
     */
    private TextView tv_tip2;

    /**
     * 下一步按钮
     */
    private Button btn_next;

    private String mtype;

   Runnable runnable = new Runnable() {
        @Override
        public void run() {
            InetAddress serverAddr = null;
            try {
                serverAddr = InetAddress.getByName("io.device-cloud.example");
                String ip = serverAddr.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_config_net1);


        mtype= Build.MODEL;

        // matches() needs the whole model string to fit, so the model must begin with "MI 2". For
        // example "MI 2S" matches and "Redmi 2" does not.
        Pattern p = Pattern.compile("^MI 2.*");
        Matcher m = p.matcher(mtype);
        boolean b = m.matches();
        if(b){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.default_dialog_title);
            builder.setMessage(R.string.testString62);
            // The rest of onCreate still runs; only tapping OK finishes the activity.
            builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // 返回按钮
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // 说明图片
        iv_illustration = (ImageView) findViewById(R.id.iv_illustration);
        iv_illustration.setImageResource(R.drawable.sound_config_net1_illustration_anim);
        // The cast works only when the resource is an animation-list drawable. The reference is
        // kept so the animation can be started and stopped later.
        illustration_anim = (AnimationDrawable) iv_illustration.getDrawable();

        // 延时1秒后开始播放动画
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // On a normal start, onResume has already started the animation and nulled the
                // field, so this delayed start usually finds null and does nothing.
                if(illustration_anim != null) {
                    illustration_anim.start();
                }
            }

        }, 1000);

        // 提示文本
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);

        // 下一步按钮
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // 设置事件处理类
        headsetPlugReceiver = new HeadsetPlugReceiver();
        // 添加 Action
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once. This sets isHeadsetPlugin before the user can tap next.
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // 动态注册接收器（也可以在 AndroidManifest.xml 文件里注册接收器）
        registerReceiver(headsetPlugReceiver, intentFilter);

        // 后台解析服务器地址
        new Thread(runnable).start();

        // Registers this screen with the manager that SoundConfigNetActivity4 clears when it
        // restarts the flow.
        ConfigNetActivityManager.getInstance().add(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        //  关闭背景动画
        if(illustration_anim != null) {
            // Once the field is nulled, onResume, next() and onDestroy no longer reach the
            // animation.
            illustration_anim.stop();
            illustration_anim = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        // 启动背景动画
        if(illustration_anim != null) {
            // On the first resume the field still holds the drawable from onCreate, so the
            // animation starts here and the reference is dropped.
            illustration_anim.start();
            illustration_anim = null;
        }
    }

    /**
     * 按键监听处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回按钮
                finish();
                break;
            case R.id.btn_next: // 下一步按钮
                // Without a headset the user can still continue: OK calls next(), and cancel keeps
                // them on this screen.
                if (!isHeadsetPlugin) { // 耳机没插入
                    // 显示提示对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(SoundConfigNetActivity1.this);
                    builder.setTitle(R.string.default_dialog_title);
                    builder.setMessage(R.string.headsetnotplugin_msg);
                    builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            next(); // 进入下一步
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel_text, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else {
                    next(); // 进入下一步
                }
                break;
        }
    }

    /**
     * 进入下一步
     */
    private void next() {
        // SINGLE_TOP reuses SoundConfigNetActivity2 only when it is already on top. This screen
        // stays underneath it in the stack.
        Intent intent = new Intent(this, SoundConfigNetActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 防止 Activity 在栈中重复堆积
        startActivity(intent);
        // 停止动画
        if(illustration_anim != null) {
            illustration_anim.stop();
            illustration_anim = null;
        }
    }

    /**
     * 耳机事件处理类
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {
        private static final String TAG = "HeadsetPlugReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra is 0 when unplugged and 1 when plugged. An intent without the extra,
            // or with another value, leaves isHeadsetPlugin unchanged. Both known states set the
            // same tip text.
            if (intent.hasExtra("state")){
                if (intent.getIntExtra("state", 0) == 0){
                    // 耳机没插入
                    isHeadsetPlugin = false;
                    tv_tip2.setText(R.string.testString63);
                }else if (intent.getIntExtra("state", 0) == 1){
                    // 耳机已插入
                    isHeadsetPlugin = true;
                    tv_tip2.setText(R.string.testString63);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 解注册事件处理类
        unregisterReceiver(headsetPlugReceiver);
        // 停止动画
        if(illustration_anim != null) {
            // unregisterReceiver pairs with the single registerReceiver in onCreate; Android
            // throws IllegalArgumentException for a receiver that is not registered.
            illustration_anim.stop();
            illustration_anim = null;
        }
        super.onDestroy();
    }

}
