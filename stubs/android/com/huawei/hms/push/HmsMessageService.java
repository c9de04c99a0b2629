// Stand-in for HMS push's message service, outside code that is not served here: HMS Core starts it to hand over a new
// token; the base does nothing with it.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
