package com.zallarix.uploaddata.upload.misc;

/**
 * 网络切换监听接口
 */
public interface NetworkChangeListener {
    /***
     * 网络切换回调
     *
     * @param oldNetworkType 旧网络类型 0 wifi 1 2G/3G 2 ethernet
     * @param currentNetworkType 当前网络类型 0 wifi 1 2G/3G 2 ethernet
     */
    void onNetworkChanged(int oldNetworkType, int currentNetworkType);
}
