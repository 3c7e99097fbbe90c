/*
 * Drives the settings' web screens under Robolectric and checks only the title text and the URL
 * each screen's WebView was asked to load, never any rendered content. Each help row's click
 * yields an intent, and that intent is replayed into the browser screen. The guide is paged to its
 * end and closed once for each of its two entry flags. Each fixed site screen is built directly
 * and checked against its expected title and address.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Help, guide and the web pages: each screen shows its title and loads its page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Reads the title bar through the shared text step, so every screen checked here must use the
     * same title view id.
     */
    private static String title(Activity page) {
        return text(page, R.id.tv_activity_title);
    }

    /**
     * The shadow WebView records loads instead of fetching them, so this gives the URL the screen
     * asked for, or null if it asked for none; the cast fails if the screen has no detailWebView.
     */
    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.detailWebView)).getLastLoadedUrl();
    }

    /** 使用帮助: each question opens the browser screen on its page. */
    @Test
    public void helpRowsOpenTheirPagesInTheBrowserScreen() {
        UserHelpActivity help = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
        // rows and pages are parallel arrays: pages[i] holds the title and URL string ids expected
        // for rows[i], so a new question needs an entry at the same position in both.
        int[] rows = { R.id.rl_install_question, R.id.rl_sensor_check_question, R.id.rl_firmware_update_question,
                R.id.rl_normal_question, R.id.rl_more_question };
        int[][] pages = { {R.string.device_connect_network, R.string.install_connect_network_url}, {R.string.sensor_check, R.string.sensor_check_url},
                {R.string.firmware_update, R.string.firmware_update_url}, {R.string.normal_question, R.string.normal_question_url},
                {R.string.more_question, R.string.more_question_url} };
        for (int i = 0; i < rows.length; i++) {
            // The click only records a started intent. Building MyWebBrowerActivity from that same
            // intent is what checks the extras the row passed.
            help.findViewById(rows[i]).performClick();
            Intent open = shadowOf(help).getNextStartedActivity();
            MyWebBrowerActivity page = Robolectric.buildActivity(MyWebBrowerActivity.class, open).setup().get();
            assertEquals(help.getString(pages[i][0]), title(page));
            assertEquals(help.getString(pages[i][1]), loaded(page));
        }
    }

    /** The guide's four pages; the last one's button closes it (back to the settings), or opens MainActivity after registering. */
    @Test
    public void theGuideEndsOnItsLastPage() {
        // Both entry flags run the same steps; only the close button's label and what follows the
        // click differ.
        for (int flag : new int[] {GuideActivity.FLAG_FROM_ABOUT, GuideActivity.FLAG_FROM_REG}) {
            Intent intent = new Intent().putExtra("flag", flag);
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
            assertEquals(4, pager.getAdapter().getCount());
            // Setting the pager's item is not relied on to reach the activity's listener, so
            // onPageSelected is called directly for the last index, 3, which must hide the dots.
            pager.setCurrentItem(3);
            guide.onPageSelected(3);
            assertEquals(View.GONE, guide.findViewById(R.id.dots_container).getVisibility());
            // Idling lets the pager lay out its page views before their buttons are searched.
            ShadowLooper.idleMainLooper();
            Button close = null;
            // The pager keeps several page views as children, each with its own closeButton, and
            // the visible one is kept. If more than one is visible the last wins; if none is,
            // close stays null and getText throws.
            for (int i = 0; i < pager.getChildCount(); i++) {
                Button b = (Button) pager.getChildAt(i).findViewById(R.id.closeButton);
                if (b.getVisibility() == View.VISIBLE) close = b;
            }
            assertEquals(flag == GuideActivity.FLAG_FROM_ABOUT ? "返回" : "立即体验", close.getText().toString());
            close.performClick();
            // The guide finishes under both flags. From the about screen nothing new is started;
            // from registration the next intent must name MainActivity.
            assertTrue(guide.isFinishing());
            Intent next = shadowOf(guide).getNextStartedActivity();
            if (flag == GuideActivity.FLAG_FROM_ABOUT) {
                assertNull(next);
            } else {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    /** The user clause, website, community, microblog and shop screens load their pages. */
    @Test
    public void theSitePagesLoad() {
        Object[][] pages = { {UserAgreementActivity.class, "用户协议", "http://www.vendor.example/phone/service.html"},
                {WebsiteActivity.class, "官方网站", "http://www.breezo.example"}, {CommunityActivity.class, "我们的社区", "http://bbs.vendor.example"},
                {MicroblogActivity.class, "官方微博", "http://weibo.com/acmeair"}, {ShopActivity.class, "Dalvetia商城", "http://shop.vendor.example"} };
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
            assertEquals(p[1], title(page));
            assertEquals(p[2], loaded(page));
        }
    }
}
