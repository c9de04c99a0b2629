/*
 * Entry point that applies a PushConfig. It starts logging, optionally disables other channels'
 * broadcast receivers, and saves the settings to multi-process shared storage; only then does it
 * run the handler chain from its first handler. saveConfig also tells the push service about a
 * debug mode change by starting it with a config intent. updateComponentStates picks the channel
 * that keeps its receivers using the same isSupported checks the handlers use.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.channel.MeizuPushReceiver;
import com.zallarix.pushservice.sdk.channel.VivoPushReceiver;
import com.zallarix.pushservice.sdk.channel.XiaomiPushReceiver;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;
import com.huawei.hms.support.api.push.PushMsgReceiver;
import com.huawei.hms.support.api.push.PushReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import java.util.ArrayList;
import java.util.List;

public class PushRegistry {
    public static void initialize(Class<? extends PushEventHandler> eventHandler, PushConfig config) {
        PushLog.init(config.getContext());
        if (config.shouldDisableReceivers()) {
            updateComponentStates(config.getContext());
        }
        // saveConfig sets global.PushConfig.useTestServer and PushLog.logcatEnabled, which handlers
        // such as OppoPushHandler read, so it must run before the chain.
        saveConfig(config.getContext(), eventHandler, config);
        // restart sets the index to 0, so each initialize call walks the chain from its first
        // handler.
        config.getChain().restart(config);
    }

    private static void saveConfig(Context ctx, Class<? extends PushEventHandler> eventHandler,
                                   PushConfig config) {
        // MODE_MULTI_PROCESS makes these values readable from the app's other processes.
        SharedPreferences sharedPreferences =
                ctx.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored by name, since a Class cannot be put into preferences.
        editor.putString("KEY_EVENT_HANDLER_CLASS_NAME", eventHandler.getName());
        editor.putBoolean("KEY_EVENT_HANDLER_MIX", config.isMixMode());
        // use force sync
        editor.putBoolean("force_sync", true);
        // disable mqtt log
        editor.putBoolean("KEY_EVENT_MQTT_LOG", false);

        // save dubug mode
        boolean isDebugMode = sharedPreferences.getBoolean("KEY_FLAG_OUT_TEST", false);
        // The old value was read just above, before this overwrite, so the change check below can
        // compare the two.
        editor.putBoolean("KEY_FLAG_OUT_TEST", config.isDebugMode());
        // commit writes synchronously, so the values are saved before the service intent below is
        // sent.
        editor.commit();

        com.zallarix.pushservice.sdk.global.PushConfig.useTestServer = config.isDebugMode();
        // enable logcat when in debug mode
        if (com.zallarix.pushservice.sdk.global.PushConfig.useTestServer) {
            PushLog.logcatEnabled = true;
        }

        // Example: a stored false and a new true send an intent carrying true. With no stored
        // value the old value defaults to false, so a first run in non-debug mode sends nothing.
        if (isDebugMode != config.isDebugMode()) {
            Intent intent = new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("SERVICE_CONFIG_DEBUG_MODE", config.isDebugMode());
            BroadcastUtil.startPushService(ctx, intent);
        }
    }

    /***
     * disable the push receivers, keeping those of the first supported channel
     */
    private static void updateComponentStates(Context ctx) {
        // Every channel receiver starts on the disable list; the chosen channel's receivers are
        // then removed from it.
        List<Class<?>> components = new ArrayList<>();

        components.add(VivoPushReceiver.class);
        components.add(XiaomiPushReceiver.class);
        // Xiaomi
        components.add(NetworkStatusReceiver.class);
        components.add(PingReceiver.class);
        // HMS
        components.add(PushMsgReceiver.class);
        components.add(PushReceiver.class);
        // Meizu
        components.add(MeizuPushReceiver.class);

        // The "0" credentials only get past the empty-string checks, so isSupported reflects the
        // device alone.
        MeizuPushHandler meizuHandler = new MeizuPushHandler("0", "0", ctx);
        HmsPushHandler hmsHandler = new HmsPushHandler(ctx);
        XiaomiPushHandler xiaomiHandler = new XiaomiPushHandler("0", "0");
        VivoPushHandler vivoPushHandler = new VivoPushHandler(ctx);

        // The else-if order of Meizu, HMS, Xiaomi, then Vivo means at most one channel keeps its
        // receivers; a device passing both the Meizu and HMS checks keeps only Meizu's.
        if (meizuHandler.isSupported()) {
            components.remove(MeizuPushReceiver.class);
        } else if (hmsHandler.isSupported()) {
            components.remove(PushReceiver.class);
            components.remove(PushMsgReceiver.class);
        } else if (xiaomiHandler.isSupported()) {
            components.remove(PingReceiver.class);
            components.remove(NetworkStatusReceiver.class);
            components.remove(XiaomiPushReceiver.class);
        } else if (vivoPushHandler.isSupported()) {
            components.remove(VivoPushReceiver.class);
        }

        // constuct component name
        List<ComponentName> componentNames = new ArrayList<>();
        for (Class<?> item: components) {
            componentNames.add(new ComponentName(ctx, item));
        }

        // update components
        for (ComponentName componentName: componentNames) {
            // DONT_KILL_APP keeps the app running while the components change; nothing here
            // re-enables them later.
            ctx.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            PushLog.debug("disabled boardcast\uff1a" + componentName.getClassName());
        }
    }
}
