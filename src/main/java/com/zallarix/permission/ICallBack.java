/*
 * Receives the outcome for each requested permission: granted, denied, or denied with asking
 * turned off.
 */
package com.zallarix.permission;

public interface ICallBack {
    void PermissionGranted(String permission);

    void PermissionDenied(String permission);

    /**
     * 安卓6.0 默认权限被""不再询问""了
     */
    void PermissionDeniedAndDotAsk(String permission);
}
