// Stand-in for Meizu's push SDK, outside code that is not served here. This device has no Meizu push service, so a
// registration goes nowhere and no push id comes back.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
