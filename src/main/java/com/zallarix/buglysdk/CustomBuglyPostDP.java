/*
 * JsonPacker subclass that supplies nothing to send: target address, id and content are all null
 * and the address suffix is empty.
 */
package com.zallarix.buglysdk;

import upload.packet.JsonPacker;

import org.json.JSONObject;

public class CustomBuglyPostDP extends JsonPacker {
    @Override
    public String getTargetAddress() {
        return null;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public JSONObject getContent() {
        return null;
    }

}
