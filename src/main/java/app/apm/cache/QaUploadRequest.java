/*
 * A form packet that turns the QA report JSON built by QaRecorder into a parameter list for the QA
 * host's upload_dy_info endpoint, using the report's upload time as its id.
 */
package app.apm.cache;

import com.zallarix.monitor.core.collector.MonitorController;

import app.sysutil.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import upload.packet.FormPacker;

/**
 * QA数据上报打包.
 */
public class QaUploadRequest extends FormPacker {
    
    private JSONObject data;

    /**
     * The content object is kept by reference, and build and getId read it later.
     */
    public QaUploadRequest(JSONObject content) {
        data = content;
        mMethod = 1;
        String uploadFilePath = StorageUtil.getStoragePath("apm") + "/QAScreenCapture/" +
                data.optInt("uploadtime") + ".jpg";
    }




    @Override
    public String build() {
        // Each field is read back with opt getters, so a missing key becomes an empty string or 0.
        // The content array must be present, and QaRecorder.upload always puts it.
        return buildParams("engine_version", data.optString("engine_version"),
                "package_version", data.optString("package_version"),
                "script_version", data.optString("script_version"),
                "token_id", zipName,
                "deviceinfo", data.optString("deviceinfo"),
                "uploadtime", data.optInt("uploadtime"),
                "sumtime", data.optInt("sumtime"),
                "appname", data.optString("appname"),
                "appversion", data.optString("appversion"),
                "device_identifier", data.optString("device_identifier"),
                "scene", data.optString("scene"),
                "group_key", data.optString("group_key"),
                "test_tag", data.optString("test_tag"),
                "is_competing", data.optInt("is_competing"),
                "bhas_pic", data.optInt("bhas_pic"),
                "content", data.optJSONArray("content").toString()
        );
    }

    @Override
    public String getId() {
        try {
            // The upload time in seconds doubles as the request id. A JSONException leads to null.
            return data.getString("uploadtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTargetAddress() {
        // The host comes from the monitor controller and the path from getTargetAddressSuffix.
        return MonitorController.buglyQaHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "upload_dy_info";
    }
}
