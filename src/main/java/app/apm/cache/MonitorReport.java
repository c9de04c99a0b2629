/*
 * Packs one sampled monitor record into a JSON upload packet. getContent gathers device and
 * version fields into a head parameter list and the record's PSS memory into a body list, then
 * passes both with the upload settings to the inherited innerBuild. The record given to create is
 * kept in info and also supplies the packet id.
 */
package app.apm.cache;

import android.os.Build;

import app.monitor.data.BuglyApmRecord;

import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.collections.HashList;

import org.json.JSONObject;

import upload.packet.JsonPacker;
import upload.packet.Packer;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

/**
 *
 * Monitor抽样数据上报打包.
 */
public class MonitorReport extends JsonPacker {
    static final long serialVersionUID = 10000001l;
    public BuglyApmRecord info;

    /**
     * Private, so instances come only from create. info is not checked for null, and both
     * getContent and getId dereference it.
     */
    private MonitorReport(BuglyApmRecord info) {
        this.info = info;
    }

    /**
     * 构建
     *
     * @param folder 采集记录
     * @return Monitor数据上报打包对象
     */
    public static MonitorReport create(BuglyApmRecord folder) {
        return new MonitorReport(folder);
    }

    @Override
    public JSONObject getContent() {

        String uuid = DeviceInfoUtil.getUuid(BuglyUploader.getContext());

        // One list serves both head and body. It is cleared after the head is turned into a
        // string, so the body string holds only body keys.
        HashList<String, String> params = new HashList<>();
        params.put("engine_version", UploadConfig.engineVersion);
        params.put("client_version", DeviceInfoUtil.getVersionName(BuglyUploader.getContext()));
        params.put("script_version", UploadConfig.scriptVersion);
        params.put("os_version", "Android:" + Build.VERSION.RELEASE);
        params.put("login_platform", "2");
        params.put("device", Build.MODEL);
        // Hardware fields are sent as empty strings here, but the keys stay present in the head.
        params.put("ram", "");
        params.put("cpu_frequency", "");
        params.put("jailbreak", "");
        params.put("root", "");
        String headParams = genMap(params);

        params.clear();
        params.put("memory_pss", String.valueOf(info.memoryPss));
        // Only memory_pss carries data, and every other body key is sent empty.
        params.put("cpu_uti", "");
        params.put("fps", "");
        params.put("battery_power", "");
        params.put("network_flow", "");
        params.put("battery_charge", "");
        params.put("battery_temp", "");
        String bodyParams = genMap(params);

        return innerBuild(Packer.getTimeStr(),
                UploadConfig.serverName,
                UploadConfig.collapseMonitorTag,
                UploadConfig.logType, uuid, UploadConfig.userId, UploadConfig.roleId,
                NetWorkStateMgr.getLocalIpAsLong(),
                headParams, bodyParams);
    }


    @Override
    public String getId() {
        // The packet id comes from the record, so two packets built from the same record share an
        // id.
        return info.getRecordId();
    }

    @Override
    public String getTargetAddress() {
        return null;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }
}
