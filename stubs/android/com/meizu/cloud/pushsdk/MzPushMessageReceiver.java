// Stand-in for Meizu's push message receiver, outside code that is not served here: its broadcasts come from a Meizu push
// service that this device lacks, so it handles none.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
