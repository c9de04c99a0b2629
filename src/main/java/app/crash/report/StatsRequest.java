/*
 * Turns one CrashInfo into a query-string upload request. The crash file path is passed to the
 * QueryPacker base constructor. build() joins, in a fixed order, fields from the crash statistics,
 * the device and the current UploadConfig. The request targets UploadConfig.crashHost with an
 * empty suffix.
 */
package app.crash.report;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.crashsdk.DyLog;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.collections.HashList;
import upload.packet.Packer;
import upload.packet.QueryPacker;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

/**
 * 崩溃信息上报请求
 */
public class StatsRequest extends QueryPacker {
    static final long serialVersionUID = 10002000L;
    private CrashInfo crashInfo;

    private StatsRequest(CrashInfo _crashInfo) {
        // _crashInfo must be non-null, because its filePath is read before the field is assigned.
        super(_crashInfo.filePath);
        crashInfo = _crashInfo;
    }

    public static StatsRequest create(CrashInfo crashInfo) {
        return new StatsRequest(crashInfo);
    }

    @Override
    public String build() {
        String uuid = DeviceInfoUtil.getUuid(BuglyUploader.getContext());

        // stats_col starts with the encoded map holding only "inside", set to "1" when
        // UploadConfig.isInside is true and "0" otherwise. The crash's own extension string is
        // appended after a comma when it is non-empty.
        HashList<String, String> extension = new HashList<>();
        extension.put("inside", UploadConfig.isInside ? "1" : "0");

        String statsCol = genMap(extension);
        if (!TextUtils.isEmpty(crashInfo.crashExtension)) {
            statsCol = statsCol + "," + shapeMapData(crashInfo.crashExtension);
        }

        // Zero ids from the crash file fall back to the configured ones; e.g. a line with user_id
        // 0 reports UploadConfig.userId instead. The other values are read when build runs, not
        // when the crash happened.
        String result = buildQuery(
                "ftime", Packer.getTimeStr(), "server", UploadConfig.serverName,
                "logname", UploadConfig.collapseMonitorTag, "log_type", UploadConfig.logType,
                "udid", uuid,
                "uid", (crashInfo.userId == 0 ? UploadConfig.userId : crashInfo.userId),
                "role_id", (crashInfo.roleId == 0 ? UploadConfig.roleId : crashInfo.roleId),
                "ip", NetWorkStateMgr.getLocalIpAddress(),
                "engine_version", UploadConfig.engineVersion,
                "client_version", DeviceInfoUtil.getVersionName(BuglyUploader.getContext()),
                "script_version", UploadConfig.scriptVersion,
                "download_channel", "",
                "os_version", "Android:" + Build.VERSION.RELEASE,
                "login_platform", 2, "device", Build.MODEL,
                "graphics", "",
                "jailbreak", "",
                "storage", crashInfo.freeDisk, "usestorage", crashInfo.usedDisk,
                "usemem", crashInfo.appUsedMemory, "availablemem", crashInfo.freeMemory,
                "net_op", DeviceInfoUtil.getSimOperatorName(BuglyUploader.getContext()),
                "network_env", getNetworkDesc(BuglyUploader.getContext()), "usetime", crashInfo.runTime,
                "col_type", crashInfo.crashType,
                "stats_col", statsCol);
        return result;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }

    @Override
    public String getTargetAddress() {
        // Crash reports go to the configured crash host, with nothing appended by
        // getTargetAddressSuffix.
        return UploadConfig.crashHost;
    }
}
