package com.dalvetia.dalvetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void progressDialogShowsItsMessage() {
        CustomProgressDialog dialog = new CustomProgressDialog(activity, "加载中");
        dialog.show();
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.cust_prog_dial_tv)).getText().toString());
    }

    @Test
    public void confirmDialogHandsEachButtonToItsListener() {
        final View[] clicked = new View[1];
        CustomConfirmDialog dialog = new CustomConfirmDialog(activity, "删除设备？", "取消", "确定",
                null, v -> clicked[0] = v);
        dialog.show();
        Button right = (Button) dialog.findViewById(R.id.btn_right);
        assertEquals("确定", right.getText().toString());
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(null, clicked[0]);
        right.performClick();
        assertEquals(right, clicked[0]);
    }

    @Test
    public void sexDialogMarksTheGivenSexAndBroadcastsTheChoice() {
        CustomAlertDialogSex dialog = new CustomAlertDialogSex(activity, "男");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView2).getVisibility());
        dialog.findViewById(R.id.relativeLayout2).performClick();
        Intent sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("action.changer.userinfo.sex", sent.getAction());
        assertEquals("女", sent.getStringExtra("sex"));
        assertFalse(dialog.isShowing());
    }
}
