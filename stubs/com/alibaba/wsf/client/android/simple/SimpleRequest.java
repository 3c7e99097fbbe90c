/* Stand-in for Alibaba's wsf client SDK's plain request: a service, one of its methods, and the data sent to it. */
package com.alibaba.wsf.client.android.simple;

public class SimpleRequest {
    private final String serviceName;
    private final String methodName;
    private final String data;

    public SimpleRequest(String serviceName, String methodName, String data) {
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.data = data;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getData() {
        return data;
    }
}
