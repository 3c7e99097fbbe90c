/*
 * Covers posting a topic from IssueActivity. It is opened from the hub and waits for the keyboard
 * flag. A category is picked in a popup list filled from the server, then a title and a body are
 * sent. The server's shared state must then hold the topic, and a newly started hub must list it
 * first. The second test walks the input checks, each case leaving one toast whose string resource
 * is named in its table.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Experience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {

    /** From the hub: a category picked in the popup, a title and a body; the topic is posted and heads a new hub's list. */
    @Test
    public void publishesATopicInThePickedCategory() throws Exception {
        login(seededUser());
        PersonalCenterActivity hub = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        hub.findViewById(R.id.iv_publish).performClick();
        ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class, started(IssueActivity.class)).setup();
        IssueActivity issue = controller.get();
        waitFor(() -> issue.imm); // the keyboard's 500 ms timer runs before the window gets its focus
        controller.windowFocusChanged(true);
        issue.findViewById(R.id.topic_type).performClick();
        // Advancing the main looper by 600 ms runs tasks posted with delays up to that long before
        // the popup is looked up.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView types = (ListView) popup.findViewById(R.id.list);
        waitFor(() -> types.getAdapter().getCount() == 3); // the categories' answer
        // Position 1 is the second category, which the server stores as typeid 2, checked below.
        types.getAdapter().getView(1, null, types).performClick();
        ShadowLooper.idleMainLooper();
        popup.findViewById(R.id.btn_confirm_type).performClick();

        type(issue, R.id.et_title_issue, "卧室用加湿器");
        type(issue, R.id.et_main_issue, "冬天湿度只有百分之二十，加湿器开多大合适？");
        issue.findViewById(R.id.btn_send_issue).performClick();
        waitFor(issue::isFinishing);
        assertEquals(issue.getString(R.string.testString44), ShadowToast.getTextOfLatestToast());
        assertTrue(hub.isFinishing());
        // The fake server's state is shared with its request threads, so it is read under its
        // lock.
        synchronized (STATE) {
            JSONObject topic = STATE.find("topics", "title", "卧室用加湿器");
            assertEquals("2", topic.getString("typeid"));
            // userid 1 is the seeded user logged in at the start.
            assertEquals("1", topic.getString("userid"));
        }
        PersonalCenterActivity newHub = Robolectric.buildActivity(PersonalCenterActivity.class, started(PersonalCenterActivity.class)).setup().get();
        // The hub hosts its lists as child activities. activity02 holds the All list, whose
        // position 0 is not a topic, so the new topic must appear at position 1.
        ListView all = (ListView) newHub.getLocalActivityManager().getActivity("activity02").findViewById(R.id.xlv_complete_list2);
        waitFor(() -> all.getCount() > 2 && "卧室用加湿器".equals(((Experience) all.getItemAtPosition(1)).getTitle()));
    }

    /** Title 2-18 and body 2-600 characters, no emoji in the title, and a category, each checked before sending. */
    @Test
    public void checksTitleBodyAndCategoryBeforeSending() {
        login(seededUser());
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        EditText title = (EditText) issue.findViewById(R.id.et_title_issue);
        EditText body = (EditText) issue.findViewById(R.id.et_main_issue);
        // Each case is a title, a body and the name of the expected message resource, breaking one
        // rule at a time. The cases are a 1-character title, a 19-character title, an emoji in the
        // title, a 1-character body and a 601-character body. The last case has valid text but no
        // picked category.
        String[][] cases = {
                {"标", "正文内容", "testString35"}, {"标题标题标题标题标题标题标题标题标题长", "正文内容", "testString36"},
                {"标题\uD83D\uDE00", "正文内容", "testString42"}, {"标题", "正", "testString37"},
                {"标题", new String(new char[601]).replace('\0', '字'), "testString38"}, {"标题", "正文", "testString39"}};
        for (String[] c : cases) {
            title.setText(c[0]);
            body.setText(c[1]);
            issue.findViewById(R.id.btn_send_issue).performClick();
            // The message is looked up by resource name at run time; the name is also the
            // assertion message, so a failure shows which case broke.
            int message = issue.getResources().getIdentifier(c[2], "string", issue.getPackageName());
            assertEquals(c[2], issue.getString(message), ShadowToast.getTextOfLatestToast());
        }
    }
}
