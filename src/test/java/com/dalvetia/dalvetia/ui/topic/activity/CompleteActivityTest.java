package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Experience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompleteActivityTest {

    /** All topics in pages of 20: more load at the end, a pull reloads page 1, a start shows the cached page; a row opens its detail. */
    @Test
    public void listsAllTopicsInPages() throws Exception {
        login(seededUser());
        Topics.addOldTopics();
        CompleteActivity all = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        ListView list = (ListView) all.findViewById(R.id.xlv_complete_list2);
        waitFor(() -> list.getCount() == 20 + 2);
        all.onLoadMore();
        waitFor(() -> list.getCount() > 20 + 2);
        all.onRefresh();
        waitFor(() -> list.getCount() == 20 + 2);

        Experience first = (Experience) list.getItemAtPosition(1);
        list.performItemClick(null, 1, 1);
        Intent detail = started(TopicDetailActivity.class);
        assertEquals(first.getGuid(), detail.getStringExtra("guid"));
        assertEquals(first.getCreatedate().substring(0, 16), detail.getStringExtra("time"));

        CompleteActivity again = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        assertEquals(20 + 2, ((ListView) again.findViewById(R.id.xlv_complete_list2)).getCount());
    }

    /** The screens nothing starts open from their intents, empty as their code leaves them. */
    @Test
    public void unstartedTopicScreensOpen() {
        assertEquals(false, Robolectric.buildActivity(TopicActivity.class).setup().get().isFinishing());
        assertEquals(false, Robolectric.buildActivity(UserTopicActivity.class).setup().get().isFinishing());
    }
}
