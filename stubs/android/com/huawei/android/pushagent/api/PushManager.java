// Stand-in for the legacy Huawei push agent, outside code that is not served here. The agent lives in EMUI, which this
// device doesn't run: a token request reaches no one, and no token comes back.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
