/*
 * Headless fragment that issues one runtime permission request when it is created, reports each
 * result to the callback, and then removes itself. PermissionManager adds it with the permission
 * list and request code in its arguments. onCreate reads them, and the result handler matches that
 * code.
 */
package com.zallarix.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;

@SuppressLint("ValidFragment")
public class PermissionFragment extends Fragment {

    private final Activity currentActivity;
    private final ICallBack RequestCallback;
    private int RequestCode = 0;

    /**
     * This constructor leaves the callback null, so a fragment recreated by the system removes
     * itself in onCreate without requesting anything.
     */
    public PermissionFragment() {
        currentActivity = null;
        RequestCallback = null;
    }

    public PermissionFragment(Activity activity, ICallBack callback) {
        RequestCallback = callback;
        currentActivity=activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestCallback == null) {
            //如果 授权回调为null 就销毁本Fragment
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            String[] permissions = getArguments().getStringArray("permissions");
            RequestCode = getArguments().getInt("requestCode");
            requestPermissions(permissions, RequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode) {
            // Walks both arrays up to the shorter length. An empty result array reports nothing,
            // but the fragment is still removed.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    RequestCallback.PermissionGranted(permissions[i]);
                }else {
                    //不给予用户拒绝后再提醒的 权限
                    if(currentActivity!=null &&  ! currentActivity.shouldShowRequestPermissionRationale(permissions[i])){
                        // A denial with no rationale to show is treated as the "don't ask again"
                        // case. A null activity always leads to PermissionDenied.
                        RequestCallback.PermissionDeniedAndDotAsk(permissions[i]);
                    }else {
                        RequestCallback.PermissionDenied(permissions[i]);
                    }
                }
            }
            // 处理完结果后销毁自己
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

}
