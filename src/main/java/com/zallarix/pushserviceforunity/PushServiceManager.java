/*
 * Entry point called from Unity. It stores a Java event handler, enables the chosen vendor push
 * channels on a config builder, and registers UnityPushEventHandler as the SDK's event class.
 * UnityPushEventHandler reads the static EventHandler on every event, so a null handler means
 * events reach Unity only. Init needs UnityPlayer.currentActivity to be set, because the builder
 * is created from it.
 */
package com.zallarix.pushserviceforunity;

import android.app.Activity;
import android.util.Log;

import com.zallarix.pushservice.sdk.PushEventDispatcher;
import com.zallarix.pushservice.sdk.handler.PushConfig;
import com.zallarix.pushservice.sdk.handler.PushRegistry;
import com.unity3d.player.UnityPlayer;

public class PushServiceManager
{

    public static IEventHandler EventHandler;

    public static void Init(IEventHandler handler, boolean bEnabelQQ, boolean bEnabelVivo, boolean bEnabelHuawei, String xiaomiAppId, String xiaomiAppKey, String meizuAppId, String meizuAppKey, String oppoAppKey, String oppoAppSecret, boolean bService, boolean bMsgapi, boolean bEnabelHms)
    {
        EventHandler = handler;
        PushConfig.PushConfigBuilder builder = new PushConfig.PushConfigBuilder(getUnityActivity());
        // bEnabelQQ turns on FCM through addFcm.
        if (bEnabelQQ)
        {
            builder.addFcm();
        }
        if (bEnabelHms)
        {
            Log.i("UnityPush", "bEnabelHms");
            builder.addHms();
        }

        if (bEnabelHuawei)
        {
            // With HMS enabled, addHuawei gets false. With HMS disabled, it gets true and the
            // Huawei choice is logged.
            if (!bEnabelHms)
            {
                Log.i("UnityPush", "bEnabelHuawei");
            }
            builder.addHuawei(!bEnabelHms);
        }

        // Each credentialed vendor is added only when both values are non-empty; a single missing
        // value silently skips that vendor.
        if (!IsNullOrEmpty(xiaomiAppId) && !IsNullOrEmpty(xiaomiAppKey))
        {
            Log.i("UnityPush", "bEnabelXiaoMi");
            builder.addXiaomi(xiaomiAppId, xiaomiAppKey);
        }
        if (!IsNullOrEmpty(meizuAppId) && !IsNullOrEmpty(meizuAppKey))
        {
            Log.i("UnityPush", "bEnabelMeizu");
            builder.addMeizu(meizuAppId, meizuAppKey);
        }
        if (!IsNullOrEmpty(oppoAppKey) && !IsNullOrEmpty(oppoAppSecret))
        {
            Log.i("UnityPush", "bEnabelOPPO");
            builder.addOppo(oppoAppKey, oppoAppSecret);
        }
        if (bEnabelVivo)
        {
            Log.i("UnityPush", "bEnabelVivo");
            builder.addVivo();
        }

        builder.setServiceEnabled(bService);
        // bMsgapi drives the mix-mode setting.
        builder.setMixMode(bMsgapi);

        // Passes the handler class, not an instance, together with the built configuration.
        PushRegistry.initialize(UnityPushEventHandler.class, builder.build());
    }

    /**
     * Only null and zero length count as empty, so whitespace-only strings pass.
     */
    public static boolean IsNullOrEmpty(String str)
    {
        if (str == null)
            return true;
        return str.isEmpty();
    }

    public static Activity getUnityActivity()
    {
        // Null until Unity's activity exists.
        return UnityPlayer.currentActivity;
    }

    public static String GetVersion(){
        return PushEventDispatcher.getSdkVersion();
    }

}
