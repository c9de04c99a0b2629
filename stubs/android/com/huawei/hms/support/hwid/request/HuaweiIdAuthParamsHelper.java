// Stand-in for HMS Account Kit's HuaweiIdAuthParamsHelper, outside code that is not served here: it builds a sign-in
// request from a default one.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public HuaweiIdAuthParams createParams() {
        return params;
    }
}
