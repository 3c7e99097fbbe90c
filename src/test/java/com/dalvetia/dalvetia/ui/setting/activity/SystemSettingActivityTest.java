/*
 * Covers three settings paths with Robolectric. The cache test plants a file in a subfolder of the
 * cache directory, confirms the clear and waits for the toast. The version test passes a version
 * extra and checks it is shown and that the back icon finishes the screen. The upgrade test
 * changes the shared STATE app record's version and minversion, finds dialogs by their message
 * through dialogSaying, and holds the download's AsyncTask work so the notification can be checked
 * while the download is pending. The changed app fields are put back in a finally block, so later
 * tests see the stored values.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** System settings (clearing the cache), the version screen and the app's upgrade checks, started from their intents. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The file sits in a subfolder, so the clear must delete nested content as well as
        // top-level files.
        File cached = new File(settings.getCacheDir(), "network/page.json");
        cached.getParentFile().mkdirs();
        // createNewFile returning true shows the file did not exist before the click.
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clear_cache_container).performClick();
        confirm();
        // Clearing finishes after the click, so the test waits for the completion toast before
        // checking the file.
        waitFor(() -> "清理缓存已完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void theVersionScreenShowsItsVersionAndGoesBack() {
        // The version extra is shown exactly as passed, with nothing added.
        Intent intent = new Intent().putExtra("version", "1.0");
        VersionUpgradeActivity screen = Robolectric.buildActivity(VersionUpgradeActivity.class, intent).setup().get();
        assertEquals("1.0", text(screen, R.id.tv_version_value));
        screen.findViewById(R.id.leftImageView).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The shown dialog whose message starts with the text, or null. */
    private static AlertDialog dialogSaying(String text) {
        // String.valueOf turns a null message into "null", so startsWith never throws on dialogs
        // without a message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * MainActivity asks app/mustupgrade: a newer version is offered (app/upgrade) and downloads under a notification,
     * then goes to the signature check; below the minimum it is forced.
     */
    @Test
    public void aNewerVersionIsOfferedAndAnUnsupportedOneMustUpgrade() {
        login(newUser("升级"));
        JSONObject app = STATE.data.getJSONObject("app");
        // The current values are kept so the finally block can put them back.
        String version = app.getString("version"), minimum = app.getString("minversion");
        try {
            // Raising the server's version to 1.1 makes MainActivity's check offer a newer
            // version.
            app.put("version", "1.1");
            MainActivity main = openMain(null);
            waitFor(() -> dialogSaying("发现新版本") != null);
            List<Runnable> download = new ArrayList<>(); // held, to see the notification while it runs
            // AsyncTask work is added to the list instead of running, so the download stays
            // pending while the notification is checked.
            ShadowPausedAsyncTask.overrideExecutor(download::add);
            dialogSaying("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the click's work post the progress notification.
            ShadowLooper.idleMainLooper();
            ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
            Notification shown = notifications.getAllNotifications().get(0);
            assertEquals(R.layout.notification_content_layout, shown.contentView.getLayoutId());
            // The notification's pending intent reopens MainActivity.
            Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            // reset() puts the default executor back; the runnables already captured are run by
            // hand below.
            ShadowPausedAsyncTask.reset();
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs(); // as on a phone
            download.forEach(Runnable::run); // the package downloads to its end, then the notification goes
            waitFor(() -> notifications.getAllNotifications().isEmpty());
            // apply() inflates the final RemoteViews, so the file name and the 100% progress can
            // be read from real views.
            View progress = shown.contentView.apply(main, null);
            assertEquals("dalvetia.apk", text(progress, R.id.tv_file_name));
            assertEquals("100%", text(progress, R.id.content_view_text1));
            // Robolectric's installed app has no signatures, so the code's own check refuses the package
            assertFalse(new File(downloads, "dalvetia.apk").exists());
            assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());

            // With minversion at 1.1, the app's version is below the minimum, so the dialog that
            // opens next cannot be cancelled.
            app.put("minversion", "1.1");
            openMain(null);
            waitFor(() -> dialogSaying("此版本已经停止维护") != null);
            assertFalse(shadowOf(dialogSaying("此版本已经停止维护")).isCancelable());
        } finally {
            app.put("version", version);
            app.put("minversion", minimum);
        }
    }
}
