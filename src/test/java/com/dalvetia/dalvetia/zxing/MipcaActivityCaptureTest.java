/*
 * Feeds a generated QR image to MipcaActivityCapture as if the camera saw it, then follows the
 * add-device flow to the end. The QR carries the owner's key and the device's sn. Its pixels
 * become an NV21 preview frame, which is passed to onPreviewFrame with a camera whose preview size
 * matches. The test then accepts the popup and checks the toast, the new row in the device list
 * and the device's shares.
 */
package com.dalvetia.dalvetia.zxing;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    /** The QR that DeviceAppToQRActivity shows, seen as a camera frame, opens the add popup; accepting adds the device to my list. */
    @Test
    public void scanningASharedDeviceQrAddsItToMyList() throws Exception {
        JSONObject owner = newUser("二维码"), me = newUser("扫描");
        JSONObject device = newDevice(owner, "卧室-空气盒子", "2.0.1");
        Bitmap qr = EncodingHandler.createQRCode("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvetia.dalvetia&u="
                + owner.getString("key") + "&m=" + device.getString("sn"), 240);
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for a 240×240
        // bitmap that is 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is the neutral chroma value, so the frame has no colour; the luma part is
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            // The low byte of an ARGB pixel is its blue channel; in a black-and-white QR it equals
            // the brightness, 0 or 255, so it serves as luma.
            nv21[i] = (byte) (pixels[i] & 0xff);
        }
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        // The list is checked before the scan so that the row read at the end can only come from
        // the scan.
        rows(main, 0);

        MipcaActivityCapture activity = start(MipcaActivityCapture.class, new Intent(main, MipcaActivityCapture.class));
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Sets the preview size to the bitmap's size so the camera handed over with the frame
        // describes the buffer's real width and height.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        activity.onPreviewFrame(nv21, camera);
        waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertEquals("卧室-空气盒子", text(popup.getContentView(), R.id.tv_device_title));
        assertEquals("设备拥有者“" + owner.getString("nickname") + "”", text(popup.getContentView(), R.id.tv_device_owner));

        popup.getContentView().findViewById(R.id.accept_container).performClick();
        waitFor(activity::isFinishing);
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
        UserDeviceInfo added = (UserDeviceInfo) rows(main, 1).getItemAtPosition(0);
        assertEquals(device.getString("device_id"), added.getDevice_id());
        assertEquals("2", added.getDtype());
        assertTrue(device.getJSONArray("shares").contains(me.getString("id")));
    }
}
