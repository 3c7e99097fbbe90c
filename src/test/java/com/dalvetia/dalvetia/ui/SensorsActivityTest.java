/*
 * Opens SensorsActivity for a seeded device and checks its per-sensor tabs and pages. The first
 * test seeds three sensors, starts on sensor 5, reads the PM2.5 page's value, level, good range
 * and chart, and follows its live-value button to CurrentValueActivity with the same mac. The
 * second checks how a fractional temperature is rounded for display. pmPage picks the PM2.5 page
 * out of the pager as the page whose live-value button is visible.
 */
package com.dalvetia.dalvetia.ui;

import static com.dalvetia.dalvetia.testing.Steps.signIn;
import static com.dalvetia.dalvetia.testing.Steps.text;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.chart.CalibrationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorsActivityTest {

    /** A tab per sensor of the device; the chosen one shows its value, level, good range and chart, and the live value. */
    @Test
    public void showsATabPerSensorWithTheLevelAndTheChart() throws Exception {
        // Sensors 1, 3 and 5 give three tabs. Sensor 5 has two readings, v 50 with ago 90 and v 35
        // with ago 1; the page must show 35, the one with the smaller ago.
        String user = signIn("[]", "[{'device_id':'P@','s':1,'ago':1,'v':22},{'device_id':'P@','s':5,'ago':90,'v':50},"
                + "{'device_id':'P@','s':5,'ago':1,'v':35},{'device_id':'P@','s':3,'ago':1,'v':45}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorsActivity.class).putExtra("deviceId", "P" + user)
                .putExtra("dtype", "0").putExtra("mac", "0011223344556677").putExtra("sensorId", 5);
        SensorsActivity activity = Robolectric.buildActivity(SensorsActivity.class, intent).setup().get();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radiogroup);
        // Tabs are added only after loading, so their count is awaited instead of read once.
        waitFor(() -> tabs.getChildCount() == 3);
        // Each tab's view id is its sensor id, so id 5 is the PM2.5 tab, checked because the
        // intent's sensorId is 5.
        assertTrue(((RadioButton) tabs.findViewById(5)).isChecked());
        assertEquals("PM2.5", text(activity, R.id.tv_title));

        // pmPage gives null until a page with a visible live button exists, so this also waits for
        // the pager to be filled.
        View page = waitFor(() -> pmPage(activity));
        waitFor(() -> "35".equals(text(page, R.id.tv_value)));
        // 35 is the lower end of the band [35, 75): 良, not 优.
        assertEquals("良", text(page, R.id.tv_state));
        // The good range for PM2.5 is the 优 band, 0 up to 35, with its unit.
        assertEquals("0~35μg/m³", text(page, R.id.tv_area));
        assertTrue(((ViewGroup) page.findViewById(R.id.layout_calibration)).getChildAt(0) instanceof CalibrationView);

        // The live-value button starts CurrentValueActivity and passes on the mac this activity
        // received.
        page.findViewById(R.id.btn_timer_value).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentValueActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("0011223344556677", live.getStringExtra("mac"));
    }

    /** A reading whose tenths round up to a whole degree shows that whole degree, not ".10". */
    @Test
    public void aFractionThatRoundsUpCarriesIntoTheWholeNumber() throws Exception {
        // 21.96 rounded to one decimal is 22.0; the page must show the whole "22", and the unit
        // "℃" comes from its own view.
        String user = signIn("[]", "[{'device_id':'T@','s':1,'ago':1,'v':21.96}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorsActivity.class).putExtra("deviceId", "T" + user)
                .putExtra("dtype", "0").putExtra("mac", "0011223344556677").putExtra("sensorId", 1);
        SensorsActivity activity = Robolectric.buildActivity(SensorsActivity.class, intent).setup().get();
        // With a single sensor the pager's first child is the temperature page.
        View page = waitFor(() -> ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0));
        waitFor(() -> !text(page, R.id.tv_value).isEmpty());
        assertEquals("22℃", text(page, R.id.tv_value) + text(page, R.id.tv_unit));
    }

    /** The page of the PM2.5 sensor: the one whose live value button shows. */
    private static View pmPage(SensorsActivity activity) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.btn_timer_value).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        return null;
    }
}
