/*
 * Java-side callbacks matching the Unity messages: bind success, common-message click and receipt,
 * and custom messages. The boolean info parameter receives the message's silent flag.
 */
package com.zallarix.pushserviceforunity;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public interface IEventHandler
{

    void OnBindSuccessEvent(String deviceId);

    void OnClickCommonMessageEvent(String title, String text, long date, boolean info);

    void OnReceiveCommonMessageEvent(String title, String text, long date, boolean info);

    void OnReceiveCustomMessageEvent(PushMessage message);
}
