// Stand-in for HMS JOS's AppUpdateClient, the app store's update service, which is not rebuilt here. The store offers
// the version in `offered` (none unless a test or an example sets it); the check compares it with the installed
// version and answers through the callback at once, and the update dialog is a plain dialog that offers it.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** The version that the store offers; null (the default): none. */
    public static ApkUpgradeInfo offered;

    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onUpdateStoreError(-1);
            return;
        }
        Intent result = new Intent();
        if (offered != null && offered.versionCode > installed) {
            result.putExtra("status", 1);
            result.putExtra("updatesdk_update_info", offered);
        } else {
            result.putExtra("status", 0);
            result.putExtra("failreason", "no newer version");
        }
        callBack.onUpdateInfo(result);
    }

    /** A forced update can't be put off: the dialog then has no "Later" button and can't be cancelled. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean force) {
        // Both buttons only close the dialog; the store's own dialog starts the update.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + info.versionName + " is available.")
                .setPositiveButton("Update", null)
                .setCancelable(!force);
        if (!force) {
            dialog.setNegativeButton("Later", null);
        }
        dialog.show();
    }
}
