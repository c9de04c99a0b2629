/*
 * Tracks the device's current network kind as an int code plus a name, and tells registered
 * listeners when the code changes. The constructor registers for updates at once: a
 * ConnectivityManager.NetworkCallback on Lollipop and later, a CONNECTIVITY_ACTION broadcast
 * receiver on earlier versions. Both paths end in refreshNetState, which saves the old code,
 * recomputes it with the update method for the running API level, and notifies listeners only if
 * the code differs. The codes are 0 Wi-Fi, 1 mobile, 2 Ethernet and -1 none; -2 stays until the
 * first update runs. Static helpers also report the current network type and the local IPv4
 * address without needing an instance.
 */
package com.zallarix.uploaddata.upload.misc;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import app.sysutil.ApmLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class NetWorkStateMgr extends BroadcastReceiver {
    /**
     * The Context is kept for getCurrentNetType and, below Lollipop, for registerReceiver.
     */
    private Context context = null;
    private ConnectivityManager connectivityManager = null;
    /***
     * 0 wifi 1 2G/3G 2 ethernet
     */
    private int netType = -2;
    /**
     * netTypeName is always written together with netType in the update methods and only appears
     * in log output.
     */
    private String netTypeName = "None";
    /**
     * addListener rejects duplicates and nulls; notifyListeners iterates the list while holding
     * its monitor.
     */
    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    /**
     * This stays null below Lollipop, where register uses the broadcast receiver instead.
     */
    private LollipopCallback lollipopCallback = null;

    /**
     * Ensures the callback or receiver is registered at most once per instance.
     */
    private boolean registered = false;

    /**
     * 构造方法
     *
     * @param ctx
     */
    public NetWorkStateMgr(Context ctx) {
        context = ctx;
        // The callback must exist before register() runs at the end of the constructor, because
        // register dereferences it on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.lollipopCallback = new LollipopCallback();
        }
        // If the service lookup throws, connectivityManager stays null. The pre-Lollipop update
        // then reports no network, and registerCallback's catch absorbs the failed registration.
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            ApmLog.error("fail to create networkStateMgr");
        }
        // Registering does not compute the state. netType stays -2 until the first callback or
        // broadcast triggers refreshNetState.
        register();
    }

    private synchronized void updateNetState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateLollipopNetState();
        } else {
            updatePreLollipopNetState();
        }
    }

    /**
     * getCurrentNetType returns -2 for a null context; that value falls into the default branch
     * and is stored as -1.
     */
    private synchronized void updateLollipopNetState() {
        int type = getCurrentNetType(context);
        switch (type) {
            case 0:
                netTypeName = "WIFI";
                netType = 0;
                break;
            case 1:
                netTypeName = "MOBILE";
                netType = 1;
                break;
            case 2:
                netTypeName = "ETHERNET";
                netType = 2;
                break;
            default:
                netTypeName = "None";
                netType = -1;
                break;
        }
    }

    /**
     * Before Lollipop, every NetworkInfo is scanned rather than only the active one. A connected
     * entry is then chosen by priority: Ethernet, then Wi-Fi, then mobile.
     */
    private synchronized void updatePreLollipopNetState() {
        NetworkInfo[] info = null;
        // 通过ConnectivityManager得到当前网络的连接
        if (connectivityManager == null) {
            info = null;
        } else {
            info = connectivityManager.getAllNetworkInfo();
        }

        if (info != null) {
            if (0 == info.length) {
                netTypeName = "None";
                netType = -1;
                return;
            }
            // 获得目前的网络连接信息
            NetworkInfo wfi = null, mob = null, eth = null;
            for (NetworkInfo networkInfo : info) {
                // Type 50 is grouped with TYPE_MOBILE. Within a type, a later entry replaces the
                // stored one only while the stored one is not connected. For example, mobile
                // entries [A disconnected, B connected, C disconnected] keep A, then B, then stay
                // on B.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        || networkInfo.getType() == 50) {
                    if (null == mob || !mob.isConnected()) {
                        mob = networkInfo;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (null == wfi || !wfi.isConnected()) {
                        wfi = networkInfo;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    // For Ethernet, the last entry seen is kept whatever its connection state.
                    eth = networkInfo;
                }
            }
            // With both Wi-Fi and mobile connected and no connected Ethernet, the result is Wi-Fi
            // (0).
            if (null != eth && eth.isConnected()) {
                netTypeName = "ETHERNET";
                netType = 2;
            } else if (null != wfi && wfi.isConnected()) {
                netTypeName = "WIFI";
                netType = 0;
            } else if (null != mob && mob.isConnected()) {
                netTypeName = "MOBILE";
                netType = 1;
            } else {
                netTypeName = "None";
                netType = -1;
            }
        } else {
            netTypeName = "None";
            netType = -1;
        }
    }

    /**
     * Listeners get the code from before the refresh and the new netType. They run on the thread
     * that delivered the callback or broadcast.
     */
    private void notifyListeners(int oldType) {
        synchronized (listeners) {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(oldType, netType);
            }
        }
    }

    /**
     * 获取当前网络类型
     *
     * @param context
     * @return 0表示wifi网络, 1表示移动网络, 2表示以太网, -1表示无网络
     */
    public static int getCurrentNetType(Context context) {
        // Returns -1 for no network or an unrecognised transport. The value -2 is returned only
        // when the context is null.
        int netType = -1;
        if (context == null) {
            ApmLog.error("check net state error,context is null");
            return -2;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On M and later, only the active network's transports are checked, Ethernet first. A
        // network with both Ethernet and Wi-Fi transports therefore counts as 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            if (network == null) {
                return netType;
            }
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return netType;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return 2;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 0;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 1;
            }
        } else {
            // 获得目前的网络连接信息
            NetworkInfo networkInfo = null;
            // A failure reading the active network is logged and then treated as no network, since
            // networkInfo stays null.
            try {
                networkInfo = manager.getActiveNetworkInfo();
            } catch (Exception ex) {
                ApmLog.error("NetWorkStateMgr getCurrentNetWorkType ");
            }
            if (networkInfo == null || !networkInfo.isConnected()) {
                return netType;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 2;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
        }

        return netType;
    }

    public static String getLocalIpAddress() {
        InetAddress inetAddress = findLocalInet4Address();
        // Returns an empty string when no IPv4 address is found, so callers never get null.
        String hostAddress = inetAddress == null ? "" : inetAddress.getHostAddress();

        return hostAddress != null ? hostAddress : "";
    }

    public static long getLocalIpAsLong() {
        long ip = 0L;

        /* IPv4 */
        try {
            StringTokenizer st = new StringTokenizer(getLocalIpAddress(), ".");
            ip = ip + (Long.parseLong(st.nextToken()) << 24);
            ip = ip + (Long.parseLong(st.nextToken()) << 16);
            ip = ip + (Long.parseLong(st.nextToken()) << 8);
            ip = ip + (Long.parseLong(st.nextToken()));
        } catch (Throwable t) {
            ip = 0L;
        }

        return ip;
    }

    /**
     * Walks the interfaces in enumeration order and returns the first IPv4 address that is not
     * loopback. Any exception, or no match, gives null.
     */
    private static InetAddress findLocalInet4Address() {
        InetAddress inetAddress = null;

        try {
            for (Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface
                    .getNetworkInterfaces(); networkInterfaceEnum
                    .hasMoreElements(); ) {

                for (Enumeration<InetAddress> inetAddressEnum = networkInterfaceEnum
                        .nextElement().getInetAddresses(); inetAddressEnum
                        .hasMoreElements(); ) {

                    inetAddress = inetAddressEnum.nextElement();

                    // we need to return inet4 address.
                    if ((inetAddress instanceof Inet4Address)
                            && !inetAddress.isLoopbackAddress()) {

                        return inetAddress;
                    }

                }
            }
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Only the numeric code is compared. A switch between two networks of the same kind, such as
     * one Wi-Fi to another, notifies no one.
     */
    private void refreshNetState() {
        String oldNetTypeName = netTypeName;
        int oldNet = netType;
        updateNetState();
        ApmLog.info("curNetType: " + netTypeName + ", curNet: " + netType
                + ", oldNet: " + oldNet);
        if (oldNet != netType) {
            notifyListeners(oldNet);
            ApmLog.info(
                    "network change, " + oldNetTypeName + " -> " + netType);
        }
    }

    /**
     * 获取网络状态类型,0表示wifi网络, 1表示移动网络, 2表示以太网, -1表示无网络
     *
     * @return
     */
    public int getNetType() {
        return netType;
    }

    /**
     * The new listener is called at once with the current code as both old and new, so it learns
     * the present state; this may still be -2 before the first refresh.
     */
    public synchronized void addListener(NetworkChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onNetworkChanged(getNetType(), getNetType());
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver is registered only below Lollipop, for CONNECTIVITY_ACTION. Every such
        // broadcast triggers a refresh.
        refreshNetState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class LollipopCallback extends ConnectivityManager.NetworkCallback {
        /**
         * The request matches Ethernet, Wi-Fi and cellular transports. A registration failure is
         * swallowed, which leaves the state at its initial values.
         */
        public void registerCallback() {
            try {
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), this);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            ApmLog.info("LOLIPOPNetworkChangeMgr, onAvailable, " + network);
            // Only onAvailable and onLost trigger a refresh. The capability, link-property and
            // losing callbacks at most log.
            refreshNetState();
        }

        @Override
        public void onCapabilitiesChanged(Network network,
                                          NetworkCapabilities networkCapabilities) {
            // Capability changes are only passed to the superclass. A transport change with no
            // available or lost event does not update netType.
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network,
                                            LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            ApmLog.info("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", "
                    + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            ApmLog.info("LOLIPOPNetworkChangeMgr, onLost, " + network);
            refreshNetState();
        }
    }

    /**
     * 若源码未启动网络监听需要更新网络监听状态
     */
    public void register() {
        // registered is set before the attempt, so a registration that fails is not retried by a
        // later call.
        if (registered) {
            return;
        }
        ApmLog.info("NetWorkStateMgr, register network.");
        registered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lollipopCallback.registerCallback();
        } else {
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                context.registerReceiver(this, filter);
            } catch (Exception e) {

            }
        }
    }
}
