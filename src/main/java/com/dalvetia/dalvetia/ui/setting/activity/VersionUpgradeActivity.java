/*
 * Shows a version-upgrade screen whose title bar and current-version text come from the launching
 * Intent. The "version" extra is displayed as given. The "sensor_id" extra is stored in sensorId.
 * Clicks are handled in onClick, which finishes the screen only for a view whose id is
 * leftImageView. Analytics pause and resume calls follow the lifecycle.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.CustomTitleView;

/**
 * 版本升级/固件升级的Activity
 */
public class VersionUpgradeActivity extends Activity implements View.OnClickListener {
    /** 用户个人信息的头部自定义View */
    private CustomTitleView customTitleView;
    /** 当前版本信息的容器View */
    private RelativeLayout version_container;
    /** 当前版本信息显示的TextView */
    private TextView tv_version_value;
    /** 传感器id */
    private String sensorId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_upgrade);
        // Returns null when the launcher did not put a "sensor_id" extra.
        sensorId = getIntent().getStringExtra("sensor_id");
        customTitleView = (CustomTitleView) findViewById(R.id.customTitleView);
        customTitleView.setLeftImageBg(R.drawable.back);
        customTitleView.setLeftImageVisibility(View.VISIBLE);
        customTitleView.setTitle(R.string.version_upgrade);
        // The listener is attached to the whole title view, and onClick acts only on a view with
        // the leftImageView id.
        customTitleView.setOnClickListener(this);
        version_container = (RelativeLayout) findViewById(R.id.version_container);
        version_container.setOnClickListener(this);
        tv_version_value = (TextView) findViewById(R.id.tv_version_value);
        // The text comes straight from the "version" extra, with no formatting or fallback value
        // here.
        tv_version_value.setText(getIntent().getStringExtra("version"));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only this id finishes the screen; any other clicked view, including
            // version_container, falls through to the default branch and does nothing.
            case R.id.leftImageView:
                finish();
                break;
            default:
                break;
        }
    }

}
