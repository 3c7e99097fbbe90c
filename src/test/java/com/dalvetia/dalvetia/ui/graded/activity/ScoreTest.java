package com.dalvetia.dalvetia.ui.graded.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Logs the seeded user in and loads the sensor list, as the login does. */
    @Before
    public void logIn() {
        login(seededUser());
        assertNotEquals("failed", loadSensorList("1"));
    }

    /**
     * From the start: the home's tip of the unscored device 1 opens scoring, which keeps the device's score and shows
     * it in the details; closing them refreshes the home, whose tip then shows the share of users beaten and opens
     * the details anew.
     */
    @Test
    public void theHomeTipOpensScoringAndAfterItTheDetails() throws Exception {
        synchronized (STATE) {
            STATE.list("scores").remove(STATE.find("scores", "device_id", "1"));
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        Activity main = home.get();
        TextView tip = waitFor(() -> {
            TextView t = (TextView) main.findViewById(R.id.tv_center_tip);
            return t != null && t.isShown() && t.getTag() != null ? t : null;
        });
        assertEquals("房间评分", tip.getText().toString());
        tip.performClick();
        home.pause(); // under the scoring screens: the home's timed refresh stops
        Intent scoring = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreProgressActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals("1", scoring.getStringExtra("currentDeviceId"));

        // Scoring runs the ring, keeps the score and opens the details with it.
        Activity progress = Robolectric.buildActivity(ScoreProgressActivity.class, scoring).setup().get();
        Intent next = waitFor(() -> shadowOf(progress).getNextStartedActivity());
        assertEquals(CompleteScoreDetilsActivity.class.getName(), next.getComponent().getClassName());
        waitFor(progress::isFinishing); // the ring's timer thread starts the details, then finishes
        JSONObject score = JSON.parseObject(next.getStringExtra("resultScore"));
        // Temperature 24.1 lies in its good band (KCI 100), PM2.5 35 one band off it (KSI 60).
        assertEquals("100", score.getString("kci"));
        assertEquals("60", score.getString("ksi"));
        assertEquals("24.1", score.getJSONArray("sv").getJSONObject(0).getString("v"));
        assertNotNull(STATE.find("scores", "device_id", "1"));
        Activity shown = Robolectric.buildActivity(CompleteScoreDetilsActivity.class, next).setup().get();
        assertEquals("100", text(shown, R.id.detial_score_txt1));
        assertEquals("60", text(shown, R.id.detial_score_txt2));
        assertEquals(score.getString("p"), text(shown, R.id.tv_txt2));
        shown.findViewById(R.id.score_return).performClick();
        waitFor(() -> Boolean.TRUE.equals(tip.getTag()));
        assertEquals("超过" + score.getString("p") + "的用户", tip.getText().toString());
        home.resume();
        tip.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CompleteScoreDetilsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("againScore"));
    }

    /** A device that never sent readings gets the warning, whose button closes the screen. */
    @Test
    public void aDeviceWithoutReadingsCannotBeScored() throws Exception {
        Intent intent = new Intent(context, ScoreProgressActivity.class).putExtra("currentDeviceId", "NOREADINGS")
                .putExtra("detype", "1");
        Activity progress = Robolectric.buildActivity(ScoreProgressActivity.class, intent).setup().get();
        Dialog warning = waitFor(() -> ShadowDialog.getLatestDialog());
        assertEquals("设备还没有上传过数据，暂时无法评分!", text(warning.findViewById(R.id.tv_warning)));
        warning.findViewById(R.id.score_warning_btn).performClick();
        assertTrue(progress.isFinishing());
        assertEquals(null, shadowOf(progress).getNextStartedActivity());
    }

    /** The details from the home (againScore "1", Score/0): the kept score, the nearby ranking and re-scoring. */
    @Test
    public void theDetailsLeadToRescoringTheRankingAndBack() throws Exception {
        Intent intent = new Intent(context, CompleteScoreDetilsActivity.class).putExtra("currentDeviceId", "1")
                .putExtra("againScore", "1").putExtra("detype", "1");
        Activity details = Robolectric.buildActivity(CompleteScoreDetilsActivity.class, intent).setup().get();
        waitFor(() -> text(details, R.id.detial_score_txt1).isEmpty() ? null : true);
        assertEquals("100", text(details, R.id.detial_score_txt1));

        details.findViewById(R.id.score_nearby_rank).performClick();
        Intent rankings = shadowOf(details).getNextStartedActivity();
        assertEquals(RankingsActivity.class.getName(), rankings.getComponent().getClassName());
        assertEquals("1", rankings.getStringExtra("deviceId"));
        assertEquals("1", rankings.getStringExtra("detype"));

        details.findViewById(R.id.again_score).performClick();
        assertEquals(ScoreProgressActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    /** A sensor id missing from the local sensor table gets no bar; the others are still shown. */
    @Test
    public void aSensorTheAppDoesNotKnowIsLeftOut() {
        String score = "{\"sv\":[{\"s\":\"42\",\"v\":\"1\",\"v2\":\"2\"},{\"s\":\"5\",\"v\":\"35\",\"v2\":\"\"}],"
                + "\"p\":\"0%\",\"t\":\"1420070400000\",\"kci\":\"0\",\"ksi\":\"60\",\"l\":\"2\"}";
        Intent intent = new Intent(context, CompleteScoreDetilsActivity.class).putExtra("resultScore", score);
        Activity details = Robolectric.buildActivity(CompleteScoreDetilsActivity.class, intent).setup().get();
        assertEquals("60", text(details, R.id.detial_score_txt2));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_txt4).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_txt2).getVisibility());
    }

    /** CompleteScoreActivity shows the score from its intent; confirming or Back opens the details with it. */
    @Test
    public void theScoreSummaryOpensTheDetails() {
        String score = "{\"sv\":[],\"p\":\"35%\",\"t\":\"1420070400000\",\"kci\":\"80\",\"ksi\":\"60\",\"l\":\"3\"}";
        Intent intent = new Intent(context, CompleteScoreActivity.class).putExtra("resultScore", score)
                .putExtra("currentDeviceId", "1").putExtra("detype", "1");
        Activity summary = Robolectric.buildActivity(CompleteScoreActivity.class, intent).setup().get();
        assertEquals("80", text(summary, R.id.tv_kci_txt));
        assertEquals("60", text(summary, R.id.tv_ksi_txt));
        assertEquals("35%", text(summary, R.id.tv_txt2));
        summary.findViewById(R.id.score_confirm).performClick();
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(CompleteScoreDetilsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(score, next.getStringExtra("resultScore"));
        assertTrue(summary.isFinishing());

        Activity again = Robolectric.buildActivity(CompleteScoreActivity.class, intent).setup().get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CompleteScoreDetilsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
