// Stand-in for HMS update SDK's ApkUpgradeInfo, outside code that is not served here: a version that the store offers.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    public final int versionCode;
    public final String versionName;

    public ApkUpgradeInfo(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
