// Stand-in for HMS Core's push token source, outside code that is not served here. HMS Core (com.huawei.hwid) issues
// the token; there is none here, so getToken answers the token that a test gives to `token`, else fails.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    /** The token HMS Core would issue; null: HMS Core is not reachable. */
    public static String token;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (token == null) {
            throw new ApiException("HMS Core is not reachable");
        }
        return token;
    }
}
