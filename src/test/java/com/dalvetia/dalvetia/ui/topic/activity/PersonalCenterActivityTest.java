/*
 * Exercises the topic hub: its profile name and counts, its category tabs, and fragment lists of
 * the user's own topics and follows. Expected numbers come from the fake server's state, filtered
 * to the seeded user by count, and the lists are found by fragment tag through listOf. Positions
 * assume one non-topic row before the topics and one after, so n topics show as n + 2 rows; e.g. a
 * first page of 20 shows 22.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Experience;
import com.dalvetia.dalvetia.model.TopicInfo;
import com.dalvetia.dalvetia.ui.topic.fragment.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /** The hub, from home's topic button: my name and four counts, "全部" then the server's categories; a category tab loads its own topics. */
    @Test
    public void hubShowsProfileCountsAndCategories() {
        login(seededUser());
        openMain(null).findViewById(R.id.iv_topic).performClick();
        PersonalCenterActivity hub = Robolectric.buildActivity(PersonalCenterActivity.class, started(PersonalCenterActivity.class)).setup().get();
        LinearLayout tabs = (LinearLayout) hub.findViewById(R.id.my_layout);
        // Four tabs means All plus the server's categories have arrived; a praise count other than
        // 0 shows the profile counts have arrived too.
        waitFor(() -> tabs.getChildCount() == 4 && text(hub.findViewById(R.id.user_name)).equals("演示用户")
                && !text(hub.findViewById(R.id.my_praise_count)).equals("0"));
        assertEquals("全部", text(tabs.getChildAt(0)));
        assertEquals("装修除醛", text(tabs.getChildAt(2)));
        assertEquals(String.valueOf(count("topics")), text(hub.findViewById(R.id.my_topic_count)));
        assertEquals(String.valueOf(count("topicFollows")), text(hub.findViewById(R.id.my_attention_count)));
        assertEquals(String.valueOf(count("topicPraises")), text(hub.findViewById(R.id.my_praise_count)));

        // A category page shows nothing until its tab is tapped; then it loads that category from the server.
        ListView page = (ListView) hub.getLocalActivityManager().getActivity("activity1").findViewById(R.id.xlv_complete_list2);
        // Two rows are only the rows around the topics: the category page has loaded nothing yet.
        assertEquals(2, page.getCount());
        tabs.getChildAt(2).performClick();
        waitFor(() -> page.getCount() > 2);
        // Positions 1 to getCount() - 2 are the topics, skipping the first and last rows.
        for (int i = 1; i < page.getCount() - 1; i++) {
            assertEquals("装修除醛", ((Experience) page.getItemAtPosition(i)).getType());
        }
    }

    /**
     * My lists, each of its own kind even when another one refreshes; a row of mine opens its detail, where a
     * praise shows in my count and my list on return.
     */
    @Test
    public void myListsOpenTheirTopics() {
        login(seededUser());
        PersonalCenterActivity hub = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitFor(() -> text(hub.findViewById(R.id.user_name)).equals("演示用户")
                && !text(hub.findViewById(R.id.my_praise_count)).equals("0"));
        hub.findViewById(R.id.ll_personal2).performClick();
        // Tapping ll_personal2 must show the frame that holds the personal lists.
        assertTrue(hub.findViewById(R.id.xlistview_container_frame).isShown());
        ListView mine = listOf(hub, "topicFragment");
        // One row per topic the seeded user owns in the server's state, plus 2.
        waitFor(() -> mine.getCount() == count("topics") + 2);

        hub.findViewById(R.id.my_attention_container).performClick();
        ListView followed = listOf(hub, "attentionFragment");
        waitFor(() -> followed.getCount() == count("topicFollows") + 2);
        // The flag sits in a one-element array because the anonymous observer can only capture
        // effectively final locals; refreshing the topic fragment must notify it.
        boolean[] reloaded = {false};
        mine.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        ((TopicFragment) hub.getSupportFragmentManager().findFragmentByTag("topicFragment")).onRefresh();
        waitFor(() -> reloaded[0]);
        // After the refresh, mine must still hold only the seeded user's topics, though the follow
        // list loaded in between.
        for (int i = 1; i < mine.getCount() - 1; i++) {
            assertEquals("1", STATE.find("topics", "guid", guid(mine, i)).getString("userid"));
        }

        hub.findViewById(R.id.my_topic_container).performClick();
        // The praise count and row 1's zsum are read before praising so that each increment can be
        // checked after returning.
        int praises = Integer.parseInt(text(hub.findViewById(R.id.my_praise_count)));
        String guid = guid(mine, 1), zsum = ((TopicInfo) mine.getItemAtPosition(1)).getZsum();
        mine.performItemClick(null, 1, 1);
        Intent intent = started(UserTopicDetailActivity.class);
        assertEquals(guid, intent.getStringExtra("guid"));
        UserTopicDetailActivity detail = Robolectric.buildActivity(UserTopicDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.tv_topicdetail)).equals("赞"));
        detail.findViewById(R.id.zan_relayout_topicdetail).performClick();
        waitFor(() -> text(detail.findViewById(R.id.tv_topicdetail)).equals("已赞"));
        detail.findViewById(R.id.btn_return_topicdetail).performClick();
        // Returning must raise the hub's praise count by exactly one, and row 1's zsum by one too;
        // e.g. a zsum of 5 must become 6.
        waitFor(() -> text(hub.findViewById(R.id.my_praise_count)).equals(String.valueOf(praises + 1)));
        String more = String.valueOf(Integer.parseInt(zsum) + 1);
        waitFor(() -> ((TopicInfo) mine.getItemAtPosition(1)).getZsum().equals(more));
    }

    /** My topics in pages of 20: after load more, a row of the second page opens its own topic. */
    @Test
    public void aRowLoadedByLoadMoreOpensItsTopic() {
        JSONObject user = newUser("作者");
        login(user);
        // 21 topics are one more than a page of 20, so load more adds exactly one. Their times run
        // from 00:00:01 to 00:00:21, so each is distinct.
        for (int i = 1; i <= 21; i++) {
            add("topics", String.format("{guid:'M%s_%d',typeid:'3',userid:'%s',title:'我的帖%d',detail:'第%d帖',"
                    + "createdate:'2014-02-01 00:00:%02d'}", user.getString("id"), i, user.getString("id"), i, i, i));
        }
        PersonalCenterActivity hub = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        hub.findViewById(R.id.ll_personal2).performClick();
        ListView mine = listOf(hub, "topicFragment");
        // The first page shows 20 + 2 rows; after load more there are 21 + 2, and position 21
        // holds the one topic from page 2.
        waitFor(() -> mine.getCount() == 20 + 2);
        ((TopicFragment) hub.getSupportFragmentManager().findFragmentByTag("topicFragment")).onLoadMore();
        waitFor(() -> mine.getCount() == 21 + 2);
        mine.performItemClick(null, 21, 21);
        assertEquals(guid(mine, 21), started(UserTopicDetailActivity.class).getStringExtra("guid"));
    }

    /** The number of topics of the seeded user's list of that kind (the server's own count). */
    private static int count(String list) {
        // Read under the state's lock, since request threads may change the lists meanwhile.
        synchronized (STATE) {
            int n = 0;
            // Only entries whose userid is "1", the seeded user, are counted.
            for (Object o : STATE.list(list)) n += "1".equals(((JSONObject) o).getString("userid")) ? 1 : 0;
            return n;
        }
    }

    private static String guid(ListView list, int row) {
        return ((TopicInfo) list.getItemAtPosition(row)).getGuid();
    }

    private static ListView listOf(PersonalCenterActivity hub, String tag) {
        // The fragment and its view may appear after setup, so both are awaited. The view is then
        // descended through first children until a ListView is reached, which assumes the list
        // lies on that path.
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment list = hub.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> list.getView() != null);
        View view = list.getView();
        while (!(view instanceof ListView)) view = ((ViewGroup) view).getChildAt(0);
        return (ListView) view;
    }
}
