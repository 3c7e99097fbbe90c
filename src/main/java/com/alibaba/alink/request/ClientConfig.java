package com.alibaba.alink.request;

import android.content.Context;

/** The settings the wsf service client is made with: one for the app. */
public class ClientConfig {
    private static ClientConfig instance;

    private final Context context;

    private ClientConfig(Context context) {
        this.context = context;
    }

    public static synchronized ClientConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ClientConfig(context);
        }
        return instance;
    }
}
