package com.zallarix.pushservice.sdk.channel;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送，响应类
 */

public class XiaomiPushReceiver extends PushMessageReceiver {

}
