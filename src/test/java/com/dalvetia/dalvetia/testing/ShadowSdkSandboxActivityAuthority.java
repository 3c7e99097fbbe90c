package com.dalvetia.dalvetia.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for screens that embed activities through LocalActivityManager (the topic hub): its
 * ActivityThread.startActivityNow asks whether the intent is an SDK-sandbox activity, through a system context and a
 * package-manager call that Robolectric's ActivityThread lacks. An app's own activity never is one, as on a device.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
