// Stand-in for Xiaomi's MiPush client, outside code that is not served here. This device has no Xiaomi push service, so a
// registration goes nowhere and no registration id comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
