// Stand-in for AppGallery Connect's services config, outside code that is not served here: reads a value by its path
// ("client/app_id") from the app's assets/agconnect-services.json, null when the file or the value is missing.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
    private JSONObject json;

    public static AGConnectServicesConfig fromContext(Context context) {
        AGConnectServicesConfig config = new AGConnectServicesConfig();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            config.json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            config.json = new JSONObject();
        }
        return config;
    }

    public String getString(String path) {
        JSONObject node = json;
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1 && node != null; i++) {
            node = node.optJSONObject(names[i]);
        }
        return node == null ? null : node.optString(names[names.length - 1], null);
    }
}
