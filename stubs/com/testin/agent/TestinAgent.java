/* Stand-in for the Testin crash-report SDK, which can't be had here. Crash reports are not rebuilt: init sends nothing. */
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context) {
    }
}
