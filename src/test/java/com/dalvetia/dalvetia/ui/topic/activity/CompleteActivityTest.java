package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Experience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompleteActivityTest {

    /**
     * All topics in pages of 20: more load at the end, where a row still opens its own detail and coming back keeps
     * every row; a pull reloads page 1, a start shows the cached page; closed, the lists stop listening.
     */
    @Test
    public void listsAllTopicsInPages() throws Exception {
        login(seededUser());
        Topics.addOldTopics();
        ActivityController<CompleteActivity> first = Robolectric.buildActivity(CompleteActivity.class).setup();
        CompleteActivity all = first.get();
        ListView list = (ListView) all.findViewById(R.id.xlv_complete_list2);
        waitFor(() -> list.getCount() == 20 + 2);
        all.onLoadMore();
        waitFor(() -> list.getCount() > 20 + 2);
        Intent detail = openFirstRowAndComeBack(list);
        assertEquals(((Experience) list.getItemAtPosition(1)).getCreatedate().substring(0, 16), detail.getStringExtra("time"));
        all.onRefresh();
        waitFor(() -> list.getCount() == 20 + 2);

        ActivityController<CompleteActivity> again = Robolectric.buildActivity(CompleteActivity.class).setup();
        assertEquals(20 + 2, ((ListView) again.get().findViewById(R.id.xlv_complete_list2)).getCount());
        first.destroy();
        again.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(CompleteActivity.ACTION_NAMES)));
    }

    /** A category's list (the hub's page for 健康生活) after load more: the same as in All. */
    @Test
    public void aCategoryRowOpensItsTopicAfterLoadMore() {
        login(seededUser());
        Topics.addOldTopics();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("typeid", "3");
        MainActivity2 category = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        ListView list = (ListView) category.findViewById(R.id.xlv_complete_list2);
        category.getFavorites(true);
        waitFor(() -> list.getCount() == 20 + 2);
        category.onLoadMore();
        waitFor(() -> list.getCount() > 20 + 2);
        openFirstRowAndComeBack(list);
    }

    /** Row 1 opens its own topic; the detail's back button returns to every row. Gives the detail's intent. */
    private static Intent openFirstRowAndComeBack(ListView list) {
        int rows = list.getCount();
        String guid = ((Experience) list.getItemAtPosition(1)).getGuid();
        list.performItemClick(null, 1, 1);
        Intent detail = started(TopicDetailActivity.class);
        assertEquals(guid, detail.getStringExtra("guid"));
        Robolectric.buildActivity(TopicDetailActivity.class, detail).setup().get()
                .findViewById(R.id.btn_return_topicdetail).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(rows, list.getCount());
        assertEquals(guid, ((Experience) list.getItemAtPosition(1)).getGuid());
        return detail;
    }

    /** The screens nothing starts open from their intents, empty as their code leaves them. */
    @Test
    public void unstartedTopicScreensOpen() {
        assertEquals(false, Robolectric.buildActivity(TopicActivity.class).setup().get().isFinishing());
        assertEquals(false, Robolectric.buildActivity(UserTopicActivity.class).setup().get().isFinishing());
    }
}
