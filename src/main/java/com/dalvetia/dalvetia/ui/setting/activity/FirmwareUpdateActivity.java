/*
 * Shows a device's firmware upgrade screen and lets the user start the upgrade. onCreate reads the
 * device id and an "upgrade" flag from the launching intent. When the flag is "1" it shows the
 * upgrade panel and fetches the new version and its HTML notes through DeviceUpgradeManager;
 * otherwise it shows the no-upgrade panel. The upgrade button sends a request through HttpTask,
 * with a progress dialog showing until the deviceUpgrade listener answers. A parsed OperationModel
 * result of 1 sets isFirmwareUpgrading and opens a non-cancelable dialog whose button broadcasts
 * the outcome, sets result code 302 and finishes.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.DeviceUpgradeManager;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.model.DeviceUpgradeContent;
import com.dalvetia.dalvetia.model.OperationModel;

/**
 * function:设备的固件升级页面
 */
public class FirmwareUpdateActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout has_upgrade_container;//有新版本可升级的容器
    private TextView tv_new_version;//升级到的新版本号
    private TextView tv_upgrade_content;//升级内容
    private Button btn_upgrade_firmware;//升级固件
    private RelativeLayout no_upgrade_container;
    private DeviceUpgradeManager deviceUpgradeManager;
    private DeviceUpgradeManager.IGetDeviceUpgradeContentCallBack getDeviceUpgradeContentCallBack;
    private String deviceId = null;
    /**
     * Raw "upgrade" extra. Only the exact string "1" counts as an available upgrade, so null, "0"
     * or any other value leads to the no-upgrade panel.
     */
    private String upgrade = null;
    /**
     * Stays false until the server confirms the upgrade request. It is only read when building the
     * reply intent, and showMSgDialog is reached only after it has been set to true.
     */
    private boolean isFirmwareUpgrading = false;
    /**
     * Non-null only while an upgrade request is in flight. Both the finish and failure callbacks
     * cancel and clear it.
     */
    private CustomProgressDialog updateCustomProgressDialog = null;
    public static final int RESULT_CODE2 = 302;//当前页面响应到设备页面的响应码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        has_upgrade_container = (LinearLayout) findViewById(R.id.has_upgrade_container);
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);
        tv_upgrade_content = (TextView) findViewById(R.id.tv_upgrade_content);
        btn_upgrade_firmware = (Button) findViewById(R.id.btn_upgrade_firmware);
        btn_upgrade_firmware.setOnClickListener(this);
        no_upgrade_container = (RelativeLayout) findViewById(R.id.no_upgrade_container);
        deviceId = getIntent().getStringExtra("device_id");
        upgrade = getIntent().getStringExtra("upgrade");
        if (upgrade != null && upgrade.equals("1")) {
            //有新版本
            has_upgrade_container.setVisibility(View.VISIBLE);
            no_upgrade_container.setVisibility(View.GONE);
            // The manager is created only on this branch, and getTheDeviceFirmwareUpgradeContent
            // needs it to be set before it is called.
            deviceUpgradeManager = new DeviceUpgradeManager(FirmwareUpdateActivity.this);
            getTheDeviceFirmwareUpgradeContent(deviceId);
        } else {
            //没有新版本
            has_upgrade_container.setVisibility(View.GONE);
            no_upgrade_container.setVisibility(View.VISIBLE);
        }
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
            // Leaving by the back icon sets no result, so the caller gets the default canceled
            // result and no broadcast is sent.
            case R.id.iv_back://返回device activity
                finish();
                break;
            case R.id.btn_upgrade_firmware://升级固件
                upgradeTheDeviceFirmware(deviceId);
                break;
        }
    }

    /**
     * function:获取设备固件升级的内容
     *
     * @param deviceId
     */
    private void getTheDeviceFirmwareUpgradeContent(String deviceId) {
        getDeviceUpgradeContentCallBack = new DeviceUpgradeManager.IGetDeviceUpgradeContentCallBack() {
            @Override
            public void onGetDataSuccess(DeviceUpgradeContent deviceUpgradeContent) {
                // A null content leaves the version and notes views as laid out. On failure, the
                // server's message is only shown as a toast.
                if (deviceUpgradeContent != null) {
                    tv_new_version.setText(deviceUpgradeContent.getVersion());
                    // The content is parsed as HTML, so markup tags in the server text become
                    // styling rather than literal text.
                    tv_upgrade_content.setText(Html.fromHtml(deviceUpgradeContent.getContent()));
                }
            }

            @Override
            public void onGetDataFailed(String errMsg) {
                ToastUtil.toast(FirmwareUpdateActivity.this, errMsg);
            }
        };
        deviceUpgradeManager.getDeviceUpgradeContent(getDeviceUpgradeContentCallBack, deviceId);
    }

    /**
     * function:固件升级
     *
     * @param deviceId
     */
    private void upgradeTheDeviceFirmware(String deviceId) {
        // deviceUpgrade is assigned by its field initializer when the activity is constructed, so
        // it is already set when a click arrives.
        HttpTask httpTask = new HttpTask(FirmwareUpdateActivity.this, deviceUpgrade);
        String url = "https://api.airpurifier.example/v2.0/Devices/" + deviceId + "/upgrade";
        // The dialog is shown before execute so it covers the whole request. Each click builds a
        // new dialog and a new task.
        updateCustomProgressDialog = new CustomProgressDialog(this, R.string.testString76);
        updateCustomProgressDialog.show();
        httpTask.execute(new HttpParam(url, false));
    }

    private HttpListener deviceUpgrade = new HttpListener() {
        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            if (updateCustomProgressDialog != null) {
                updateCustomProgressDialog.cancel();
                updateCustomProgressDialog = null;
            }
            // Only a response with a body is parsed. A parsed result of 1 means success; any other
            // result, or a body that parses to null, shows the failure toast.
            if (result != null && result.getData() != null) {
                OperationModel operationModel = JSON.parseObject(result.getData(), OperationModel.class);
                if (operationModel != null && operationModel.getResult() == 1) {
                    //升级固件执行成功
                   isFirmwareUpgrading = true;
                    showMSgDialog();
                } else {
                    //升级失败
                    ToastUtil.toast(FirmwareUpdateActivity.this, R.string.upgrade_device_firmware_failed);
                }
            }
        }

        @Override
        public void onLoadFailed(HttpTask task, HttpResult result) {
            if (updateCustomProgressDialog != null) {
                updateCustomProgressDialog.cancel();
                updateCustomProgressDialog = null;
            }
            ToastUtil.toast(FirmwareUpdateActivity.this, R.string.upgrade_device_firmware_failed);
        }

        @Override
        public void noData(HttpTask task, HttpResult result) {

        }

        @Override
        public void noNet(HttpTask task) {

        }

        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

        }
    };

    /**
     * function:弹出信息后跳回到上一个具体设备详情页面
     */
    private void showMSgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareUpdateActivity.this);
        builder.setTitle(R.string.default_dialog_title);//设置提示标题
        builder.setMessage(R.string.upgrade_device_firmware_success);//设置提示信息
        builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The launching intent is reused as the reply, so device_id and upgrade travel
                // back alongside the new isFirmwareUpgrading flag.
                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("isFirmwareUpgrading",isFirmwareUpgrading);
                    // The device page (started without a request code) learns of the upgrade from
                    // this broadcast; the result code is RESULT_CODE2 (302), not RESULT_OK.
                    sendBroadcast(new Intent(DeviceDetailActivity.DEVICE_UPGRADDING).putExtras(intent));
                    setResult(RESULT_CODE2, intent);
                    finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Because back cannot dismiss this dialog, the positive button is its only exit, so the
        // broadcast and the result are sent before the activity finishes.
        dialog.setCancelable(false);//用于系统升级过程中
        dialog.show();
    }
}
