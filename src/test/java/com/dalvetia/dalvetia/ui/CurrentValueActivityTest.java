/*
 * Opens CurrentValueActivity for a signed-in user's device and checks that a seeded reading
 * reaches the live timeline. The seeded sn and the intent's "mac" extra share the same prefix and
 * the user id that signIn returns, so the extra names the seeded device. The first CurrentPoint
 * collected by the CurrentView must carry the seeded value 42.
 */
package com.dalvetia.dalvetia.ui;

import static com.dalvetia.dalvetia.testing.Steps.signIn;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalvetia.api.CurrentPoint;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.view.CurrentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentValueActivityTest {

    /** The monitor's live PM2.5 readings of the device (UDP port 7999) come onto the timeline. */
    @Test
    public void showsTheMonitorsLiveReadings() throws Exception {
        // The sn is 16 hex digits: 12 and the user's 4-digit id.
        String sn = "1a2b3c4d5e6f" + signIn("[{'device_id':'L@','sn':'1a2b3c4d5e6f@','title':'卧室-实时'}]",
                "[{'device_id':'L@','s':5,'ago':1,'v':42}]");
        // The "mac" extra is how the activity is told which device to read; here it equals the
        // seeded sn once its '@' becomes the user id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentValueActivity.class).putExtra("mac", sn);
        CurrentValueActivity activity = Robolectric.buildActivity(CurrentValueActivity.class, intent).setup().get();
        CurrentView timeline = (CurrentView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
        // The lambda yields null while the points list is empty, so the list is read only after
        // the first point has arrived.
        CurrentPoint point = waitFor(() -> timeline.mCurrentPoints.isEmpty() ? null : timeline.mCurrentPoints.get(0));
        assertEquals("42", point.value);
        activity.finish();
    }
}
