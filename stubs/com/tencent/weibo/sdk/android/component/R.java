/* Stand-in for the Tencent Weibo SDK's resource class (com.tencent.weibo.sdk.android.component.R): the SDK's resources merged into the app's, so its ids are the app's. */
package com.tencent.weibo.sdk.android.component;

public final class R {
    public static final class layout {
        public static final int progress_dialog_layout = com.dalvetia.dalvetia.R.layout.progress_dialog_layout;
    }

    public static final class style {
        public static final int dialog = com.dalvetia.dalvetia.R.style.dialog;
    }
}
