/*
 * Stand-in for Alibaba's wsf client SDK's client factory. The service gateway can't be had: the client talks to the
 * stand-in server (see AliServiceClient), so the client settings the caller passes choose nothing.
 */
package com.alibaba.wsf.client.android.factory;

import com.alibaba.wsf.client.android.AliServiceClient;

public class AliServiceClientFactory {

    public static AliServiceClient getAliServiceClient(Object clientConfig) {
        return new AliServiceClient();
    }
}
