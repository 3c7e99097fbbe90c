/*
 * Drives the rankings screens against seeded devices, readings and comments, with the seeded user
 * logged in before each test. The first test fills two pages of rankings and checks the "score
 * now" bar, paging, "locate me", a row's detail intent, the KCI tab and the scoring launch. The
 * second checks that a shared device's bar shows its sharer. The detail tests drive praise,
 * despise, comments, replies and reloads on RankingViewDetials, including both taps before either
 * answer. addDevice seeds a device with a temperature and a PM2.5 reading; find, send and comment
 * read rows or drive the comment box.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Ranking;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so SPData.getToken gives the signed-in token that keys the local
     * tables below.
     */
    @Before
    public void logIn() {
        login(seededUser());
    }

    /**
     * An unscored device of the user on the second page: the "score now" bar with the user's own name, paging on,
     * "locate me", the KCI page, a row opening its detail and "score now" closing the rankings.
     */
    @Test
    public void theRankingsPageLocateAndScore() throws Exception {
        addDevice("RANK01", "1", 24, 90); // KCI 100, KSI 20: overall 60
        // 21 more devices, RANKP10 to RANKP30, owned by "201" with PM2.5 20; with RANK01 that is
        // 22 rankings, more than one page.
        for (int i = 10; i < 31; i++) addDevice("RANKP" + i, "201", 24, 20);
        // The home keeps the user's devices in the local table.
        new LocalUserDeviceInfoManager(context).addUserDevice(SPData.getToken(context), JSON.parseObject(
                "{device_id:'RANK01',dtype:'1',title:'书房-空气盒子',sensors:[],users:{count:'1',shares:[]}}", UserDeviceInfo.class), 0);
        // The main screen keeps the user's profile in the local table.
        new UserInfoManager(context).UpdateLocalUserInfoTable(JSON.parseObject(
                "{token:'" + SPData.getToken(context) + "',nickname:'演示用户',sex:'1',logo:''}", UserInfoModel.class));
        Intent intent = new Intent(context, RankingsActivity.class).putExtra("deviceId", "RANK01").putExtra("detype", "1");
        Activity activity = Robolectric.buildActivity(RankingsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
        View overall = pager.getChildAt(0);
        ListView list = (ListView) overall.findViewById(R.id.zlv_rankings_list);
        // The wait ends once the first page has rows beyond the first and last, which are not
        // rankings (find skips them).
        waitFor(() -> list.getAdapter().getCount() > 2);
        // 22 rows are 20 rankings plus the two outer rows, so one page holds 20 rankings.
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("1", ((Ranking) list.getItemAtPosition(1)).getRanking());
        assertEquals(View.VISIBLE, overall.findViewById(R.id.no_score_rl).getVisibility());
        waitFor(() -> text(overall.findViewById(R.id.tv_immediately_score_nickname)).equals("演示用户"));
        // The rank shown in the bar, compared below with the device's own row.
        String mine = text(overall.findViewById(R.id.tv_immediately_score_ranking));

        // The footer loads the next page below, which holds this device.
        ListAdapter rows = list.getAdapter();
        // The last row is the footer; its view is built and clicked as the user's tap would be,
        // which loads the next page.
        rows.getView(rows.getCount() - 1, null, list).performClick();
        // More than 22 rows means the second page was appended below the first.
        waitFor(() -> list.getAdapter().getCount() > 22);
        Ranking own = find(list, "RANK01");
        assertEquals("1", own.getSelf());
        assertEquals(mine, own.getRanking());
        assertEquals("60", own.getScore());

        // "Locate me" shows just the page that holds this device.
        overall.findViewById(R.id.rl_userRanking).performClick();
        // "Locate me" replaces the list with just the page holding RANK01, so fewer rows remain;
        // that page starts at rank 21.
        waitFor(() -> list.getAdapter().getCount() < 22);
        assertEquals("21", ((Ranking) list.getItemAtPosition(1)).getRanking());

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankingViewDetials.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", ((Ranking) detail.getSerializableExtra("ranking")).getRanking());
        // isKci is "0" because the row comes from the overall page.
        assertEquals("0", detail.getStringExtra("isKci"));

        // The second radio button moves the pager to the KCI page and sets the static KCIFLAG to
        // "1".
        activity.findViewById(R.id.btn_radio2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", RankingsActivity.KCIFLAG);
        ListView kci = (ListView) pager.getChildAt(1).findViewById(R.id.zlv_rankings_list);
        // find gives null until RANK01's row has loaded on the KCI page.
        waitFor(() -> find(kci, "RANK01"));
        // On the KCI list RANK01 scores 100, against 60 overall.
        assertEquals("100", find(kci, "RANK01").getScore());

        overall.findViewById(R.id.iv_immediately_score).performClick();
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreProgressActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("RANK01", score.getStringExtra("currentDeviceId"));
        // Starting the scoring screen also finishes the rankings.
        waitFor(() -> activity.isFinishing());
    }

    /** A device shared with me shows its owner in the "score now" bar, also when an own device follows it in the list. */
    @Test
    public void aSharedDeviceShowsItsOwner() throws Exception {
        // RANKS1 is owned by "202", not by the signed-in user.
        addDevice("RANKS1", "202", 24, 90);
        LocalUserDeviceInfoManager devices = new LocalUserDeviceInfoManager(context);
        // The shared device is stored at index 0 with sharer "小雨", and an own device at index 1,
        // so the bar must pick the sharer even with an own device after it.
        devices.addUserDevice(SPData.getToken(context), JSON.parseObject(
                "{device_id:'RANKS1',dtype:'2',title:'客厅-盒子',sensors:[],users:{count:'2',shares:[{nickname:'小雨',logo:''}]}}", UserDeviceInfo.class), 0);
        devices.addUserDevice(SPData.getToken(context), JSON.parseObject(
                "{device_id:'RANKO1',dtype:'0',title:'书房-盒子',sensors:[],users:{count:'1',shares:[]}}", UserDeviceInfo.class), 1);
        new UserInfoManager(context).UpdateLocalUserInfoTable(JSON.parseObject(
                "{token:'" + SPData.getToken(context) + "',nickname:'演示用户',sex:'1',logo:''}", UserInfoModel.class));
        Intent intent = new Intent(context, RankingsActivity.class).putExtra("deviceId", "RANKS1").putExtra("detype", "2");
        Activity activity = Robolectric.buildActivity(RankingsActivity.class, intent).setup().get();
        View overall = ((ViewPager) activity.findViewById(R.id.vPager)).getChildAt(0);
        waitFor(() -> !text(overall.findViewById(R.id.tv_immediately_score_nickname)).isEmpty());
        assertEquals("小雨", text(overall.findViewById(R.id.tv_immediately_score_nickname)));
    }

    /**
     * A ranking's detail: its owner and sensors; praise, despise, a comment and a reply each show at once and in the
     * next load; the comments page. Opened as a dynamic message opens it (KCI list, RankingsActivity never ran).
     */
    @Test
    public void theDetailTakesPraiseCommentsAndReplies() throws Exception {
        addDevice("RANKD1", "202", 30, 20);
        // KCIFLAG is static and survives between tests in the same run; "0" is its value when
        // RankingsActivity never ran.
        RankingsActivity.KCIFLAG = "0";
        Ranking ranking = new Ranking();
        ranking.setUid("202");
        ranking.setTcuid("RANKD1");
        Intent intent = new Intent(context, RankingViewDetials.class).putExtra("ranking", ranking).putExtra("isKci", "1");
        Activity activity = Robolectric.buildActivity(RankingViewDetials.class, intent).setup().get();
        // The sensor grid's adapter is set only once the detail has loaded.
        waitFor(() -> ((GridView) activity.findViewById(R.id.gv_rank_sension)).getAdapter());
        assertEquals("小雨", text(activity, R.id.user_nick_name));
        assertEquals("60", text(activity, R.id.tv_score));
        // The sensor grid has 8 cells although only two readings were seeded.
        assertEquals(8, ((GridView) activity.findViewById(R.id.gv_rank_sension)).getAdapter().getCount());
        assertEquals("0", text(activity, R.id.tv_praise_num));

        activity.findViewById(R.id.iv_praise).performClick();
        waitFor(() -> text(activity, R.id.tv_praise_num).equals("1"));
        activity.findViewById(R.id.iv_despise).performClick();
        waitFor(() -> text(activity, R.id.tv_despise_num).equals("1"));

        ListView list = (ListView) activity.findViewById(R.id.lv_comments);
        // send types the text and fires the send action as the keyboard would.
        send(activity, "空气不错");
        // With one comment there are 4 rows, and the comment sits at position 2, below the user
        // header at 1.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("空气不错", comment(list, 2));

        list.performItemClick(null, 1, 1); // the user header: no comment to reply to
        // Tapping a comment makes it the reply target; the hint names its author after "回复" and a
        // tab.
        list.performItemClick(null, 2, 2);
        assertEquals("回复\t演示用户", ((EditText) activity.findViewById(R.id.et_comments)).getHint().toString());
        send(activity, "谢谢");
        waitFor(() -> list.getAdapter().getCount() == 5);
        // The reply is placed at position 2, above the first comment, shown as "回复", author and
        // text separated by two spaces.
        assertEquals("回复  演示用户  谢谢", comment(list, 2));

        // Ten older comments by "阿木" go to the head of the server's list under STATE's lock; with
        // the two sent here the server holds 12, the count tv_comment_num must show.
        synchronized (STATE) {
            for (int i = 0; i < 10; i++) {
                STATE.list("rankComments").add(0, JSON.parseObject("{cid:'RD" + i
                        + "',kci:'1',tcuid:'RANKD1',userid:'203',nickname:'阿木',logo:'',nickname2:'',content:'old'}"));
            }
        }
        // A second activity from the same intent reloads everything from the server state.
        Activity next = Robolectric.buildActivity(RankingViewDetials.class, intent).setup().get();
        ListView comments = (ListView) next.findViewById(R.id.lv_comments);
        // 13 rows on the first load and 15 after the footer, so the first load does not hold all
        // 12 comments.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 13);
        assertEquals("回复  演示用户  谢谢", comment(comments, 2));
        assertEquals("1", text(next, R.id.tv_praise_num));
        assertEquals("1", text(next, R.id.tv_despise_num));
        assertEquals("12", text(next, R.id.tv_comment_num));
        next.findViewById(R.id.iv_praise).performClick(); // praised already: nothing is sent
        ListAdapter rows = comments.getAdapter();
        rows.getView(rows.getCount() - 1, null, comments).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 15);
        // An "old" comment appears only after the footer loads the next batch.
        assertEquals("old", comment(comments, 13));
        // The second praise tap left the count at 1.
        assertEquals("1", text(next, R.id.tv_praise_num));
    }

    /** Praise and despise tapped together: each answer bumps its own counter. */
    @Test
    public void praiseThenDespiseBeforeTheAnswerBumpEachTheirOwnCounter() throws Exception {
        addDevice("RANKD2", "202", 30, 20);
        Ranking ranking = new Ranking();
        ranking.setUid("202");
        ranking.setTcuid("RANKD2");
        Intent intent = new Intent(context, RankingViewDetials.class).putExtra("ranking", ranking).putExtra("isKci", "1");
        Activity activity = Robolectric.buildActivity(RankingViewDetials.class, intent).setup().get();
        waitFor(() -> ((GridView) activity.findViewById(R.id.gv_rank_sension)).getAdapter());

        activity.findViewById(R.id.iv_praise).performClick();
        activity.findViewById(R.id.iv_despise).performClick();
        String counts = waitFor(() -> {
            String both = text(activity, R.id.tv_praise_num) + "/" + text(activity, R.id.tv_despise_num);
            // 0/2 is also accepted so that a mixed-up counter ends the wait and fails the assert
            // with both counts instead of timing out.
            return both.matches("1/1|0/2") ? both : null;
        });
        assertEquals("1/1", counts);
    }

    /**
     * sn equals the id and the room is 101; temperature is stored as sensor 1 and PM2.5 as sensor
     * 5, each with ago 1.
     */
    private static void addDevice(String id, String owner, double temperature, double pm) {
        add("devices", "{device_id:'" + id + "',sn:'" + id + "',title:'书房-空气盒子',roomid:'101',owner:'" + owner + "'}");
        add("sensorReadings", "[{device_id:'" + id + "',s:1,ago:1,v:" + temperature + "},{device_id:'" + id + "',s:5,ago:1,v:" + pm + "}]");
    }

    /**
     * Looks only at positions 1 to count − 2, skipping the first and last rows, which are not
     * rankings; null when the device is not listed.
     */
    private static Ranking find(ListView list, String device) {
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            Ranking r = (Ranking) list.getItemAtPosition(i);
            if (device.equals(r.getTcuid())) return r;
        }
        return null;
    }

    private static void send(Activity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.et_comments);
        input.setText(text);
        // IME_ACTION_SEND is the action the comment box sends on, so no button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /**
     * Builds a fresh row view for the position and reads its tv_comments text.
     */
    private static String comment(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.tv_comments));
    }
}
