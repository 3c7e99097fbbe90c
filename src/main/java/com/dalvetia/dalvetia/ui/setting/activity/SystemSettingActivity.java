/*
 * Builds the system settings screen and routes its rows through one click handler. Tapping the
 * clear-cache row opens a confirmation dialog. Its positive button starts a background task that
 * empties the message table, clears stored device data, removes the cache directory tree and
 * deletes several WebView database files. The task then shows the outcome as a toast on the main
 * thread. The back arrow finishes the screen, and analytics pause and resume calls follow the
 * activity lifecycle.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomTitleView;
import com.dalvetia.dalvetia.db.DBManager;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;

import java.io.File;

/**
 * 系统设置的Activity
 */

public class SystemSettingActivity extends Activity implements View.OnClickListener {
    /** 用户个人信息的头部自定义View */
    private CustomTitleView customTitleView;
    /** 意见反馈所在区域的View容器 */
    private RelativeLayout feedback_container;
    /** 清除缓存所在区域的View容器 */
    private RelativeLayout clear_cache_container;
    /** 关于我们所在区域的View容器 */
    private RelativeLayout about_container;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back, feedback, clear-cache and about rows get listeners; onClick acts on the back arrow
        // and on clearing the cache.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        feedback_container = (RelativeLayout) findViewById(R.id.feedback_container);
        feedback_container.setOnClickListener(this);
        about_container = (RelativeLayout) findViewById(R.id.about_container);
        about_container.setOnClickListener(this);
        clear_cache_container = (RelativeLayout) findViewById(R.id.clear_cache_container);
        clear_cache_container.setOnClickListener(this);
    }

    /**
     * 清除全部数据的点击监听者
     */
    private DialogInterface.OnClickListener clearAllDataBtnLisener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // 清除应用数据
            ClearLocalCacheAsyncTask clearLocalCacheAsyncTask = new ClearLocalCacheAsyncTask();
            // execute() runs doInBackground off the UI thread, so the database and file deletions
            // do not block the screen.
            clearLocalCacheAsyncTask.execute();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the analytics resume call in onResume, so each visible period is opened and
        // closed; keep both calls if either lifecycle method changes.
        AVAnalytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    /**
     * 按钮的监听者
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 自定义的头部控件
            case R.id.iv_back:
                finish();
                break;
            case R.id.clear_cache_container:
                // The cancel button has a null listener, so it only dismisses the dialog; nothing
                // is deleted until the positive button fires clearAllDataBtnLisener.
                new AlertDialog.Builder(this).setMessage(R.string.clear_alldata_tip_msg)
                        .setPositiveButton(R.string.btn_sure_text, clearAllDataBtnLisener)
                        .setNegativeButton(R.string.btn_cancel_text, null).show();
                break;
            default:
                break;
        }
    }

    /**
     * 清楚应用本地数据的异步任务
     */
    private class ClearLocalCacheAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... v) {
            // Stays null unless every step before the success message finishes. Any exception
            // skips the remaining deletions, and null is passed on to onPostExecute.
            String hints = null;
            try {
                // 清空"消息" 表的数据
                DBManager.getInstance().deleteFromMessageTable();
                LocalUserDeviceInfoManager localUserDeviceInfoManager = new LocalUserDeviceInfoManager(SystemSettingActivity.this);
                localUserDeviceInfoManager.clearLocalDeviceData();
                // 清除/data/data/<package-name>/cache的文件
                File cacheFileDir = SystemSettingActivity.this.getCacheDir();
                // deleteFiles also removes the cache directory itself, not only its contents.
                deleteFiles(cacheFileDir);
                // getDatabasePath only builds a path and the file may not exist, hence the exists
                // check before each delete. The five files are handled independently, and a false
                // return from delete is not checked.
                File webviewDataFile = SystemSettingActivity.this.getDatabasePath("webview.db");
                if (null != webviewDataFile && webviewDataFile.exists()) {
                    webviewDataFile.delete();
                }
                File webviewCookiesFile = SystemSettingActivity.this.getDatabasePath("webviewCookiesChromium.db");
                if (null != webviewCookiesFile && webviewCookiesFile.exists()) {
                    webviewCookiesFile.delete();
                }
                File webviewPrivateDataFile = SystemSettingActivity.this.getDatabasePath("webviewCookiesChromiumPrivate.db");
                if (null != webviewPrivateDataFile && webviewPrivateDataFile.exists()) {
                    webviewPrivateDataFile.delete();
                }
                // The -shm and -wal files are SQLite's shared-memory and write-ahead-log
                // companions of webview.db, removed with it so no journal is left without its
                // database.
                File webviewCoreDatabaseFile = SystemSettingActivity.this.getDatabasePath("webview.db-shm");
                if (null != webviewCoreDatabaseFile && webviewCoreDatabaseFile.exists()) {
                    webviewCoreDatabaseFile.delete();
                }
                File webviewPrivateCoreDatabaseFile = SystemSettingActivity.this.getDatabasePath("webview.db-wal");
                if (null != webviewPrivateCoreDatabaseFile && webviewPrivateCoreDatabaseFile.exists()) {
                    webviewPrivateCoreDatabaseFile.delete();
                }
                hints = "清理缓存已完成！";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hints;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which is why the toast is shown here rather
            // than in doInBackground.
            ToastUtil.toast(SystemSettingActivity.this, result);
            super.onPostExecute(result);
        }
    }

    /**
     * Depth first: plain files are deleted, subdirectories are recursed into, and the directory
     * itself goes last, because File.delete fails on a non-empty directory. For cache/a.txt and
     * cache/img/b.png, it deletes a.txt, then b.png, then img, then cache.
     */
    private void deleteFiles(File fileDir) {
        File[] files = fileDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else {
                deleteFiles(file);
            }
        }
        fileDir.delete();
    }
}
