/*
 * Opens CalendarActivity for a device with one PM2.5 reading of 100 and checks the month grid. The
 * test computes today's cell from the weekday of the month's first day, waits until that day's
 * model has its detail, checks its face and the pollution line shown on click, then switches to
 * the previous month and checks its first day and header. waitForDay is the shared wait on one
 * grid cell.
 */
package com.dalvetia.dalvetia.ui.canlendar.activity;

import static com.dalvetia.dalvetia.testing.Steps.add;
import static com.dalvetia.dalvetia.testing.Steps.text;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.MonthsDayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /** The month shows each day's face from the device's readings; the previous month is loaded on its button. */
    @Test
    public void showsTheDaysOfTheMonthAndTheMonthBefore() {
        // ago 0 puts the single reading on today, so only today's cell has data.
        add("sensorReadings", "{device_id:'CAL1',s:5,ago:0,v:100}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("currentDeviceId", "CAL1").putExtra("detype", "0");
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_calendar);
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday with blank cells before the 1st, so day d is at (weekday of
        // the 1st − SUNDAY) + d − 1; if the 1st is a Wednesday (4) the offset is 3 and the 10th
        // sits at 12.
        int position = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + today.get(Calendar.DAY_OF_MONTH) - 1;

        MonthsDayModel day = waitForDay(grid, position);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getDay());
        // Face "3" comes from today's PM2.5 of 100.
        assertEquals("3", day.getFace());
        grid.performItemClick(null, position, position);
        // KSI and KCI both read 100, from the one reading of 100.
        assertEquals("污染    KSI 100    KCI 100", text(activity, R.id.txt_pollution));

        activity.findViewById(R.id.prevMonth).performClick();
        // first moves to the 1st of the previous month so that its weekday gives that month's
        // offset, and day 1 sits exactly at the offset.
        first.add(Calendar.MONTH, -1);
        day = waitForDay(grid, first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        assertEquals(1, day.getDay());
        // The previous month's 1st has no seeded reading and gets face "4".
        assertEquals("4", day.getFace());
        // Calendar.MONTH counts from 0, hence the + 1 in the expected header.
        assertEquals((first.get(Calendar.YEAR)) + "年" + (first.get(Calendar.MONTH) + 1) + "月",
                text(activity, R.id.currentMonth));
    }

    /**
     * A cell's model exists before its data is loaded; getDetail stays null until then, so null is
     * returned and the wait goes on.
     */
    private static MonthsDayModel waitForDay(GridView grid, int position) {
        return waitFor(() -> {
            MonthsDayModel day = (MonthsDayModel) grid.getAdapter().getItem(position);
            return day.getDetail() != null ? day : null;
        });
    }
}
