package com.zallarix.pushservice.sdk.channel;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 *接Vivo推送的结果回调
 */

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

}
