package upload.uploader;

/**
 * Settings shared by the crash, error and APM uploads, filled by BuglySDKProxy from the JSON that Unity passes.
 */
public class UploadConfig {
    /** Server: "server" of the init JSON. */
    public static String serverName;
    /** Product log type: "log_type". */
    public static String logType;
    /** Engine version: "engine_version". */
    public static String engineVersion;
    /** Script version: "script_version". */
    public static String scriptVersion;
    /** Crash upload host: "bugly_crash_host". */
    public static String crashHost;
    /** Script error upload host: "bugly_error_host". */
    public static String errorHost;
    /** Crash extension text of updateAccount: "crash_extension". */
    public static String crashExtension;
    /** The device's uuid, kept by DeviceInfoUtil.getUuid. */
    public static String uuid;
    /** Log names of the crash and the script error reports. */
    public static String collapseMonitorTag;
    /**
     * Log name of the script error reports; collapseMonitorTag above is the crash reports'. Every
     * field here is static and shared by all uploads, so a value stays in force for every later
     * report until it is set again, and tests that change one reset it in their own set-up or
     * tear-down.
     */
    public static String scriptErrMonitorTag;
    /** Log name of the APM's performance reports. */
    public static String perfMonitorTag;
    /** Account id: "uid" of updateAccount. */
    public static int userId;
    /** Role id: "role_id" of updateAccount. */
    public static int roleId;
    /** Seconds of samples in one APM performance report: "monitor_interval" of the APM's permission config. */
    public static int monitorInterval = 60;
    /** "monitor_option" of the APM's permission config, sent back with each performance report. */
    public static int monitorOption;
    /** Inside user: "inside" is 1. */
    public static boolean isInside;
    /** Crash capture on: "enable_crash_capture", on unless it says otherwise. */
    public static boolean crashCaptureEnabled = true;
    /** The last crash upload failed; a network change then uploads the crash files again. */
    public static boolean isUploadFailed;
    /** When the SDK was loaded, for the use time in the reports. */
    public static long startTime = System.currentTimeMillis();
}
