/*
 * Answers discovery broadcasts between push clients and the push service app. installServer
 * registers one receiver for the service-connect signal on the application context. When such a
 * broadcast arrives, the receiver replies with a service-start broadcast addressed to the package
 * named in the request, carrying this app's package name. uninstall unregisters whichever
 * receivers are held and clears each field only when its unregistration succeeds.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;

import java.util.ArrayList;

/**
 * Used to connect the client and the server
 *
 */

public class PackageSniffer {
    private BroadcastReceiver clientReceiver;
    private BroadcastReceiver serverReceiver;


    public PackageSniffer() {
        new ArrayList<>();
        clientReceiver = null;
        serverReceiver = null;
    }

    public void installServer(Context context) {
        // The non-null check makes repeat calls do nothing; the field is set before registering,
        // so it stays set even if registration throws.
        if (serverReceiver != null) {
            return;
        }

        serverReceiver = new ServerConnectReceiver();

        try {
            // Registering on the application context matches uninstall, which also unregisters on
            // the application context.
            context = context.getApplicationContext();

            IntentFilter intentFilter = new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL");
            context.registerReceiver(this.serverReceiver, intentFilter);
            PushLog.info("PackageSniffer, installServer on " + context.getPackageName());
        } catch (Exception e) {
            PushLog.warn("PackageSniffer, installServer, error: " + e);
        }
    }

    public void uninstall(Context context) {
        context = context.getApplicationContext();

        if (this.clientReceiver != null) {
            try {
                context.unregisterReceiver(this.clientReceiver);
                clientReceiver = null;
            } catch (Exception e) {
                PushLog.warn("PackageSniffer, uninstallClient, error: " + e);
            }
        }

        if (this.serverReceiver != null) {
            try {
                context.unregisterReceiver(this.serverReceiver);
                serverReceiver = null;
            } catch (Exception e) {
                PushLog.warn("PackageSniffer, uninstallServer, error: " + e);
            }
        }
    }

    /**
     * Being a static nested class, it holds no reference to the sniffer and works only from the
     * context and intent it is given.
     */
    private static class ServerConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // when APS app receive the server connect signal, reply with the server start signal
                if ("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(intent.getAction())) {
                    // The requester names itself in this extra, and setPackage below limits the
                    // reply to that package.
                    String serverApplicationTag = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");

                    Intent responseIntent = new Intent();
                    responseIntent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL");
                    responseIntent.setPackage(serverApplicationTag);
                    // DY_PACKAGE tells the requester which package answered.
                    responseIntent.putExtra("DY_PACKAGE", context.getPackageName());
                    BroadcastUtil.sendBroadcast(context, responseIntent);
                    PushLog.info("PackageSniffer, server, " + context.getPackageName() + " (" + context.hashCode() + ")  response to " + serverApplicationTag);
                }
            } catch (Exception e) {
                PushLog.warn("PackageSniffer, server, error: " + e);
            }
        }
    }
}
