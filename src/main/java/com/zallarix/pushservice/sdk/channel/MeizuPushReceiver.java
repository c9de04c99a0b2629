package com.zallarix.pushservice.sdk.channel;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

/**
 * 魅族推送消息相应对象，返回相应结果
 */

public class MeizuPushReceiver extends MzPushMessageReceiver {

}
