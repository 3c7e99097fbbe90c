package com.dalvetia.dalvetia.ui.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.db.SPData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StandInServer;
import server.State;

/** The topic tests' shared steps: the seeded user logged in, a second page of topics, counts, the next started screen. */
final class Topics {
    static final State STATE = StandInServer.STATE;

    static void login() {
        StandInServer.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        synchronized (STATE) {
            JSONObject user = STATE.find("users", "id", "1");
            SPData.setToken(context, STATE.login(user));
            SPData.setUserName(context, user.getString("phone"));
        }
    }

    /**
     * Runs the main looper until the condition holds. loopj 1.4.4 reaches its callback only through a weak
     * reference once its request thread is done, so a garbage collection before the looper runs loses the
     * answer: the looper is run again at once rather than after a pause.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
            Thread.sleep(1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** 21 old topics "旧帖1".."旧帖21" in 健康生活 (once): the lists and the search get a second page. */
    static void addOldTopics() {
        synchronized (STATE) {
            if (STATE.find("topics", "guid", "OLD1") != null) return;
            for (int i = 1; i <= 21; i++) {
                JSONObject topic = new JSONObject();
                topic.put("guid", "OLD" + i);
                topic.put("typeid", "3");
                topic.put("userid", "2");
                topic.put("nickname", "清风");
                topic.put("title", "旧帖" + i);
                topic.put("detail", "第" + i + "帖");
                topic.put("createdate", String.format("2014-01-01 00:00:%02d", i));
                STATE.list("topics").add(topic);
            }
        }
    }

    /** The number of topics of the seeded user's list of that kind (the server's own count). */
    static int count(String list) {
        synchronized (STATE) {
            int n = 0;
            for (Object o : STATE.list(list)) n += "1".equals(((JSONObject) o).getString("userid")) ? 1 : 0;
            return n;
        }
    }

    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
