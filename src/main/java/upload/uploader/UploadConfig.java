package upload.uploader;

/**
 * Settings shared by the crash, error and APM uploads, filled by BuglySDKProxy from the JSON that Unity passes.
 * Several names don't tell what they hold; each field says it.
 */
public class UploadConfig {
    /** Channel: "server" of the init JSON. */
    public static String channelName;
    /** Product log type: "log_type". */
    public static String appId;
    /** Engine version: "engine_version". */
    public static String deviceId;
    /** Script version: "script_version". */
    public static String userAccount;
    /** Crash upload host: "bugly_crash_host". */
    public static String packageName;
    /** Script error upload host: "bugly_error_host". */
    public static String appVersion;
    /** Crash extension text of updateAccount: "crash_extension". */
    public static String sessionId;
    /** The device's uuid, kept by DeviceInfoUtil.getUuid. */
    public static String cachePath;
    /** Log names of the crash and the script error reports. */
    public static String collapseMonitorTag;
    public static String scriptErrMonitorTag;
    /** Log name of the APM's performance reports. */
    public static String perfMonitorTag;
    /** Account id: "uid" of updateAccount. */
    public static int failCount;
    /** Role id: "role_id" of updateAccount. */
    public static int retryCount;
    /** Seconds of samples in one APM performance report: "monitor_interval" of the APM's permission config. */
    public static int maxRetries = 60;
    /** "monitor_option" of the APM's permission config, sent back with each performance report. */
    public static int sendCount;
    /** Inside user: "inside" is 1. */
    public static boolean isSending;
    /** Crash capture on: "enable_crash_capture", on unless it says otherwise. */
    public static boolean isNetworkAvailable = true;
    /** The last crash upload failed; a network change then uploads the crash files again. */
    public static boolean isReporting;
    /** When the SDK was loaded, for the use time in the reports. */
    public static long startTime = System.currentTimeMillis();
}
