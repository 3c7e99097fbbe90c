/*
 * Drives the settings page inside MainActivity under Robolectric. openSettings signs in a new user
 * with a chosen source, then opens the menu and the settings entry. It idles the main looper so
 * the page is laid out before any row is clicked. The first test clicks each row through click,
 * which returns the next started intent recorded by the activity shadow. It then runs the network
 * check against a faked DHCP address and finally logs out. The second test shows that the source
 * decides whether the password row is displayed.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings page (menu → 设置): its rows, the network check against the monitor, and logout. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** A new user's MainActivity, signed in through the source ("sj" for a phone account), with the settings page open. */
    private static MainActivity openSettings(String source) {
        // The source is stored against the context login returns before openMain runs, so the page
        // is built with it already in place.
        SPData.setSource(login(newUser("设置")), source);
        MainActivity main = openMain(null);
        main.findViewById(R.id.btn_menu).performClick();
        main.findViewById(R.id.btn_setting).performClick();
        // Idling runs the work the two clicks posted, so the settings rows exist before any of
        // them is looked up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Each call takes one entry off the shadow's queue of started activities, so rows must be
     * checked in the order they are clicked; a row that starts nothing yields null.
     */
    private static Intent click(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensTheNetworkCheckIsAnsweredAndLogoutEndsTheSession() {
        MainActivity main = openSettings("sj");
        assertEquals(PushActivity.class.getName(), click(main, R.id.New_Alerts_container).getComponent().getClassName());
        assertEquals(EditPwdActivity.class.getName(), click(main, R.id.Password_Change_container).getComponent().getClassName());
        Intent store = click(main, R.id.to_buy_container);
        assertEquals(WebPurchaseActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("http://store.example/mobile/package.php?1=1", store.getStringExtra("postUrl"));
        // The terms and website rows are checked only by their web_url extra against the string
        // resources, not by target class.
        assertEquals(main.getString(R.string.userclause_url), click(main, R.id.user_clause_container).getStringExtra("web_url"));
        assertEquals(main.getString(R.string.website_url), click(main, R.id.our_website_container).getStringExtra("web_url"));
        assertEquals(UserHelpActivity.class.getName(), click(main, R.id.user_help_container).getComponent().getClassName());
        Intent guide = click(main, R.id.user_welcome_container);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // getIntExtra's default of 0 would show up if the flag were absent, so 1 proves this row
        // set it.
        assertEquals(1, guide.getIntExtra("flag", 0));

        // The network check: each command of R.array.udp_commands is answered by the monitor.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0B01A8C0;
        // The address must be on the WifiManager before the button is pressed, because the
        // dialog's address line is checked right after the click with no wait.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        main.findViewById(R.id.btn_network_check).performClick();
        TextView result = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_result);
        assertTrue(result.getText().toString().contains("ipAddress：192.168.1.11"));
        // The command lines arrive after the address line, so the heartbeat line is polled for;
        // the other two commands are then asserted as consecutive lines in this order.
        waitFor(() -> result.getText().toString().contains("指令心跳:发送成功"));
        assertTrue(result.getText().toString().contains("指令设备查询:发送成功\n指令读取数据:发送成功"));
        // The dialog is closed with its negative button before the logout row is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The intent click returns is ignored here; confirm answers the logout prompt, and only
        // after that are the token and the login start checked.
        click(main, R.id.logout_container);
        confirm();
        assertEquals("", SPData.getToken(main));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // MainActivity finishing as well as starting the login screen shows the signed-in page
        // closes itself on logout.
        assertTrue(main.isFinishing());
    }

    /** Accounts signed in through WeChat, QQ or JD have no password here, so the row is hidden. */
    @Test
    public void thePasswordRowIsHiddenForThirdPartyAccounts() {
        // New_Alerts is checked as a control, so the hidden password row is not mistaken for a
        // page that never laid out.
        MainActivity main = openSettings("qq");
        assertTrue(main.findViewById(R.id.New_Alerts_container).isShown());
        assertTrue(!main.findViewById(R.id.Password_Change_container).isShown());
    }
}
