package upload.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report posted as JSON: the common fields, then the "key:value,..." head and body that the report builds.
 */
public abstract class JsonPacker extends Packer {

    public abstract JSONObject getContent();

    /**
     * @param ip the local address, as text or as a number
     */
    protected JSONObject innerBuild(String time, String server, String logname, String logType, String udid,
                                    int uid, int roleId, Object ip, String head, String body) {
        // put with a null value removes the key, so null fields are left out of the JSON.
        JSONObject content = new JSONObject();
        try {
            content.put("ftime", time);
            content.put("server", server);
            content.put("logname", logname);
            content.put("log_type", logType);
            content.put("udid", udid);
            content.put("uid", uid);
            content.put("role_id", roleId);
            // ip goes in as a JSON string or number, depending on what is passed.
            content.put("ip", ip);
            content.put("head", head);
            content.put("body", body);
        } catch (JSONException e) {
            // The object is still returned, holding the fields put before the failure.
            e.printStackTrace();
        }
        return content;
    }
}
