/*
 * Static, process-wide settings for the push client: HTTP server URLs and API paths for the live
 * and test servers, MQTT connection values, and a growing retry delay. getMqttServerUrl picks the
 * MQTT endpoint from an override or the test/live switch. nextRetryDelay and resetRetryDelay share
 * the private retryDelay counter, so every caller in the process sees the same backoff sequence.
 */
package com.zallarix.pushservice.sdk.global;

import android.text.TextUtils;

public class PushConfig {
    /**
     * MQTT Client Settings
     */
    public static String pushServerUrl = "https://push.service.example:48089";
    public static String apsServerUrl = "https://aps.service.example:48082";
    public static String aps4ServerUrl = "https://aps4.service.example:48082";

    public static String registerPath = "/api/register";
    public static String joinGroupPath = "/api/joinGroup";
    public static String quitGroupPath = "/api/quitGroup";

    public static String dnsPath = "/dns?id=";

    public static boolean useSandbox;

    public static String testPushServerUrl = "https://push.service.example:38082";
    public static String testApsServerUrl = "https://aps.service.example:38084";
    public static String testAps4ServerUrl = "https://aps4.service.example:38084";

    public static String testMqttUrl = "tcp://aps.service.example:2883";
    public static String mqttUrl = "tcp://push.service.example:2883";

    /**
     * When this is non-empty it replaces both built-in MQTT URLs.
     */
    public static String mqttUrlOverride;

    public static int connectTimeout = 30;
    public static int subscribeTimeout = 30;
    public static int dnsTimeout = 30;
    public static int keepAliveInterval = 240;
    public static boolean cleanSession;
    public static int disconnectTimeout = 1;
    /**
     * Holds the next delay to hand out, not the last one returned; it is changed only by
     * nextRetryDelay and resetRetryDelay.
     */
    private static int retryDelay = 15;
    public static boolean useTestServer = false;

    /**
     * A null or empty override falls through to useTestServer, which chooses between testMqttUrl
     * and mqttUrl.
     */
    public static String getMqttServerUrl() {
        if (!TextUtils.isEmpty(mqttUrlOverride)) {
            return mqttUrlOverride;
        }
        return useTestServer ? testMqttUrl : mqttUrl;
    }

    /**
     * Returns the current value and doubles it for next time, capped at 960: from 15 the calls
     * give 15, 30, 60, 120, 240, 480, 960, then 960 on every call after that.
     */
    public static int nextRetryDelay() {
        if (retryDelay > 60 * 16) {
            retryDelay = 60 * 16;
            return retryDelay;
        } else {
            retryDelay *= 2;
            return retryDelay / 2;
        }
    }

    public static void resetRetryDelay() {
        retryDelay = 15;
    }

    /**
     * Changes only the APS URLs. It also puts the three API paths back to their defaults, undoing
     * any earlier change to them.
     */
    public static void setServerUrls(String url, String testUrl) {
        apsServerUrl = url;
        testApsServerUrl = testUrl;

        // The paths stay relative: callers put them after the server URL.
        registerPath = "/api/register";
        joinGroupPath = "/api/joinGroup";
        quitGroupPath = "/api/quitGroup";
    }

}
