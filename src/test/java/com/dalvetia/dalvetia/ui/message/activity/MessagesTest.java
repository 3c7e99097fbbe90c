/*
 * Robolectric tests of the message centre. They cover the group list that MainActivity's menu
 * shows as the RemindActivity fragment, its detail screen, dynamic messages, push broadcasts and
 * recommendations. Each test seeds server records into the shared STATE through add and message,
 * then waits with waitFor until background loads fill the list adapters. Lists are read through
 * rows, which unwraps the HeaderViewListAdapter. The local caches are checked through the
 * RemindManager, RemindDetailManager and RecommendManager tables and through SPData values.
 * Holding STATE's monitor keeps the server from answering, which is how the offline cases are held
 * still.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.RecommendManager;
import com.dalvetia.dalvetia.db.RemindDetailManager;
import com.dalvetia.dalvetia.db.RemindManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Ranking;
import com.dalvetia.dalvetia.model.Recommend;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.testing.Steps;
import com.dalvetia.dalvetia.ui.graded.activity.RankingViewDetials;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The message screens from the menu's "消息" against the stand-in server, each as a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The application context is shared by SPData, the cache managers and the broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test; the dynamic-messages test replaces it a second time by calling
     * logIn itself.
     */
    private JSONObject user;

    @Before
    public void logIn() {
        // A fresh account per test keeps messagesOf, which counts by userid, limited to this
        // test's messages.
        login(user = newUser("用户"));
    }

    /** Groups show with their counts and are cached; a refresh counts only what came since; the menu badge is cleared. */
    @Test
    public void theGroupsShowFromTheMenuAndARefreshCountsOnlyNewMessages() {
        // Arguments are type, sensor id, title, url and minutes ago. Both type-3 sensor-5 messages
        // form one group whose count is 2 and whose subline is the newest one (ago 0). The type-5
        // message forms the second group.
        message(user, "3", "5", "PM2.5超标", "", 2);
        message(user, "3", "5", "PM2.5恢复良好", "", 0);
        message(user, "5", "7", "甲醛超标报警", "", 1);
        // The badge appends this count after two spaces; opening the messages resets it to "0" and
        // the label to plain "消息".
        SPData.setString(app, "unread_msg_count", "2");
        MainActivity main = openMain(null);
        RadioButton item = (RadioButton) main.findViewById(R.id.rb_message);
        assertEquals("消息  2", item.getText().toString());

        item.performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.xlv_remind_list);
        // The adapter is captured once; later checks rely on it being updated in place, not
        // replaced.
        BaseAdapter groups = rows(list);
        waitFor(() -> groups.getCount() == 2);
        assertEquals("消息", item.getText().toString());
        assertEquals("0", SPData.getString(app, "unread_msg_count", ""));
        assertEquals("PM2.5提醒", text(groups, 0, R.id.tv_title_reming));
        assertEquals("PM2.5恢复良好", text(groups, 0, R.id.tv_subdetail_reming));
        assertEquals("2", text(groups, 0, R.id.tv_msg_count));
        assertEquals("报警提示", text(groups, 1, R.id.tv_title_reming));
        // The cache holds one row per group, so 2.
        assertEquals(2, new RemindManager(app).checkAll().size());

        // The reload a detail's data query asks for: since the last load, only the new message counts.
        message(user, "5", "7", "甲醛仍然超标", "", 0);
        // Only the message added since the last load is counted. The alarm group shows 1 and moves
        // first as the newest, and the PM2.5 group's count view is GONE.
        app.sendBroadcast(new Intent(RemindActivity.ADDMESSAGESEARCH));
        waitFor(() -> "报警提示".equals(text(groups, 0, R.id.tv_title_reming)));
        assertEquals("1", text(groups, 0, R.id.tv_msg_count));
        assertEquals(View.GONE, rows(list).getView(1, null, list).findViewById(R.id.tv_msg_count).getVisibility());

        // Another screen's change of the device list empties the list.
        app.sendBroadcast(new Intent("action.device_list_changed"));
        // The receiver's work runs on the main looper, so the list is empty only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(0, groups.getCount());
        assertTrue(main.findViewById(R.id.nomessage).isShown());
    }

    /** Load more asks for the next page (not page 1 again) and caches nothing; a row of the first page still opens after it. */
    @Test
    public void loadMoreAddsTheNextPage() {
        // Distinct sensor ids 100 to 120 make 21 groups. With ago i, "提醒0" is newest and "提醒20" is
        // the only group left for page 2.
        for (int i = 0; i < 21; i++) message(user, "3", String.valueOf(100 + i), "提醒" + i, "", i);
        RemindActivity remind = remindPage();
        ListView list = (ListView) remind.getView().findViewById(R.id.xlv_remind_list);
        BaseAdapter groups = rows(list);
        waitFor(() -> groups.getCount() == 20);
        // The footer is the adapter's last position; clicking it asks for the next page.
        footer(list).performClick();
        waitFor(() -> groups.getCount() == 21);
        assertEquals("提醒20", text(groups, 20, R.id.tv_title_reming));
        assertEquals(20, new RemindManager(app).checkAll().size()); // the offline cache keeps the newest page

        // Position 2 is row 1 because the header takes position 0, so this is "提醒1" with sensor
        // 100+1.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(remind.getActivity()).getNextStartedActivity();
        assertEquals(RemindDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("提醒1", detail.getStringExtra("title"));
        assertEquals("101", detail.getStringExtra("sensorid"));
    }

    /** A long press deletes one group (and opens nothing), the title bar's button all; an empty list shows "no messages". */
    @Test
    public void deletesOneGroupThenAll() {
        // The minutes-ago values 0, 1, 2 order the three groups PM2.5, temperature, alarm.
        message(user, "3", "5", "PM2.5超标", "", 0);
        message(user, "3", "1", "温度偏冷", "", 1);
        message(user, "5", "7", "甲醛超标报警", "", 2);
        RemindActivity remind = remindPage();
        View page = remind.getView();
        ListView list = (ListView) page.findViewById(R.id.xlv_remind_list);
        BaseAdapter groups = rows(list);
        waitFor(() -> groups.getCount() == 3);

        // The listener returns true to consume the press, so no detail opens. Position 2 is row 1,
        // the temperature group; after it goes, the alarm group moves to index 1 and the user has
        // 2 messages left on the server.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
        confirm();
        waitFor(() -> groups.getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, messagesOf(user));
        assertEquals("报警提示", text(groups, 1, R.id.tv_title_reming));

        // The title bar's button removes every group, so server and cache counts both drop to 0.
        page.findViewById(R.id.tv_empty).performClick();
        confirm();
        waitFor(() -> groups.getCount() == 0);
        assertEquals(0, messagesOf(user));
        assertTrue(page.findViewById(R.id.nomessage).isShown());
        assertEquals(0, new RemindManager(app).checkAll().size());

        // The server's "[]" keeps the empty view.
        remind.onRefresh();
        // The list stays empty, so tv_empty turning GONE is what marks that the refresh has
        // finished.
        waitFor(() -> page.findViewById(R.id.tv_empty).getVisibility() == View.GONE);
        assertTrue(page.findViewById(R.id.nomessage).isShown());
    }

    /** A detail: its messages paged, the data query dialog, the link to the web page; the cache holds each row once. */
    @Test
    public void aDetailPagesQueriesDataAndOpensItsLink() {
        // A device id per user keeps this test's readings apart from those of other users.
        String device = "MSG" + user.getString("id");
        add("devices", "{device_id:'" + device + "',title:'卧室',owner:'" + user.getString("id") + "'}");
        // Two readings for sensor 5; the day's maximum of 88 is what the data-query row reports
        // later.
        add("sensorReadings", "[{device_id:'" + device + "',s:5,ago:0,v:88},{device_id:'" + device + "',s:5,ago:0,v:20}]");
        // One group of 21 messages. Only the newest (ago 0) carries a link; the other 20 are
        // older, from 1 to 20 minutes.
        message(user, "3", "5", "PM2.5超标", "http://api.service.example/v2.1/MessageCenter/Page/5", 0);
        for (int i = 1; i <= 20; i++) message(user, "3", "5", "PM2.5读数" + i, "", i);
        RemindActivity remind = remindPage();
        waitFor(() -> rows((ListView) remind.getView().findViewById(R.id.xlv_remind_list)).getCount() == 1);
        ((ListView) remind.getView().findViewById(R.id.xlv_remind_list)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(remind.getActivity()).getNextStartedActivity();

        RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.xlv_remind_detail_list);
        BaseAdapter rows = rows(list);
        // The first page holds 20 of the 21 messages, newest first, so the linked message is row
        // 0.
        waitFor(() -> rows.getCount() == 20);
        assertEquals("PM2.5提醒", Steps.text(detail, R.id.tv_title1));
        assertEquals("PM2.5超标", text(rows, 0, R.id.tv_title_remingdetail));
        rows.getView(0, null, list).findViewById(R.id.tv_see_details_remingdetail).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(RemindDetailSignPicsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.service.example/v2.1/MessageCenter/Page/5", web.getStringExtra("url"));

        // Here onRefresh loads the next page and appends the oldest message (ago 20) at index 20.
        detail.onRefresh();
        waitFor(() -> rows.getCount() == 21);
        assertEquals("PM2.5读数20", text(rows, 20, R.id.tv_title_remingdetail));

        detail.findViewById(R.id.tv_TodayData).performClick();
        // Clicking imageView1 in the dialog runs the query, which appends a 22nd row starting with
        // the maximum 88.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView1).performClick();
        waitFor(() -> rows.getCount() == 22);
        assertTrue(text(rows, 21, R.id.tv_subdetail_remingdetail).startsWith("今日PM2.5最高值：88μg/m³\n出现在"));
        // The per-title counter of added rows is now "1". The detail cache, queried with sensor 5
        // and type 3, holds each of the 22 rows once.
        assertEquals("1", SPData.getAddRemindMessageSensorCount(app, "PM2.5提醒"));
        assertEquals(22, new RemindDetailManager(app).checkAllMtype(5, 3).size());
    }

    /** The calibration and life-tip buttons of a system-message group add the server's tips, whose link opens the web page. */
    @Test
    public void systemMessagesGetTips() {
        message(user, "8", "0", "固件可以升级", "", 0);
        // The detail is built straight from its extras, without going through the group list.
        Intent intent = new Intent(app, RemindDetailActivity.class).putExtra("mtype", "8").putExtra("sensorid", "0")
                .putExtra("title", "系统消息");
        RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.xlv_remind_detail_list);
        BaseAdapter rows = rows(list);
        waitFor(() -> rows.getCount() == 1);
        // The system group does not show the data-query button.
        assertFalse(detail.findViewById(R.id.tv_TodayData).isShown());

        detail.findViewById(R.id.tv_CommonSenseLife).performClick();
        waitFor(() -> rows.getCount() == 2);
        RemindDetail tip = (RemindDetail) rows.getItem(1);
        // The added tip is one of two pages, 203 or 204; the calibration tip after it is 201 or
        // 202.
        assertTrue(tip.getUrl().matches("http://api.service.example/v2.1/MessageCenter/Page/20[34]"));
        rows.getView(1, null, list).findViewById(R.id.tv_see_details_remingdetail).performClick();
        assertEquals(tip.getUrl(), shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        detail.findViewById(R.id.tv_Calibration).performClick();
        waitFor(() -> rows.getCount() == 3);
        assertTrue(((RemindDetail) rows.getItem(2)).getUrl().matches(".*/Page/20[12]"));
        // The two added tips raise this group's counter to "2".
        assertEquals("2", SPData.getAddRemindMessageSensorCount(app, "系统消息"));
    }

    /** Another user's praise and comment on my ranking make dynamic messages; a row opens that ranking; offline the cache shows. */
    @Test
    public void dynamicMessagesComeFromPraiseAndCommentsAndOpenTheRanking() {
        // The first account is kept as the one who praises and comments; logIn then makes the
        // device owner.
        JSONObject other = user;
        logIn();
        String device = "DYN" + user.getString("id");
        add("devices", "{device_id:'" + device + "',title:'客厅',owner:'" + user.getString("id") + "'}");
        add("rankPraises", "{kci:'0',tcuid:'" + device + "',userid:'" + other.getString("id") + "',praise:1}");
        add("rankComments", "{cid:'C" + device + "',kci:'0',tcuid:'" + device + "',userid:'" + other.getString("id")
                + "',nickname2:'',content:'\\\\u5f88\\\\u597d'}");
        RemindActivity remind = remindPage();
        ListView groups = (ListView) remind.getView().findViewById(R.id.xlv_remind_list);
        // The praise and the comment form a single dynamic group.
        waitFor(() -> rows(groups).getCount() == 1);
        assertEquals("动态消息", text(rows(groups), 0, R.id.tv_title_reming));
        groups.performItemClick(null, 1, 1);
        Intent intent = shadowOf(remind.getActivity()).getNextStartedActivity();
        assertEquals(DynamicRemindDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // The page is opened twice from the same intent and must show the same two rows both
        // times.
        for (int open = 0; open < 2; open++) {
            DynamicRemindDetailsActivity dynamic = Robolectric.buildActivity(DynamicRemindDetailsActivity.class, intent).setup().get();
            ListView list = (ListView) dynamic.findViewById(R.id.zlv_rankings_list);
            waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
            // The two rows can come in either order; dtype "3" marks the comment, so its index is
            // chosen at run time.
            int comment = "3".equals(((RemindDetail) rows(list).getItem(0)).getDtype()) ? 0 : 1;
            assertEquals(other.getString("nickname") + "评论了你的排名：很好", text(rows(list), comment, R.id.tv_remind));
            rows(list).getView(comment, null, list).performClick();
            Intent ranking = shadowOf(dynamic).getNextStartedActivity();
            assertEquals(RankingViewDetials.class.getName(), ranking.getComponent().getClassName());
            // The ranking opened is the owner's (uid) on device tcuid, with the commenter as uid2
            // and the comment's id as cid.
            Ranking mine = (Ranking) ranking.getSerializableExtra("ranking");
            assertEquals(user.getString("id"), mine.getUid());
            assertEquals(device, mine.getTcuid());
            assertEquals(other.getString("id"), mine.getUid2());
            assertEquals("0", ranking.getStringExtra("isKci"));
            assertEquals("C" + device, mine.getCid());
        }

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        synchronized (STATE) { // offline, no answer comes: the server is held while the app cancels its request
            DynamicRemindDetailsActivity offline = Robolectric.buildActivity(DynamicRemindDetailsActivity.class, intent).setup().get();
            ListView list = (ListView) offline.findViewById(R.id.zlv_rankings_list);
            waitFor(() -> list.getAdapter() != null);
            // The two rows come from the cache filled by the earlier opens.
            assertEquals(2, rows(list).getCount());
        }
    }

    /** Offline with nothing cached, a dynamic messages page shows its "no data" text. */
    @Test
    public void offlineWithNothingCachedADynamicPageSaysSo() {
        // A fresh user who never opened this page has nothing cached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, DynamicRemindDetailsActivity.class).putExtra("mtype", "9").putExtra("sensorid", "0")
                .putExtra("title", "动态消息");
        // Holding STATE leaves any request unanswered while the test waits for the text.
        synchronized (STATE) {
            DynamicRemindDetailsActivity page = Robolectric.buildActivity(DynamicRemindDetailsActivity.class, intent).setup().get();
            waitFor(() -> page.findViewById(R.id.tv_no_data).isShown());
        }
    }

    /** A push raises the menu's unread count; tapping its notification opens MainActivity on the messages. */
    @Test
    public void aPushRaisesTheUnreadCountAndItsNotificationOpensTheMessages() {
        MainActivity main = openMain(null);
        // Setting the package lets the app's registered receiver get the broadcast; a shown
        // notification raises the unread count from nothing to "1".
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals("1", SPData.getString(app, "unread_msg_count", ""));
        assertEquals("消息  1", Steps.text(main, R.id.rb_message));

        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The goal "RemindActivity" is the one MainActivity turns into the messages page.
        assertEquals("RemindActivity", started(MainActivity.class).getStringExtra("goal"));
    }

    /** Recommendations (from their intent): paged, their first page cached; a row of an earlier page opens its own page; last_time stays the messages'. */
    @Test
    public void recommendationsPageAndOpenTheTappedRow() {
        for (int i = 0; i < 20; i++) {
            // Ages from 5000 on make these the oldest entries, so the first row is a
            // recommendation already in STATE.
            add("recommends", "{id:'" + (400 + i) + "',title:'推荐" + i + "',subdetail:'',smallpic:'',url:'http://api.service.example/v2.1/MessageCenter/Page/"
                    + (400 + i) + "',ago:" + (5000 + i) + "}");
        }
        // The total includes the recommendations already in STATE, and it is the count expected
        // after load more.
        int all = STATE.list("recommends").size();
        // This value must survive loading recommendations, as the last assert checks.
        SPData.setLastUpdateTime(app, 1234L);
        RecommendsActivity recommends = Robolectric.buildActivity(RecommendsActivity.class).setup().get();
        ListView list = (ListView) recommends.findViewById(R.id.xlv_remind_list);
        BaseAdapter rows = rows(list);
        waitFor(() -> rows.getCount() == 20);
        assertEquals("新房装修后多久能入住", ((Recommend) rows.getItem(0)).getTitle());
        assertEquals(20, new RecommendManager(app).checkAll().size());
        footer(list).performClick();
        waitFor(() -> rows.getCount() == all);
        // Load more adds nothing to the cache, so it still starts with the first page's row.
        assertEquals("新房装修后多久能入住", new RecommendManager(app).checkAll().get(0).getTitle());

        // The header shifts positions by one, so this opens row 1, whose url comes through the
        // "urll" extra.
        list.performItemClick(null, 2, 2);
        Intent page = shadowOf(recommends).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(((Recommend) rows.getItem(1)).getUrl(), page.getStringExtra("urll"));
        assertEquals(1234L, SPData.getLastUpdateTime(app));
    }

    /** Opens the messages from the menu, as after the login. */
    private RemindActivity remindPage() {
        MainActivity main = openMain(null);
        main.findViewById(R.id.rb_message).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.xlv_remind_list);
        // The fragment is the list's item click listener, so the listener is cast back to reach
        // the page.
        return (RemindActivity) list.getOnItemClickListener();
    }

    /** A message of the user on the server, minutes ago. */
    private static void message(JSONObject user, String type, String sensor, String title, String url, int ago) {
        // createdate is now minus ago minutes: ago 2 gives 120000 ms earlier. The subline is the
        // title followed by "<br/>详情".
        add("messages", "{id:'" + STATE.nextId() + "',userid:'" + user.getString("id") + "',messagetype:'" + type + "',sensorid:'" + sensor
                + "',title:'" + title + "',subdetail:'" + title + "<br/>详情',pic:'',url:'" + url + "',createdate:" + (System.currentTimeMillis() - ago * 60000L) + "}");
    }

    private static int messagesOf(JSONObject user) {
        // Synchronized on STATE, so the count reads the list while nothing else is changing it.
        synchronized (STATE) {
            int n = 0;
            for (Object o : STATE.list("messages")) {
                if (user.getString("id").equals(((JSONObject) o).getString("userid"))) n++;
            }
            return n;
        }
    }

    private static BaseAdapter rows(ListView list) {
        // The lists carry a header or footer, so getAdapter returns the wrapper; the rows live in
        // the wrapped adapter.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View footer(ListView list) {
        // The wrapper's last position is the load-more footer; getView with no convertView builds
        // it anew.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(BaseAdapter rows, int row, int id) {
        // Builds a fresh view for the row, with no parent, and reads the TextView with the given
        // id.
        return ((TextView) rows.getView(row, null, null).findViewById(id)).getText().toString();
    }
}
