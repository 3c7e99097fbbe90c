/*
 * Robolectric tests of MainActivity's sliding menu, Back key and goal extra. Each test first makes
 * a session through the shared steps (login or signIn), opens MainActivity with openMain and idles
 * the main looper so posted fragment work is done before anything is inspected. Checks read three
 * things: which fragment fills R.id.content_frame, which radio button rg_left_menu marks, and
 * whether the sliding menu is showing. shownPage finds the frame's visible child, so the test can
 * check a page's own view and then see that view hidden after Back.
 */
package com.dalvetia.dalvetia.ui.home.activity;

import static com.dalvetia.dalvetia.testing.Steps.login;
import static com.dalvetia.dalvetia.testing.Steps.openMain;
import static com.dalvetia.dalvetia.testing.Steps.seededUser;
import static com.dalvetia.dalvetia.testing.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.fragment.HomeFragment;
import com.dalvetia.dalvetia.ui.message.activity.RemindActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** After a login, MainActivity opens on the home page; a menu item opens its page and Back returns home. */
    @Test
    public void opensHomeAndTheMenuSwitchesPages() {
        login(seededUser());
        MainActivity activity = openMain(null);
        // Idling runs the work posted during setup, so HomeFragment is in the frame before
        // findFragmentById reads it.
        ShadowLooper.idleMainLooper();
        // The reference is kept for the whole loop because pages are shown by hiding this
        // fragment, not by replacing it; each pass checks isHidden on the same instance.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof HomeFragment);
        RadioGroup menu = (RadioGroup) activity.findViewById(R.id.rg_left_menu);
        assertEquals(R.id.rb_home, menu.getCheckedRadioButtonId());

        // Each item opens its page (shown by a view of its own) and closes the menu; Back returns home.
        int[][] pages = { {R.id.user_info_container, R.id.zhanghao_container}, {R.id.rb_message, R.id.xlv_remind_list},
                {R.id.rb_devices, R.id.lv_device_list}, {R.id.rb_connects, R.id.relativeLayout1},
                {R.id.feedback, R.id.et_feedback_content}, {R.id.rb_buy, R.id.detailWebView},
                {R.id.btn_setting, R.id.btn_network_check} };
        // Each pair is the view clicked inside the menu and a view that only the opened page
        // contains. The first and last clickable views are not radio buttons, yet Back must still
        // mark rb_home.
        for (int[] page : pages) {
            // The items sit inside the sliding menu, so it is opened and checked before each item
            // is clicked.
            activity.findViewById(R.id.btn_menu).performClick();
            assertTrue(activity.getSlidingMenu().isMenuShowing());
            activity.findViewById(page[0]).performClick();
            // Idle again so the page switch and the menu closing are applied before the asserts.
            ShadowLooper.idleMainLooper();
            assertFalse(activity.getSlidingMenu().isMenuShowing());
            assertTrue(home.isHidden());
            // shownPage returns null when no child is shown, so a page that failed to appear fails
            // on the next line with a NullPointerException.
            View shown = shownPage(activity);
            assertTrue(shown.findViewById(page[1]).isShown());

            // onKeyDown is called directly instead of dispatching the event; after idling, Back
            // from any page must unhide home and check rb_home again.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertFalse(home.isHidden());
            // The page view captured before Back must now be hidden, even if it is still a child
            // of the frame.
            assertFalse(shown.isShown());
            assertEquals(R.id.rb_home, menu.getCheckedRadioButtonId());
        }
    }

    /** Home reached through the menu is home: Back asks first, and doesn't leave at once. */
    @Test
    public void backOnHomeAfterAMenuTripAsksBeforeExiting() {
        signIn("[]", "[]");
        MainActivity activity = openMain(null);
        // Home is reached through the menu item, not through Back, so the activity must treat this
        // as being at home.
        for (int item : new int[] {R.id.rb_devices, R.id.rb_home}) {
            activity.findViewById(R.id.btn_menu).performClick();
            activity.findViewById(item).performClick();
            ShadowLooper.idleMainLooper();
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The goal extra opens the device list or the messages, and the menu marks it; without one (the upgrade notification's) home opens. */
    @Test
    public void theGoalChoosesThePage() {
        signIn("[]", "[]");
        // The three arrays are parallel: index i gives the goal extra, the fragment class expected
        // in the frame and the radio button expected to be checked. DeviceListActivity and
        // RemindActivity are compared as the class of the fragment found there.
        String[] goals = {"DeviceListActivity", "RemindActivity", null};
        Class<?>[] pages = {DeviceListActivity.class, RemindActivity.class, HomeFragment.class};
        int[] items = {R.id.rb_devices, R.id.rb_message, R.id.rb_home};
        for (int i = 0; i < goals.length; i++) {
            // A new MainActivity is built on each pass, so one goal never carries over to the
            // next.
            MainActivity activity = openMain(goals[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(items[i], ((RadioGroup) activity.findViewById(R.id.rg_left_menu)).getCheckedRadioButtonId());
        }
    }

    /** The page shown in the content frame. */
    private static View shownPage(MainActivity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.content_frame);
        // Children are scanned in order and the first shown one is returned; hidden pages keep
        // their views as children, so the check has to be by visibility.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).isShown()) return frame.getChildAt(i);
        }
        return null;
    }
}
