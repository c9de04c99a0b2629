/*
 * Forwards push SDK events to Unity and to the optional Java handler held by PushServiceManager.
 * Each event is first sent with UnitySendMessage to a Unity object named PushService. It is then
 * passed to the matching IEventHandler method if PushServiceManager.EventHandler is set. Common
 * messages reach Unity as one string joined by PackMessage, and custom messages as their payload
 * text. The Unity method names are fixed strings that the Unity side must match exactly.
 */
package com.zallarix.pushserviceforunity;

import android.content.Context;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.NotificationParams;
import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

public class UnityPushEventHandler extends PushEventHandler
{

    @Override
    public void onBindSuccessEvent(BoundApplicationInfo boundApplicationInfo, Context context)
    {
        // A null boundApplicationInfo would throw here before the Java handler is called.
        UnityPlayer.UnitySendMessage("PushService", "OnBindSuccessEvent", boundApplicationInfo.deviceId);
        if (PushServiceManager.EventHandler != null)
        {
            PushServiceManager.EventHandler.OnBindSuccessEvent(boundApplicationInfo.deviceId);
        }
    }

    @Override
    public void onClickCommonMessageEvent(Bundle bundle, PushMessage pushMessage, Context context)
    {
        // The base click handling runs before Unity or the Java handler is told.
        super.onClickCommonMessageEvent(bundle, pushMessage, context);
        CommonContentMessage commonContentMessage = pushMessage.commonContentMessage;
        // Assumes a common message: a null commonContentMessage throws NullPointerException. The
        // Unity method name here has no "Event" suffix, unlike the other three.
        UnityPlayer.UnitySendMessage("PushService", "OnClickCommonMessage", PackMessage(commonContentMessage.notificationTitle, commonContentMessage.notificationText, pushMessage.date, commonContentMessage.silent));
        if (PushServiceManager.EventHandler != null)
        {
            PushServiceManager.EventHandler.OnClickCommonMessageEvent(pushMessage.commonContentMessage.notificationTitle, pushMessage.commonContentMessage.notificationText, pushMessage.date, pushMessage.commonContentMessage.silent);
        }

    }

    @Override
    public NotificationParams onReceiveCommonMessageEvent(PushMessage pushMessage, Context context)
    {
        // Default parameters are returned; title and text are only reported, not altered here.
        NotificationParams postParams = new NotificationParams();
        CommonContentMessage commonContentMessage = pushMessage.commonContentMessage;
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCommonMessageEvent", PackMessage(commonContentMessage.notificationTitle, commonContentMessage.notificationText, pushMessage.date, commonContentMessage.silent));

        if (PushServiceManager.EventHandler != null)
        {
            PushServiceManager.EventHandler.OnReceiveCommonMessageEvent(pushMessage.commonContentMessage.notificationTitle, pushMessage.commonContentMessage.notificationText, pushMessage.date, pushMessage.commonContentMessage.silent);
        }

        return postParams;
    }

    @Override
    public void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context)
    {
        // A custom message has no commonContentMessage: Unity gets its payload as UTF-8 text; the
        // Java handler receives the whole message.
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCustomMessageEvent", new String(pushMessage.payload, StandardCharsets.UTF_8));
        if (PushServiceManager.EventHandler != null)
        {
            PushServiceManager.EventHandler.OnReceiveCustomMessageEvent(pushMessage);
        }


    }

    /**
     * Joins the fields with "_+_": ("Hi", "Sale", 42, false) gives "Hi_+_Sale_+_42_+_false". Null
     * fields print as "null", and a title or text containing "_+_" makes the string split wrongly.
     * data receives the message date.
     */
    public String PackMessage(String title, String text, long data, boolean silent)
    {
        String result = title + "_+_" + text + "_+_" + String.valueOf(data) + "_+_" + String.valueOf(silent);
        return result;
    }
}
