/*
 * Stand-in for the AVOS Cloud (LeanCloud) SDK's entry point, which can't be had here: the app only initialises it
 * for its analytics. Analytics are not rebuilt: nothing is sent or kept.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
