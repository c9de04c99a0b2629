/*
 * Resolves one host name to IPv4 addresses on its own thread. run() builds the server list, with
 * the system servers (when enabled) ahead of the configured public ones, and tries each server up
 * to the retry count until a reply carries an answer to the question. If no server answers, it
 * falls back to InetAddress. The record and the last error stay in fields for a caller that joins
 * the thread, and the record also goes to the callback, which must be set before start().
 */
package com.zallarix.androiddns;

import android.util.Log;

import de.measite.minidns.DNSMessage;
import de.measite.minidns.Question;
import de.measite.minidns.Record;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs an A-record lookup over UDP port 53 (or the port of a server given as "ip:port"), trying
 * each server in order with retries, then falls back to InetAddress. Result or exception are read
 * after join() or delivered through the callback.
 */
class QueryThread extends Thread {

    /**
     * 用于生成DNS查询ID的随机数源
     */
    private static final SecureRandom ID_RANDOM = new SecureRandom();

    /**
     * 现在正在查询的主机名(域名)
     */
    private String mHostName;

    /**
     * 是否为WiFi网络
     */
    private boolean mIsWifi;

    /**
     * DNS查询的配置信息
     */
    ZallarixDNSOptions mZallarixDNSOptions;

    /**
     * DNS查询的结果
     */
    private ZallarixDNSRecord mZallarixDNSRecord;

    /**
     * DNS查询结束后的通知
     */
    private OnDNSFinishCallback mOnDNSFinishCallback;

    /**
     * DNS查询过程中发生的异常
     */
    private IOException mException;

    /**
     * The callback and the Wi-Fi flag are not set here; mIsWifi stays false until
     * setOnDNSFinishCallback is called.
     */
    public QueryThread(String hostName, ZallarixDNSOptions options) {
        this.mHostName = hostName;
        this.mZallarixDNSOptions = options;
    }

