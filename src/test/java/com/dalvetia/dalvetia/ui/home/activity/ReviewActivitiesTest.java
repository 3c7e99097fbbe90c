package com.dalvetia.dalvetia.ui.home.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivitiesTest {

    /** The review screens, which nothing starts and which have no layout, open from their intents. */
    @Test
    public void theReviewScreensOpenFromTheirIntents() {
        for (Class<? extends Activity> screen : new Class[] {ReviewResults.class, ReviewDetermine.class, ReviewProgress.class}) {
            assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }
}
