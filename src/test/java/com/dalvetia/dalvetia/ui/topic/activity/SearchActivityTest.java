/*
 * Tests the title search against the fake server. A query is sent with the IME search action, and
 * results arrive in pages of 20 with one extra row. The first test checks load more, the like
 * buttons, opening a row and a new search. The second covers the no-result hint and the offline
 * wait dialog, and the third covers queries refused before sending.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Experience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** A title search pages its results, a row's like is its own, a row of any page opens its topic, and a new search starts at page 1. */
    @Test
    public void searchesByTitleInPages() throws Exception {
        login(seededUser());
        Topics.addOldTopics();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.ev_seek_search);
        ListView results = (ListView) search.findViewById(R.id.xlv_search_list);
        // The spaces around and between the words are part of the input; the search must still
        // return a full page.
        query.setText(" 旧 帖");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 20 results plus one extra row. The later check finds a result at position 0, so that row
        // follows the results.
        waitFor(() -> results.getCount() == 20 + 1);
        // Clicks go first, second, first again. The first row must be back on like and the second
        // still liked, so each row keeps its own state and a second click undoes the first.
        View first = results.getChildAt(0).findViewById(R.id.iv_zan_experience), second = results.getChildAt(1).findViewById(R.id.iv_zan_experience);
        first.performClick();
        second.performClick();
        first.performClick();
        assertEquals(R.drawable.like, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.liked, shadowOf(second.getBackground()).getCreatedFromResId());
        search.onLoadMore();
        waitFor(() -> results.getCount() == 21 + 1);
        // Position 20 is the 21st result, the first from page 2, and it must open OLD1.
        results.performItemClick(null, 20, 20);
        assertEquals("OLD1", started(TopicDetailActivity.class).getStringExtra("guid"));

        search.findViewById(R.id.iv_cancel).performClick();
        // Cancel hides the results until the next search shows them again.
        assertEquals(View.GONE, results.getVisibility());
        query.setText("滤网");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getCount() == 1 + 1);
        assertEquals("G1004", ((Experience) results.getItemAtPosition(0)).getGuid());
        assertTrue(results.isShown());
    }

    /** After a search that finds nothing, one that finds topics hides the hint; offline, the wait dialog closes. */
    @Test
    public void theHintAndTheWaitDialogGoWithTheNextAnswer() {
        login(seededUser());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.ev_seek_search);
        ListView results = (ListView) search.findViewById(R.id.xlv_search_list);
        query.setText("没有这样的标题");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.tv_no).isShown());
        query.setText("滤网");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getCount() == 1 + 1);
        assertEquals(View.GONE, search.findViewById(R.id.tv_no).getVisibility());

        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        synchronized (STATE) { // offline, no answer comes: the server is held while the app cancels its request
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The wait must end while the lock is still held, so that only the app's own
            // cancelling, not a late answer, can close the dialog.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A query with '&' is refused with its message, an empty one asks for a title; neither is sent. */
    @Test
    public void refusesEmptyAndAmpersandQueries() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.ev_seek_search);
        query.setText("a&b");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("2131231116&2131231123", ShadowToast.getTextOfLatestToast());
        // A query of only spaces counts as empty.
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.testString46), ShadowToast.getTextOfLatestToast());
    }
}
