// Stand-in for HMS Account Kit's HuaweiIdAuthParams, outside code that is not served here: the sign-in request.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    /** The request of a game's sign-in. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();

    private HuaweiIdAuthParams() {
    }
}
