/*
 * Checks that the purchase web screen loads the store through its app login URL, both for the
 * order list and from the home menu's buy tab. A location fix is simulated first because the store
 * pages wait for it. storePage then polls the WebView until the loaded URL, with its token cut
 * out, matches the expected login URL. It then really requests that URL and returns the store's
 * answer. The steps must run in order: log in, locate, open the screen, wait.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Buying: the store page opens through its login URL, signed with the store's time (settings' store, the menu's buy). */
@RunWith(RobolectricTestRunner.class)
public class WebPurchaseActivityTest {

    /** The phone's location fix, which the store pages wait for. */
    private static void located() {
        // The location manager is one shared instance. Stopping it, re-initialising it with this
        // test's application and starting it again leaves it listening here, whatever an earlier
        // test left behind.
        Context app = RuntimeEnvironment.getApplication();
        DalvetiaLocationManager manager = DalvetiaLocationManager.getInstance(); // listening, as this application's start has it
        manager.stopLocation();
        manager.initLocationManagerProxy(app);
        manager.startLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to its registered listeners; idling the main
        // looper runs their callbacks before getIflocationSu is checked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getIflocationSu());
    }

    /** The page the WebView loads once the store's time came, and what the store answers to it. */
    private static String storePage(Activity host, String loginUrl) throws Exception {
        WebView web = (WebView) host.findViewById(R.id.detailWebView);
        // The token changes with the store's time, so the text from &Token= up to &url= collapses
        // to &url= before comparing; e.g. ...AppType=Android&Token=abc&url=X becomes
        // ...AppType=Android&url=X. String.valueOf turns a not-yet-loaded null into "null", so
        // polling goes on instead of throwing.
        waitFor(() -> loginUrl.equals(String.valueOf(shadowOf(web).getLastLoadedUrl()).replaceFirst("&Token=.*&url=", "&url=")));
        // The full URL, token included, is requested over HTTP, so the server must be answering;
        // any status but 200 fails before the body is read.
        HttpURLConnection store = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, store.getResponseCode());
        return new String(store.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void theStoreAndTheOrdersOpenSignedIn() throws Exception {
        Context context = login(newUser("商城"));
        located();
        Intent orders = new Intent(context, WebPurchaseActivity.class).putExtra("title", "订单列表")
                .putExtra("postUrl", "http://user.airhome.example/mobile/user.php?act=order_list");
        WebPurchaseActivity page = Robolectric.buildActivity(WebPurchaseActivity.class, orders).setup().get();
        String answer = storePage(page, "http://user.breezo.example/mobile/app_user_apiv2.1.php?act=app_act_login&AppType=Android"
                + "&url=http://user.airhome.example/mobile/user.php?act=order_list");
        assertTrue(answer.contains("url=http://user.airhome.example/mobile/user.php?act=order_list"));
        // A volume key is not a back press, so the screen must stay open; only tv_close finishes
        // it.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.tv_close).performClick();
        assertTrue(page.isFinishing());

        // 设备购买 in the menu: the same login, on the vendor's store
        MainActivity main = openMain(null);
        // The buy tab starts its load on click; idling runs that before storePage polls main's own
        // detailWebView.
        main.findViewById(R.id.rb_buy).performClick();
        ShadowLooper.idleMainLooper();
        answer = storePage(main, "http://user.vendor.example/mobile/app_user_apiv2.1.php?act=app_act_login&AppType=Android"
                + "&url=http://user.vendor.example/mobile/package.php?1=1");
        assertTrue(answer.contains("url=http://user.vendor.example/mobile/package.php?1=1"));
    }
}
