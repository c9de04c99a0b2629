/*
 * Packs one performance sample into a JSON upload packet under the performance tag. The head lists
 * device, version, hardware and monitor settings, and the body copies the ApmReport fields. Both
 * go with the upload settings to innerBuild. Construction records the current time, which then
 * fixes the packet id.
 */
package app.apm.cache;

import android.os.Build;
import android.text.TextUtils;

import app.monitor.data.ApmReport;
import com.zallarix.systemutil.Util;

import com.zallarix.monitor.core.collector.CpuCollector;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.collections.HashList;

import app.sysutil.MemoryUtils;

import org.json.JSONObject;

import upload.packet.JsonPacker;
import upload.packet.Packer;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

/**
 * 正常的apm上报打包.
 */
public class NormalApmReport extends JsonPacker {
    /**
     * Captured once in the constructor, so getId returns the same id however many times the packet
     * is built. For example, a start time of 5000 gives "NormalApm-5000".
     */
    private final long startTime;
    private ApmReport info;
    private static String idPrefix = "NormalApm";

    public NormalApmReport(ApmReport info) {
        this.info = info;
        startTime = System.currentTimeMillis();
    }


    @Override
    public JSONObject getContent() {

        String uuid = DeviceInfoUtil.getUuid(BuglyUploader.getContext());
        // A missing or empty uuid is replaced by "0", so the packet always carries a device id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = "0";
        }

        HashList<String, String> params = new HashList<>();
        params.put("engine_version", UploadConfig.engineVersion);
        params.put("client_version", DeviceInfoUtil.getVersionName(BuglyUploader.getContext()));
        params.put("script_version", UploadConfig.scriptVersion);
        params.put("os_version", "Android:" + Build.VERSION.RELEASE);
        params.put("login_platform", "2");
        params.put("device", Build.MODEL);
        // Integer division by 1024 drops the remainder, so a total of 8388608 is sent as "8192".
        params.put("ram", String.valueOf(MemoryUtils.getTotalMemory() / 1024));
        params.put("cpu_frequency", String.valueOf(CpuCollector.getInstance().getCpuFrequency()));
        params.put("cpu_core", String.valueOf(CpuCollector.getInstance().getCpuCoreCount()));
        params.put("jailbreak", "");
        // Root state is sent as "1" or "0", while jailbreak stays empty.
        params.put("root", Util.getIsDeviceRooted() ? "1" : "0");
        params.put("monitor_interval",String.valueOf(UploadConfig.monitorInterval));
        params.put("monitor_option",String.valueOf(UploadConfig.monitorOption));
        String headParams = genMap(params,true);

        // Reusing the list after clear keeps head keys out of the body string.
        params.clear();
        // Body values are copied exactly as the report holds them, with no conversion or defaults.
        params.put("memory_pss", info.memoryPss);
        params.put("cpu_uti",info.cpuUti);
        params.put("fps", info.fps);
        params.put("battery_power", info.batteryPower);
        params.put("network_flow",info.networkFlow);
        params.put("battery_charge", info.batteryCharge);
        params.put("battery_temp", info.batteryTemp);
        String bodyParams = genMap(params,false);

        return innerBuild(Packer.getTimeStr(),
                UploadConfig.serverName,
                UploadConfig.perfMonitorTag,
                UploadConfig.logType, uuid,
                UploadConfig.userId,
                UploadConfig.roleId,
                NetWorkStateMgr.getLocalIpAsLong(),
                headParams, bodyParams);
    }


    @Override
    public String getId() {
        return idPrefix+"-"+startTime;
    }

    @Override
    public String getTargetAddress() {
        return "";
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }
}
