package com.zallarix.androiddns;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS客户端的配置选项信息
 */
public class ZallarixDNSOptions {

    /**
     * 114支持的公共DNS服务器
     */
    public static final String BUILTIN_PUBLIC_DNS_SERVER = "114.114.114.114";

    /**
     * System property that, when set, names the server taking the builtin one's place, as "ip" or
     * "ip:port"; runs and tests point it at a DNS server on this machine, e.g. "127.0.0.1:5353".
     */
    public static final String DNS_SERVER_PROPERTY = "zallarix.dns.server";

    /**
     * 公共的DNS服务器列表，用于补充系统本地的DNS服务器
     */
    private List<String> mPublicDNSServers = null;

    /**
     * 内存中缓存的DNS项的大小(WiFi/蜂窝网络缓存各自使用该大小)
     */
    private int mCacheSize = 30;

    /**
     * 是否使用SharedPreference作为可持久化的DNS记录本地存储
     */
    private boolean mUseSharedPreferenceAsCache = true;

    /**
     * 是否使用本地DNS服务器，如果使用，则服务器列表是本地DNS服务器列表+公共服务器列表
     */
    private boolean mUseLocalDNSServer = false;

    /**
     * 对每个DNS服务器查询重试的次数
     */
    private int mDNSRetryTimes = 3;

    /**
     * DNS查询的超时时长，单位毫秒
     */
    private int mDNSTimeout = 1500;

    /**
     * 自定义DNS记录的TTL，单位秒，默认-1表示使用返回的DNS记录中相应的值
     */
    private int mCustomTTL = -1;

    /**
     * The builtin public server, or the one named by DNS_SERVER_PROPERTY, is always first in the
     * list; further servers are appended or inserted by index.
     */
    public ZallarixDNSOptions(){
        mPublicDNSServers = new ArrayList<>();
        mPublicDNSServers.add(System.getProperty(DNS_SERVER_PROPERTY, BUILTIN_PUBLIC_DNS_SERVER));
    }

    /**
     * Cache size is applied to each of the two caches separately, so total entries can reach twice
     * this value.
     */
    public ZallarixDNSOptions(int cacheSize,boolean useSharedPreferenceAsCache){
        this();
        mCacheSize = cacheSize;
        mUseSharedPreferenceAsCache = useSharedPreferenceAsCache;
    }

    /**
     * 在指定位置添加自定义的公共DNS服务器地址
     * @param ip DNS服务器地址
     * @param index 插入到服务器列表中的位置
     * @return 当前配置对象
     */
    public ZallarixDNSOptions addPublicDNSServer(String ip,int index){
        // index follows List.add rules: 0..size inclusive, otherwise IndexOutOfBoundsException.
        mPublicDNSServers.add(index,ip);
        return this;
    }

    /**
     * 在列表末尾添加自定义的公共DNS服务器地址
     * @param ip DNS服务器地址
     * @return 当前配置对象
     */
    public ZallarixDNSOptions addPublicDNSServer(String ip){
        mPublicDNSServers.add(ip);
        return this;
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public int getCustomTTL() {
        return mCustomTTL;
    }

    public int getDNSRetryTimes() {
        return mDNSRetryTimes;
    }

    public int getDNSTimeout() {
        return mDNSTimeout;
    }

    /**
     * Returns the live list, so changes by the caller affect later queries using these options.
     */
    public List<String> getPublicDNSServers() {
        return mPublicDNSServers;
    }

    public boolean isUseLocalDNSServer() {
        return mUseLocalDNSServer;
    }

    public boolean isUseSharedPreferenceAsCache() {
        return mUseSharedPreferenceAsCache;
    }

    public ZallarixDNSOptions setCacheSize(int cacheSize) {
        mCacheSize = cacheSize;
        return this;
    }

    /**
     * -1 means use the server's TTL; any other value, including 0, overrides it in seconds.
     */
    public ZallarixDNSOptions setCustomTTL(int customTTL) {
        mCustomTTL = customTTL;
        return this;
    }

    /**
     * With 0 or less no query is sent and QueryThread goes straight to the system resolver.
     */
    public ZallarixDNSOptions setDNSRetryTimes(int DNSRetryTimes) {
        mDNSRetryTimes = DNSRetryTimes;
        return this;
    }

    public ZallarixDNSOptions setDNSTimeout(int DNSTimeout) {
        mDNSTimeout = DNSTimeout;
        return this;
    }

    public ZallarixDNSOptions setUseLocalDNSServer(boolean useLocalDNSServer) {
        mUseLocalDNSServer = useLocalDNSServer;
        return this;
    }

    public ZallarixDNSOptions setUseSharedPreferenceAsCache(boolean useSharedPreferenceAsCache) {
        mUseSharedPreferenceAsCache = useSharedPreferenceAsCache;
        return this;
    }
}
