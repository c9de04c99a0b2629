/*
 * Packs one ErrorInfo into the JSON record that BuglyUploader sends to UploadConfig.errorHost.
 * genEvent wraps the info and stamps the creation time, which forms the id. getContent then
 * combines device data, the version and account fields written by BuglySDKProxy, and the sampled
 * ErrorInfo figures, turning two groups of key-value pairs into strings with genMap before
 * innerBuild assembles the record.
 */
package com.zallarix.buglysdk;

import android.os.Build;

import upload.packet.JsonPacker;
import upload.packet.Packer;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.collections.HashList;

import org.json.JSONObject;

public class ErrorBuglyPostDP extends JsonPacker {
    private static String TAG = "BuglyError";
    static final long serialVersionUID = 10001000L;
    /**
     * Milliseconds at construction; getId joins it to TAG, e.g. BuglyError-12345, so two packets
     * made in the same millisecond share an id.
     */
    private final long TIME_TAG;
    private final ErrorInfo mErrorInfo;

    private ErrorBuglyPostDP(ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
        TIME_TAG = System.currentTimeMillis();
    }

    public static ErrorBuglyPostDP genEvent(ErrorInfo errorInfo) {
        ErrorBuglyPostDP errorBuglyPostDP = new ErrorBuglyPostDP(errorInfo);

        return errorBuglyPostDP;

    }

    @Override
    public String getTargetAddress() {
        return UploadConfig.errorHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }

    @Override
    public String getId() {
        return TAG + "-" + TIME_TAG;
    }

    @Override
    public JSONObject getContent() {
        // The uuid and the other device values are read through BuglyUploader's context on each
        // call, not cached in the packet.
        String uuid = DeviceInfoUtil.getUuid(BuglyUploader.getContext());
        HashList<String, String> content = new HashList<>();
        content.put("engine_version", UploadConfig.engineVersion);
        content.put("client_version", DeviceInfoUtil.getVersionName(BuglyUploader.getContext()));
        content.put("script_version", UploadConfig.scriptVersion);
        content.put("download_channel", "");
        content.put("os_version", "Android" + ":" + Build.VERSION.RELEASE);
        content.put("login_platform", "2");
        content.put("net_op", DeviceInfoUtil.getSimOperatorName(BuglyUploader.getContext()));
        content.put("error_name", mErrorInfo.mErrorName);
        content.put("stack_content", mErrorInfo.mStack);
        content.put("device", Build.MODEL);
        content.put("jailbreak", "");
        content.put("network_env", String.valueOf(getNetworkDesc(BuglyUploader.getContext())));
        String basicInfo = genMap(content);

        // Clearing is fine only because genMap has already turned the first group into basicInfo;
        // the same list then collects the memory and disk group.
        content.clear();
        content.put("usetime", String.valueOf(mErrorInfo.runTime));
        content.put("storage", String.valueOf(mErrorInfo.freeDisk));
        content.put("usestorage", String.valueOf(mErrorInfo.usedDisk));
        content.put("usemem", String.valueOf(mErrorInfo.appUesdMemory));
        content.put("availablemem", String.valueOf(mErrorInfo.freeMemory));
        String mem = genMap(content);

        // innerBuild takes these positionally: time string, server name, error log name, log type,
        // uuid, user id, role id, local IP, then the basic-info and memory strings.
        return innerBuild(Packer.getTimeStr(),
                UploadConfig.serverName,
                UploadConfig.scriptErrMonitorTag,
                UploadConfig.logType,
                uuid,
                UploadConfig.userId,
                UploadConfig.roleId,
                NetWorkStateMgr.getLocalIpAddress(),
                basicInfo,
                mem);
    }
}
