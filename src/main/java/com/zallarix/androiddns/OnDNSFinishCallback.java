package com.zallarix.androiddns;

/**
 * DNS查询完毕后的通知类
 */
interface OnDNSFinishCallback {
    /**
     * 当DNS查询完毕后调用
     * @param isWifi 当前是否处于Wifi状态(这个值将决定使用WiFi缓存还是蜂窝网络缓存)
     * @param host 关联的host
     * @param zallarixDNSRecord 查询到的DNS记录
     */
    void onDNSFinish(boolean isWifi,String host, ZallarixDNSRecord zallarixDNSRecord);
}
