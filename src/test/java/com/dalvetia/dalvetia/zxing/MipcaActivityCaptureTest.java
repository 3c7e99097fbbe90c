package com.dalvetia.dalvetia.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    /** The QR that DeviceAppToQRActivity shows, seen as a camera frame, opens the add popup with the owner and the device. */
    @Test
    public void scanningASharedDeviceQrShowsItsOwnerAndTitle() throws Exception {
        StandInServer.ensureRunning();
        // DeviceAppToQRActivity's text for the seeded user's key and device sn
        Bitmap qr = EncodingHandler.createQRCode(
                "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvetia.dalvetia&u=20150101&m=A0B1C2D3E4F5", 240);
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            nv21[i] = (byte) (pixels[i] & 0xff);
        }

        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        activity.onPreviewFrame(nv21, camera);

        PopupWindow popup = null;
        for (int i = 0; i < 250 && popup == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertNotNull("no popup", popup);
        assertEquals("卧室-空气盒子", ((TextView) popup.getContentView().findViewById(R.id.tv_device_title)).getText().toString());
        assertEquals("设备拥有者“演示用户”", ((TextView) popup.getContentView().findViewById(R.id.tv_device_owner)).getText().toString());

        // the popup's answer: isFinish=true closes the scanner
        activity.sendBroadcast(new Intent("action.MipcaActivityCapture.finsh").putExtra("isFinish", true));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
