/*
 * Follows topic G1001 from the hub's All list into TopicDetailActivity and back, twice. The first
 * visit posts a reply, praises the topic and toggles follow; the second undoes both and posts
 * another reply. Values are read from the row and the hub's counts before each visit, so every
 * assertion checks a change of exactly one. The offline test holds the fake server's lock and
 * expects both wait dialogs to close on their own. row finds a topic's position by guid in any
 * list.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.Comment_t;
import com.dalvetia.dalvetia.model.Experience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * A row of All opens the topic: its text and replies; a reply of 2-64 characters is posted (a shorter one is
     * refused), praise and follow are toggled; back in the hub the row and my counts show the changes, and a later
     * visit shows them, and takes them back.
     */
    @Test
    public void repliesPraisesAndFollowsShowOnReturn() throws Exception {
        login(seededUser());
        PersonalCenterActivity hub = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ListView all = (ListView) hub.getLocalActivityManager().getActivity("activity02").findViewById(R.id.xlv_complete_list2);
        // G1001's row and a praise count other than 0 show that the list and the profile counts
        // have both loaded.
        waitFor(() -> row(all, "G1001") > 0 && !text(hub.findViewById(R.id.my_praise_count)).equals("0"));
        int row = row(all, "G1001");
        Experience before = (Experience) all.getItemAtPosition(row);
        // zsum is the praise count and psum the reply count, as the increments checked below show.
        String zsum = before.getZsum(), psum = before.getPsum();
        int praises = Integer.parseInt(text(hub.findViewById(R.id.my_praise_count)));
        int follows = Integer.parseInt(text(hub.findViewById(R.id.my_attention_count)));
        all.performItemClick(null, row, row);
        Intent intent = started(TopicDetailActivity.class);
        assertEquals("G1001", intent.getStringExtra("guid"));

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.tv_body_topicdetail)).startsWith("客厅二十平米"));
        assertEquals(zsum, text(detail.findViewById(R.id.tv_praise_topicdetail)));
        EditText reply = (EditText) detail.findViewById(R.id.et_topivdetail);
        reply.setText("好");
        // Editor action 4 is EditorInfo.IME_ACTION_SEND. A 1-character reply is under the
        // 2-character minimum, so it gets the refusal toast.
        reply.onEditorAction(4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.testString48), ShadowToast.getTextOfLatestToast());
        reply.setText("离墙远一点确实好");
        reply.onEditorAction(4);
        ListView replies = (ListView) detail.findViewById(R.id.xlv);
        // The posted reply must appear at position 1, ahead of older replies.
        waitFor(() -> replies.getCount() > 1 && "离墙远一点确实好".equals(((Comment_t) replies.getItemAtPosition(1)).getContent()));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.testString50)));

        detail.findViewById(R.id.zan_relayout_topicdetail).performClick();
        waitFor(() -> text(detail.findViewById(R.id.tv_topicdetail)).equals("已赞"));
        assertEquals(Integer.parseInt(zsum) + 1, Integer.parseInt(text(detail.findViewById(R.id.tv_praise_topicdetail))));
        // The starting follow state comes from the seed, so it is read here, and the expected
        // toggle follows from it.
        boolean followed = text(detail.findViewById(R.id.tv_ping_topicdetail)).equals("已关注");
        detail.findViewById(R.id.ping_relayout_topicdetail).performClick();
        waitFor(() -> text(detail.findViewById(R.id.tv_ping_topicdetail)).equals(followed ? "关注" : "已关注"));

        detail.findViewById(R.id.btn_return_topicdetail).performClick();
        waitFor(() -> text(hub.findViewById(R.id.my_praise_count)).equals(String.valueOf(praises + 1)));
        // The follow count moves by -1 if the topic was followed before and by +1 otherwise.
        assertEquals(String.valueOf(follows + (followed ? -1 : 1)), text(hub.findViewById(R.id.my_attention_count)));
        waitFor(() -> row(all, "G1001") > 0 && ((Experience) all.getItemAtPosition(row(all, "G1001"))).getZsum()
                .equals(String.valueOf(Integer.parseInt(zsum) + 1)));
        Experience after = (Experience) all.getItemAtPosition(row(all, "G1001"));
        // One reply was posted, so psum rises by one.
        assertEquals(Integer.parseInt(psum) + 1, Integer.parseInt(after.getPsum()));

        // The server keeps the praise: the next visit shows it; it is taken back, another reply is posted, and the
        // row counts this visit's reply once.
        all.performItemClick(null, row(all, "G1001"), 0);
        TopicDetailActivity again = Robolectric.buildActivity(TopicDetailActivity.class, started(TopicDetailActivity.class)).setup().get();
        waitFor(() -> text(again.findViewById(R.id.tv_topicdetail)).equals("已赞"));
        again.findViewById(R.id.zan_relayout_topicdetail).performClick();
        waitFor(() -> text(again.findViewById(R.id.tv_topicdetail)).equals("赞"));
        // Taking the praise back restores zsum to its value before the first visit.
        assertEquals(zsum, text(again.findViewById(R.id.tv_praise_topicdetail)));
        again.findViewById(R.id.ping_relayout_topicdetail).performClick();
        waitFor(() -> text(again.findViewById(R.id.tv_ping_topicdetail)).equals(followed ? "已关注" : "关注"));
        EditText second = (EditText) again.findViewById(R.id.et_topivdetail);
        second.setText("再补充一句");
        second.onEditorAction(4);
        // The box clearing shows the reply was sent.
        waitFor(() -> second.getText().length() == 0);
        again.findViewById(R.id.btn_return_topicdetail).performClick();
        waitFor(() -> text(hub.findViewById(R.id.my_praise_count)).equals(String.valueOf(praises)));
        assertEquals(String.valueOf(follows), text(hub.findViewById(R.id.my_attention_count)));
        Experience last = (Experience) all.getItemAtPosition(row(all, "G1001"));
        assertEquals(zsum, last.getZsum());
        // Praise and follow are back where they began, but one reply per visit stays, so psum ends
        // two above its start.
        assertEquals(Integer.parseInt(psum) + 2, Integer.parseInt(last.getPsum()));
    }

    /** Offline, the topic's wait dialog and a reply's wait dialog close. */
    @Test
    public void offlineTheWaitDialogsClose() {
        login(seededUser());
        // The intent carries the extras a list row passes, so the screen opens without the hub.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("guid", "G1001")
                .putExtra("title", "t").putExtra("time", "2014-01-01 00:00:00").putExtra("name", "n").putExtra("logo", "").putExtra("sex", "1");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        synchronized (STATE) { // offline, no answer comes: the server is held while the app cancels its requests
            TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
            // The first dialog belongs to loading the topic; the reply's own dialog is awaited
            // after it.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            EditText reply = (EditText) detail.findViewById(R.id.et_topivdetail);
            reply.setText("离墙远一点");
            reply.onEditorAction(4);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The row of the topic in a list, or -1. */
    static int row(ListView list, String guid) {
        // Items that are not an Experience are skipped. -1 means the guid is not listed yet, which
        // the waits above treat as not yet loaded.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Experience && guid.equals(((Experience) item).getGuid())) return i;
        }
        return -1;
    }
}
