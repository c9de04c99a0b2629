/*
 * Collects push settings through PushConfigBuilder and turns the chosen channels into a PushChain.
 * Each add method wraps one channel handler, built with the builder's context where the handler
 * needs one, and appends it in call order. build then appends the SDK's own service handler unless
 * that is turned off, and fixes the list into the chain. PushRegistry reads the flags and starts
 * the chain.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class PushConfig {
    private Context context = null;
    private PushChain chain = null;
    private String pushToken;

    /**
     * Saved to shared storage by PushRegistry.
     */
    private boolean mixMode = false;
    /**
     * Becomes the global useTestServer flag, and turns on logcat when true.
     */
    private boolean debugMode = false;
    /**
     * When true, PushRegistry disables the receivers of every channel except the first supported
     * one.
     */
    private boolean disableReceivers = false;

    PushChain getChain() {
        return chain;
    }

    Context getContext() {
        return this.context;
    }

    boolean isMixMode() {
        return this.mixMode;
    }

    boolean isDebugMode() {
        return debugMode;
    }

    public boolean shouldDisableReceivers() {
        return this.disableReceivers;
    }

    public static class PushConfigBuilder {
        private PushConfig pushContext = null;
        private boolean customAdded = false;
        private List<PushHandler> handlers = new ArrayList<>();
        private boolean autoAddCustom = true;

        /**
         * The context is set before any add call, since most handlers capture it at construction.
         */
        public PushConfigBuilder(Context context) {
            this.pushContext = new PushConfig();
            pushContext.context = context;
        }

        public PushConfigBuilder setMixMode(boolean mixMode) {
            pushContext.mixMode = mixMode;
            return this;
        }

        public PushConfigBuilder setDebugMode(boolean debugMode) {
            pushContext.debugMode = debugMode;
            return this;
        }

        /** Whether build appends the SDK's own push service as the last handler. */
        public PushConfigBuilder setServiceEnabled(boolean serviceEnabled) {
            autoAddCustom = serviceEnabled;
            return this;
        }

        /**
         * The order of calls is the order of the chain: addHuawei, then addFcm, then build gives
         * [huawei, fcm, custom].
         */
        private PushConfigBuilder addHandler(PushHandler handler) {
            customAdded = customAdded || handler instanceof CustomPushHandler;
            handlers.add(handler);
            return this;
        }

        public PushConfigBuilder addHuawei(boolean notifyMode) {
            return this.addHandler(new HuaweiPushHandler(pushContext.getContext(), notifyMode));
        }

        public PushConfigBuilder addFcm() {
            // FCM needs the config's context to be an Activity when it dispatches.
            return this.addHandler(new FcmPushHandler());
        }

        public PushConfigBuilder addMeizu(String appId, String appKey) {
            return this.addHandler(new MeizuPushHandler(appId, appKey, pushContext.getContext()));
        }

        public PushConfigBuilder addHms() {
            return this.addHandler(new HmsPushHandler(pushContext.getContext()));
        }

        public PushConfigBuilder addVivo() {
            return this.addHandler(new VivoPushHandler(pushContext.getContext()));
        }

        public PushConfigBuilder addXiaomi(String appId, String appKey) {
            return this.addHandler(new XiaomiPushHandler(appId, appKey));
        }

        public PushConfigBuilder addOppo(String appKey, String appSecret) {
            return this.addHandler(new OppoPushHandler(pushContext.getContext(), appKey, appSecret));
        }

        public PushConfig build() {
            PushLog.saveSinkName(pushContext.getContext(), pushContext.pushToken);

            // With the service enabled (the default), the custom handler goes last, so it runs
            // only when no earlier channel is supported.
            if (!customAdded && autoAddCustom) {
                handlers.add(new CustomPushHandler());
            }

            pushContext.chain = new PushChain(handlers);
            return pushContext;
        }
    }
}
