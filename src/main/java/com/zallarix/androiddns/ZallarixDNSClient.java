/*
 * Resolves host names to IP records for Android callers, with one record cache for mobile networks
 * and one for all other network types, keyed by host. resolve() returns a cached record when it
 * has not expired. Otherwise it runs a QueryThread, either joining it and storing the result
 * itself, or returning the stale record at once while the thread refreshes the cache through
 * onDNSFinish. resolveURLString() rewrites a URL's host into the first resolved IP.
 */
package com.zallarix.androiddns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZallarixDNSClient implements OnDNSFinishCallback{
    private static final String STORAGE_DNS_CACHE_WIFI = "STORAGE_DNS_CACHE_WIFI";

    private static final String STORAGE_DNS_CACHE_CELLULAR = "STORAGE_DNS_CACHE_CELLULAR";

    private DNSCache mWifiDNSCache;
    private DNSCache mCellularDNSCache;

    private ZallarixDNSOptions mZallarixDNSOptions;

    private Context mContext;

    private static final Pattern IP_ADDRESS_REGPATTERN = Pattern.compile("((?:\\d{1,3}\\.){3}(?:\\d{1,3}))");


    public ZallarixDNSClient(ZallarixDNSOptions options,Context context) {
        this.mZallarixDNSOptions = options;
        this.mContext = context;
        // Both caches receive the same size. With persistence on, each cache is backed by its own
        // SharedPreferences file; with persistence off, each receives null instead.
        if(mZallarixDNSOptions.isUseSharedPreferenceAsCache()){
            mWifiDNSCache = new DNSCache(options.getCacheSize(),context.getSharedPreferences(STORAGE_DNS_CACHE_WIFI,Context.MODE_MULTI_PROCESS));
            mCellularDNSCache = new DNSCache(options.getCacheSize(),context.getSharedPreferences(STORAGE_DNS_CACHE_CELLULAR,Context.MODE_MULTI_PROCESS));
        }else{
            mWifiDNSCache = new DNSCache(options.getCacheSize(), null);
            mCellularDNSCache = new DNSCache(options.getCacheSize(), null);
        }
    }

    @Override
    public void onDNSFinish(boolean isWifi, String host, ZallarixDNSRecord zallarixDNSRecord) {
        if(isWifi){
            mWifiDNSCache.put(host,zallarixDNSRecord);
        }else{
            mCellularDNSCache.put(host,zallarixDNSRecord);
        }
    }

    /**
     * 获取域名对应的DNS记录
     * @param host 需要查询的域名主机名
     * @return 查询到的DNS记录
     * @throws IOException
     */
    public ZallarixDNSRecord resolve(String host) throws IOException{
        return resolve(host,false,false);
    }

    /**
     * 解析一个包含域名的URL(例如:"http://www.baidu.com/"),将其转为包含IP地址的URL(例如:"http://180.97.33.108/)
     * @param urlString 待解析的URL字符串
     * @return 解析并替换好的URL字符串
     * @throws IOException
     */
    public String resolveURLString(String urlString) throws IOException{
        return resolveURLString(urlString,false,false);
    }


    /**
     * 解析一个包含域名的URL(例如:"http://www.baidu.com/"),将其转为包含IP地址的URL(例如:"http://180.97.33.108/)
     * @param urlString 待解析的URL字符串
     * @param syncRequest 是否为同步解析，true表示同步，即等待DNS查询完成后返回；false表示异步，若已有缓存记录则发送DNS查询请求后立即返回该记录，规避DNS查询耗时
     * @return 解析并替换好的URL字符串
     * @throws IOException
     */
    public String resolveURLString(String urlString,boolean syncRequest) throws IOException{
        return resolveURLString(urlString,syncRequest,false);
    }

    /**
     * 获取域名对应的DNS记录
     * @param host 需要查询的域名主机名
     * @param syncRequest 是否为同步解析，true表示同步，即等待DNS查询完成后返回；false表示异步，若已有缓存记录则发送DNS查询请求后立即返回该记录，规避DNS查询耗时
     * @return 查询到的DNS记录
     * @throws IOException
     */
    public ZallarixDNSRecord resolve(String host,boolean syncRequest) throws IOException{
        return resolve(host,syncRequest,false);
    }

    /**
     * 获取域名对应的DNS记录
     * @param host 需要查询的域名主机名
     * @param syncRequest 是否为同步解析，true表示同步，即等待DNS查询完成后返回；false表示异步，若已有缓存记录则发送DNS查询请求后立即返回该记录，规避DNS查询耗时
     * @param forceRefresh 是否强制刷新，true表示绕过本地DNS记录缓存，向DNS服务器查询；false表示缓存记录未过期时直接返回缓存记录
     * @return 查询到的DNS记录
     * @throws IOException
     */
    public ZallarixDNSRecord resolve(String host,boolean syncRequest,boolean forceRefresh) throws IOException{
        //给定的字符串包含IP地址，则直接返回
        Matcher matcher = IP_ADDRESS_REGPATTERN.matcher(host);
        // A literal IP is returned straight away with an expiry of the current second and is never
        // cached.
        if(matcher.find()){
            ZallarixDNSRecord zallarixDNSRecord = new ZallarixDNSRecord();
            zallarixDNSRecord.ips.add(matcher.group(1));
            zallarixDNSRecord.ttl = System.currentTimeMillis() / 1000;
            return zallarixDNSRecord;
        }
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }catch (Exception e){
            Log.e("ZallarixDNSClient","Cannot get network status.",e);
        }
        if(networkInfo != null && networkInfo.isConnected()){
            ZallarixDNSRecord zallarixDNSRecord = null;
            boolean isWifi ;
            DNSCache curCache;
            // Only TYPE_MOBILE selects the cellular cache; Wi-Fi and every other connected network
            // type share the Wi-Fi cache.
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                curCache = mCellularDNSCache;
                isWifi = false;
            }else{
                curCache = mWifiDNSCache;
                isWifi = true;
            }
            zallarixDNSRecord = curCache.get(host);
            // A record is stale when its expiry in epoch seconds is earlier than the current
            // second. For example, an expiry of 1,000,600 is still used at 1,000,600 and refreshed
            // at 1,000,601.
            boolean needResolve = forceRefresh || zallarixDNSRecord==null || zallarixDNSRecord.ttl < System.currentTimeMillis()/1000;
            if(needResolve == false){
                return zallarixDNSRecord;
            }else{
                QueryThread queryThread = new QueryThread(host,mZallarixDNSOptions);
                // The asynchronous path is taken only when some cached record exists, even an
                // expired one. A missing record always forces the caller to wait for the query.
                if(syncRequest == false && zallarixDNSRecord != null){
                    // On this path the thread's result reaches the cache through onDNSFinish.
                    queryThread.setOnDNSFinishCallback(this,isWifi);
                    queryThread.start();
                    return zallarixDNSRecord;
                }else{
                    // The synchronous path sets no callback, so the result is cached here after
                    // join() and is not written twice.
                    try {
                        queryThread.start();
                        queryThread.join();
                        if(queryThread.getZallarixDNSRecord() != null){
                            curCache.put(host,queryThread.getZallarixDNSRecord());
                            return queryThread.getZallarixDNSRecord();
                        }else{
                            // If the thread produced no record, its last recorded error is
                            // rethrown.
                            if(queryThread.getException() != null){
                                throw queryThread.getException();
                            }else{
                                throw new IOException("Can't obtain IP for specified hostname, probably you are querying non 'A' record.");
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.w("Thread Join error",e);
                        throw new IOException("Thread interrupted when waiting for dns result.");
                    }
                }
            }
        }else{
            //没有网络连接，尝试使用缓存记录
            if(mWifiDNSCache.containsKey(host)){
                // Without a connection, cached records are returned whether or not they have
                // expired. The Wi-Fi cache is checked before the cellular one.
                return mWifiDNSCache.get(host);
            }else if(mCellularDNSCache.containsKey(host)){
                return mCellularDNSCache.get(host);
            }
            Log.d("ZallarixDNSClient","Cannot connect to network, nor any cache is found. Will fallback to system DNS implementation.");
            //回退到系统DNS查询
            InetAddress address = InetAddress.getByName(host);
            // If neither cache has the host, InetAddress.getByName either resolves it or throws an
            // UnknownHostException, which is an IOException.
            ZallarixDNSRecord zallarixDNSRecord = new ZallarixDNSRecord();
            zallarixDNSRecord.ips.add(address.getHostAddress());
            zallarixDNSRecord.ttl = System.currentTimeMillis() / 1000;
            return zallarixDNSRecord;
        }

    }

    /**
     * 解析一个包含域名的URL(例如:"http://www.baidu.com/"),将其转为包含IP地址的URL(例如:"http://180.97.33.108/)
     * @param urlString 待解析的URL字符串
     * @param syncRequest 是否为同步解析，true表示同步，即等待DNS查询完成后返回；false表示异步，若已有缓存记录则发送DNS查询请求后立即返回该记录，规避DNS查询耗时
     * @param forceRefresh 是否强制刷新，true表示绕过本地DNS记录缓存，向DNS服务器查询；false表示缓存记录未过期时直接使用缓存记录
     * @return 解析并替换好的URL字符串
     * @throws IOException
     */
    public String resolveURLString(String urlString,boolean syncRequest,boolean forceRefresh) throws IOException{
        // The URL's host is resolved first, and the first IP in the returned record is used.
        String host = Uri.parse(urlString).getHost();
        ZallarixDNSRecord zallarixDNSRecord = resolve(host,syncRequest,forceRefresh);
        String ip=  zallarixDNSRecord.ips.get(0);
        StringBuilder stringBuilder = new StringBuilder(urlString);
        int startIndex = stringBuilder.indexOf(host);
        stringBuilder.replace(startIndex,startIndex+host.length(),ip);
        return stringBuilder.toString();
    }

}
