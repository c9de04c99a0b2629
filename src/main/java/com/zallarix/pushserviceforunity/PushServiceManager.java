package com.zallarix.pushserviceforunity;

import android.app.Activity;
import android.util.Log;

import com.zallarix.pushservice.sdk.PushEventDispatcher;
import com.zallarix.pushservice.sdk.config.PushConfig;
import com.zallarix.pushservice.sdk.config.PushRegistry;
import com.unity3d.player.UnityPlayer;

public class PushServiceManager
{

    /**
     * A static handler; later Init calls replace it, and null only disables these callbacks.
     */
    public static IEventHandler EventHandler;

    /**
     * Must run while UnityPlayer.currentActivity is set, because the builder is given that
     * activity.
     */
    public static void Init(IEventHandler handler, boolean bEnabelQQ, boolean bEnabelVivo, boolean bEnabelHuawei, String xiaomiAppId, String xiaomiAppKey, String meizuAppId, String meizuAppKey, String oppoAppKey, String oppoAppSecret, boolean bService, boolean bMsgapi, boolean bEnabelHms)
    {
        EventHandler = handler;
        PushConfig.PushConfigBuilder builder = new PushConfig.PushConfigBuilder(getUnityActivity());
        if (bEnabelQQ)
        {
            builder.enableQQ();
        }
        if (bEnabelHms)
        {
            Log.i("UnityPush", "bEnabelHms");
            builder.enableHms();
        }

        // When HMS is also enabled, Huawei is enabled with false so that HMS takes precedence.
        if (bEnabelHuawei)
        {
            if (!bEnabelHms)
            {
                Log.i("UnityPush", "bEnabelHuawei");
            }
            builder.enableHuawei(!bEnabelHms);
        }

        // Each vendor with credentials is enabled only when both values are non-empty; a
        // half-filled pair is ignored silently.
        if (!IsNullOrEmpty(xiaomiAppId) && !IsNullOrEmpty(xiaomiAppKey))
        {
            Log.i("UnityPush", "bEnabelXiaoMi");
            builder.enableXiaomi(xiaomiAppId, xiaomiAppKey);
        }
        if (!IsNullOrEmpty(meizuAppId) && !IsNullOrEmpty(meizuAppKey))
        {
            Log.i("UnityPush", "bEnabelMeizu");
            builder.enableMeizu(meizuAppId, meizuAppKey);
        }
        if (!IsNullOrEmpty(oppoAppKey) && !IsNullOrEmpty(oppoAppSecret))
        {
            Log.i("UnityPush", "bEnabelOPPO");
            builder.enableOppo(oppoAppKey, oppoAppSecret);
        }
        if (bEnabelVivo)
        {
            Log.i("UnityPush", "bEnabelVivo");
            builder.enableVivo();
        }

        builder.setServiceEnabled(bService);
        builder.setMsgApiEnabled(bMsgapi);

        // UnityPushEventHandler is passed as a class, so the registry creates it itself; its
        // callbacks then reach the static EventHandler.
        PushRegistry.register(UnityPushEventHandler.class, builder.build());
    }

    public static boolean IsNullOrEmpty(String str)
    {
        if (str == null)
            return true;
        return str.isEmpty();
    }

    public static Activity getUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public static String GetVersion(){
        return PushEventDispatcher.getSdkVersion();
    }

}
