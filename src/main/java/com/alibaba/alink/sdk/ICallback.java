package com.alibaba.alink.sdk;

import java.util.Map;

/** The caller's answer handler: success with the answer's values, or fail with a "code" and a "msg". */
public interface ICallback {
    void success(Map result);

    void fail(Map error);
}
