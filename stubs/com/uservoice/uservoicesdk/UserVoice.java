/* Stand-in for the UserVoice feedback SDK's entry point: keeps the settings that tickets are sent with. */
package com.uservoice.uservoicesdk;

import android.content.Context;

public class UserVoice {
    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static Config getConfig() {
        return config;
    }
}
