package com.dalvetia.dalvetia.ui.topic.activity;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.add;

/** The topic tests' shared data: a second page of topics. */
final class Topics {

    /** 21 old topics "旧帖1".."旧帖21" in 健康生活 (once): the lists and the search get a second page. */
    static void addOldTopics() {
        synchronized (STATE) {
            if (STATE.find("topics", "guid", "OLD1") != null) return;
            for (int i = 1; i <= 21; i++) {
                add("topics", String.format("{guid:'OLD%d',typeid:'3',userid:'201',nickname:'清风',title:'旧帖%d',detail:'第%d帖',"
                        + "createdate:'2014-01-01 00:00:%02d'}", i, i, i, i));
            }
        }
    }
}
