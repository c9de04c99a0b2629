// Stand-in for Xiaomi's MiPush message receiver, outside code that is not served here: its broadcasts come from a Xiaomi
// push service that this device lacks, so it handles none.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
