/*
 * Checks for an app update through the HMS JOS update client and, when one is found, shows the
 * update dialog on GameLaunching.mainActivity. CheckAppUpdate stores the force flag in a static
 * field that the asynchronous callback reads later. GameLaunching.Init must have set mainActivity
 * first. A second call made before the callback fires changes which flag the dialog uses.
 */
package com.zallarix.hms.GameService;

import android.content.Intent;
import android.util.Log;

import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class AppUpdateChecking
{
    /**
     * Only onUpdateInfo acts on a result; the other callbacks just log a warning.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private static final int DEFAULT_STATUS = 0;
        private static final int DEFAULT_FAIL_CODE = 0;

        public void onUpdateInfo(Intent intent) {
            // A null intent is ignored without any logging.
            if (intent != null) {
                // Missing status and failcause extras read as 0.
                int status = intent.getIntExtra("status", DEFAULT_STATUS);
                Log.i("DY_HMS","Update info: status - " + status);
                int failCode = intent.getIntExtra("failcause", DEFAULT_FAIL_CODE);
                Log.i("DY_HMS","Update info: failCode - " + failCode);
                String failMessage = intent.getStringExtra("failreason");
                Log.i("DY_HMS","Update info: failMessage - " + failMessage);
                Serializable info;
                info = intent.getSerializableExtra("updatesdk_update_info");
                // Only an ApkUpgradeInfo extra counts as an available update. A missing extra
                // gives null, which fails instanceof and logs failure.
                if (info instanceof ApkUpgradeInfo) {
                    Log.i("DY_HMS","check update success");
                    // Passes forceUpdate as it stands when the callback runs, not as it was when
                    // the check started.
                    JosApps.getAppUpdateClient(GameLaunching.mainActivity).showUpdateDialog(GameLaunching.mainActivity, (ApkUpgradeInfo) info, forceUpdate);
                } else {
                    Log.i("DY_HMS","check update failed");
                }
            }
        }

        public void onMarketInstallInfo(Intent intent) {
            Log.w("DY_HMS","info not instanceof ApkUpgradeInfo");
        }

        @Override
        public void onMarketStoreError(int i) {
            Log.w("DY_HMS","check update failed - onMarketStoreError");
        }

        @Override
        public void onUpdateStoreError(int i) {
            Log.w("DY_HMS","check update failed - onUpdateStoreError");
        }
    }

    private static boolean forceUpdate = false;

    public static void CheckAppUpdate(boolean bForceUpdate)
    {
        forceUpdate = bForceUpdate;
        JosApps.getAppUpdateClient(GameLaunching.mainActivity).checkAppUpdate(GameLaunching.mainActivity, new UpdateCallBack());
    }
}