    /**
     * Reads the system properties net.dns1 to net.dns4 through reflection on
     * android.os.SystemProperties.get, keeping their order.
     */
    private List<String> getNameServers() {
        List<String> nameServers = new ArrayList<String>();
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            String[] strings = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (int i = 0; i < strings.length; i++) {
                String dns = (String) method.invoke(null, strings[i]);
                // Empty properties are skipped and repeated addresses are added only once, so two
                // properties holding the same server give one entry.
                if (dns == null || "".equals(dns)) continue;
                if (!nameServers.contains(dns)) nameServers.add(dns);
            }
        } catch (Exception e) {
            Log.e("ZallarixDNSClient", "Error", e);
            // If reflection fails partway, the servers read before the failure are still returned.
            return nameServers;
        }
        return nameServers;
    }

    public ZallarixDNSRecord getZallarixDNSRecord() {
        return mZallarixDNSRecord;
    }

    /**
     * This holds the most recent failure even when a later server or the InetAddress fallback
     * succeeded, so callers check the record first.
     */
    public IOException getException() {
        return mException;
    }

    @Override
    public void run() {
        Question q = null;
        DatagramSocket s = null;
        List<String> nameservers = new ArrayList<>();
        if (mZallarixDNSOptions.isUseLocalDNSServer()) {
            nameservers.addAll(getNameServers());
        }
        nameservers.addAll(mZallarixDNSOptions.getPublicDNSServers());
        boolean finished = false;
        for (int i = 0; i < nameservers.size(); i++) {
            // A server may carry its port as "ip:port"; a bare address, IPv6 included, uses port 53.
            String server = nameservers.get(i);
            int colon = server.indexOf(':');
            boolean withPort = colon > 0 && colon == server.lastIndexOf(':');
            for (int x = 0; x < mZallarixDNSOptions.getDNSRetryTimes(); x++) {
                q = new Question(mHostName, Record.TYPE.A);
                DNSMessage query = new DNSMessage();
                query.setQuestions(q);
                query.setRecursionDesired(true);
                // The ID is a random 16-bit value from 0 to 65535, and a reply is accepted only if
                // it echoes this ID.
                query.setId(ID_RANDOM.nextInt(0x10000));
                try {
                    byte[] data = query.toArray();
                    s = new DatagramSocket();
                    DatagramPacket dp = new DatagramPacket(data, data.length, InetAddress.getByName(withPort ? server.substring(0, colon) : server),
                            withPort ? Integer.parseInt(server.substring(colon + 1)) : 53);
                    s.setSoTimeout(mZallarixDNSOptions.getDNSTimeout());
                    s.send(dp);
                    //todo 这个UDP的包设置地太小了，可能次回报被截断，应该用TCP重新获取次请求(truncated bit细节复习一下网络知识)
                    dp = new DatagramPacket(new byte[1500], 1500);
                    // This blocks for up to the configured timeout; a timeout throws an
                    // IOException, which the catch below records before the next retry.
                    s.receive(dp);
                    DNSMessage response = DNSMessage.parse(dp.getData());
                    if (response.getId() != query.getId()) {
                        //这说明服务器没有用正确的id来回应
                        s.close();
                        s = null;
                        // A reply with the wrong ID uses up one retry for this server without
                        // recording any error.
                        continue;
                    }
                    for (Record r : response.getAnswers()) {
                        // An answer!
                        if (r.isAnswer(q)) {
                            finished = true;
                            mZallarixDNSRecord = new ZallarixDNSRecord();
                            // Each matching answer replaces the record with a new one, so the last
                            // matching answer supplies the single IP that is kept.
                            mZallarixDNSRecord.ips.add(r.getPayload().toString());
                            // The TTL becomes an absolute expiry in epoch seconds. For example, an
                            // answer TTL of 600 read at 1,000,000 s stores 1,000,600, and a custom
                            // TTL of 60 stores 1,000,060 instead.
                            mZallarixDNSRecord.ttl = (mZallarixDNSOptions.getCustomTTL() == -1 ? r.getTtl() : mZallarixDNSOptions.getCustomTTL()) + System.currentTimeMillis()/1000;
                        }
                    }
                    s.close();
                    s = null;
                } catch (IOException e) {
                    if (s != null) s.close();
                    // Each failure overwrites the previous one, so only the last attempt's error
                    // survives.
                    mException = e;
                } catch (Exception e){
                    if (s != null) s.close();
                    mException = new IOException("other dns exception: "+e.getMessage());
                }
                // Got a good answer, stop querying
                if (finished) {
                    // The next i++ makes i equal to Integer.MAX_VALUE, which ends the outer loop
                    // without overflowing.
                    i = Integer.MAX_VALUE - 1;
                    break;
                }
            }
        }
        if(mZallarixDNSRecord == null){
            InetAddress address = null;
            try {
                address = InetAddress.getByName(mHostName);
                mZallarixDNSRecord = new ZallarixDNSRecord();
                mZallarixDNSRecord.ips.add(address.getHostAddress());
                // The expiry is the current second, so the client treats this fallback record as
                // stale from the next second on.
                mZallarixDNSRecord.ttl = System.currentTimeMillis() / 1000;
            } catch (UnknownHostException e) {
                // A DNS-level error from the loop takes precedence over the fallback's
                // UnknownHostException.
                if(mException == null){
                    mException = e;
                }
            }
        }
        // The callback runs on this query thread, not on the thread that started it.
        if(mOnDNSFinishCallback!=null && mZallarixDNSRecord != null){
            mOnDNSFinishCallback.onDNSFinish(mIsWifi,mHostName,mZallarixDNSRecord);
        }
    }

    /**
     * This must be called before start(), because run() reads both fields only when it finishes.
     */
    public void setOnDNSFinishCallback(OnDNSFinishCallback onDNSFinishCallback,boolean isWifi) {
        mOnDNSFinishCallback = onDNSFinishCallback;
        mIsWifi = isWifi;
    }
}
