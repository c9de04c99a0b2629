/*
 * Callback object for OPPO push results; its constructor ignores the given Context and stores
 * nothing.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * 接受oppo的信息推送响应结果回调
 */

public class HeytapCallbackReceiver implements ICallBackResultService {
    public HeytapCallbackReceiver(Context context) {
        //未使用

    }
}
