// Stand-in for vivo push's message receiver, outside code that is not served here: its broadcasts come from a vivo push
// service that this device lacks, so it handles none.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
