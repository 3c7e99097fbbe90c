/* Stand-in for the XG (Tencent) push SDK's a registration, handed on by XGPushBaseReceiver. The app reads none of its values. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    XGPushRegisterResult() {
    }
}
