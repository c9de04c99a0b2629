/*
 * Holds the device's push registration (device id, encryption key and group subscriptions) and
 * keeps it in the ZALLARIX_PUSH_STORAGE shared preferences. loadRegistration restores it from
 * storage, or fetches it from a rotating server list when it is missing or force_sync is set. It
 * then marks the registry ready, clears the flag, sends pending group joins and quits to the
 * server, and delivers queued bind broadcasts. addGroups and removeGroups only mark groups pending
 * and save them; the network calls happen in syncGroups. Packages that ask before the registry is
 * ready are queued in the service's groupIds and notified once loading succeeds.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import com.zallarix.pushservice.sdk.RotatingStringList;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.log.KeyCipher;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered device information
 * <p>
 * 登录后用户信息，包括群id、设备id、用户name、加入群信息等。
 */
public class PushRegistry {
    ZallarixDNSClient dnsClient;
    ZallarixPushService service;
    String deviceId;
    String encryptionKey;
    /**
     * current() stays on the server that last answered registration, and syncGroups builds its
     * group URLs from that same entry.
     */
    private RotatingStringList serverAddresses;
    String deviceName;
    String packageName;
    // New public clients are not ready until basic registration
    // is done.
    boolean ready;

    /**
     * Keyed by group id, and concurrent, so its iterators tolerate changes made during syncGroups'
     * loop; status values follow the legend above syncGroups.
     */
    Map<String, GroupInfo> groups;

    public PushRegistry(ZallarixPushService service) {
        this.service = service;
        this.ready = false;//登入成功后设为true
        this.groups = new ConcurrentHashMap<String, GroupInfo>();
        this.dnsClient = new ZallarixDNSClient(new ZallarixDNSOptions(), this.service);

        //将服务器地址放进轮询列表
        serverAddresses = new RotatingStringList(0);
        // Test mode uses the single push server URL; otherwise two servers are tried in the order
        // given.
        if (PushConfig.useTestServer) {
            serverAddresses.setValues(new String[]{
                    PushConfig.pushServerUrl
            });
        } else {
            serverAddresses.setValues(new String[]{
                    PushConfig.apsServerUrl,
                    PushConfig.aps4ServerUrl
            });
        }
    }

    private SharedPreferences prefs;


    // Only return true when it is sure that the context is ready to serve
    public boolean loadRegistration() throws IOException {
        // MODE_MULTI_PROCESS makes each getSharedPreferences call reload the file, so a force_sync
        // flag written from another process is seen here.
        boolean forceSync = this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
                .getBoolean("force_sync", false);

        // With force_sync set, local recovery is skipped entirely. If the network attempt fails,
        // ready is returned as it stands: false after forceSync or clearSyncFlag, but true if an
        // earlier load had succeeded.
        if (forceSync || !recoverFromLocal()) {
            if (!registerFromNetwork()) {
                return ready;
            }
        }

        this.ready = true;
        // The flag is cleared before syncGroups, so an IOException thrown there leaves ready true
        // and does not force re-registration on the next load.
        this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("force_sync", false)
                .commit();
        syncGroups();
        // Runs only after ready is true, so the packages queued earlier now receive the registered
        // device id.
        flushPendingBindings();
        return ready;
    }

    public void forceSync() {
        // commit() writes synchronously, so the flag is on disk before this returns and the next
        // loadRegistration ignores local data.
        this.ready = false;
        this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("force_sync", true)
                .commit();
    }

    public void clearSyncFlag() {
        // Only the in-memory flag changes; a stored force_sync value is left as it is.
        this.ready = false;
    }

    private void flushPendingBindings() {
        // Fast detect and speed-up
        if (this.service.groupIds.size() == 0) {
            return;
        }

        // service.groupIds holds the package names queued by queueBoundNotification; clearing it
        // after the loop gives each queued package one broadcast.
        for (String packageName : this.service.groupIds) {
            sendBoundBroadcast(packageName);
        }
        this.service.groupIds.clear();
    }

    /**
     * Succeeds only when both a device id and the decrypted key are present; stored groups are
     * merged into the map even when it returns false.
     */
    private boolean recoverFromLocal() {
        this.prefs = this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        if (this.prefs.contains("device_id")) {
            this.deviceId = this.prefs.getString("device_id", null);
            this.encryptionKey = this.prefs.getString("encryption_key_encry", null);
            if (encryptionKey != null) {
                encryptionKey = KeyCipher.decrypt(encryptionKey);
            }
            String groupString = this.prefs.getString("key_groups", null);
            if (groupString != null) {
                try {

                    PushLog.error("recoverFromSharedPreference groupString =" + groupString);
                    // Parsing happens before putAll, so a RuntimeException from parse leaves the
                    // map untouched; entries with the same id are replaced.
                    this.groups.putAll(GroupInfo.parse(groupString));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        if (this.deviceId == null || this.encryptionKey == null) {
            PushLog.info("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        }

        PushLog.info("Basic Push data is recovered from local storage.");
        return true;
    }

    private boolean registerFromNetwork() throws IOException {
        String responseString = null;

        // deviceName is ANDROID_ID, an underscore, then Build.SERIAL.
        this.deviceName = Settings.Secure.getString(this.service.getContentResolver(), Settings.Secure.ANDROID_ID) + "_"
                + android.os.Build.SERIAL;
        this.packageName = this.service.getPackageName();

        OkHttpClient client = HttpClientFactory.createClient();

        PushLog.info("Bound recover form network");

        // Each address is tried at most once. A non-success status, an exception or an empty body
        // advances to the next address, and a non-empty body breaks out, leaving current() on the
        // server that answered. With two servers, where the first returns 503 and the second a
        // body, current() ends on the second.
        for (int i = 0; i < serverAddresses.size(); i++) {
            PushLog.info("query deviceId from : " + serverAddresses.current());
            String urlString = serverAddresses.current() + PushConfig.registerPath;
            // deviceName and packageName are joined with no separator inside the single deviceName
            // parameter.
            String url = this.dnsClient.resolveURLString(urlString) + "?deviceName=" + deviceName + packageName;
            Request.Builder requestConstructor = new Request.Builder();
            requestConstructor.url(url);
            Request request = requestConstructor.build();

            PushLog.info("url =" + url);
            try {
                Response response = client.newCall(request).execute();
                PushLog.info("response =" + response.toString());

                if (response == null || !response.isSuccessful()) {
                    serverAddresses.advance();
                    continue;
                }
                responseString = response.body().string();

            } catch (Exception e) {
                PushLog.debug("get token error =" + e.toString());
            }
            if (!TextUtils.isEmpty(responseString)){
                break;
            }
            serverAddresses.advance();
        }

        // Gson returns null for a null string, so when no server answered, response is null and
        // this method returns false.
        APIRegisterResponse response = (new Gson()).fromJson(responseString,
                APIRegisterResponse.class);
        if (response != null) {
            this.deviceId = response.deviceId;
            this.encryptionKey = response.encryptionKey;

            // Groups in the reply become joined (4) with their own keys, and any locally known
            // group missing from the reply is set to quit (5). Local {a, b} with reply {a} leaves
            // a at 4 and b at 5. This reconciliation runs only when the reply has a groups array.
            Map<String, GroupInfo> groups = new HashMap<String, GroupInfo>();

            // Import groups
            if (response.groups != null) {
                for (int i = 0; i < response.groups.length; ++i) {
                    GroupInfo info = new GroupInfo(response.groups[i].id, 4,
                            response.groups[i].encryptionKey);
                    groups.put(info.id, info);
                    this.groups.put(info.id, info);
                }

                for (Map.Entry<String, GroupInfo> entry : this.groups.entrySet()) {
                    if (!groups.containsKey(entry.getKey())) {
                        this.groups.get(entry.getKey()).status = 5;
                    }
                }
            }

            // Save registration to local config
            SharedPreferences.Editor editor = this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE",
                    Context.MODE_MULTI_PROCESS).edit();
            // Stored encrypted, matching the KeyCipher.decrypt in recoverFromLocal.
            editor.putString("encryption_key_encry", KeyCipher.encrypt(encryptionKey));
            editor.putString("device_id", deviceId);
            editor.putString("key_groups", GroupInfo.serialize(this.groups));
            editor.commit();

            PushLog.info("Basic Push data is recovered from network.");
            PushConfig.resetRetryDelay();
            return true;
        }

        PushLog.info("Basic Push data failed to recover from network. Will retry when network is available.");
        return false;
    }

    // Group status: 1 join pending, 2 quit pending, 4 joined, 5 quit
    private void syncGroups() throws IOException {

        PushLog.info("Start syncing group subscription.");

        OkHttpClient client = HttpClientFactory.createClient();
        Iterator<Map.Entry<String, GroupInfo>> it = this.groups.entrySet().iterator();
        Map<String, Integer> processed = new HashMap<String, Integer>();
        while (it.hasNext()) {
            Map.Entry<String, GroupInfo> pair = it.next();
            GroupInfo group = pair.getValue();

            // Settled groups need no request; only pending joins (1) and pending quits (2) reach
            // the server.
            if (group.status == 4 || group.status == 5) {
                continue;
            }

            // The group paths are relative to the server that registration used.
            Request.Builder requestConstructor = null;
            if (group.status == 1) {
                requestConstructor = new Request.Builder();
                String urlString = this.dnsClient.resolveURLString(serverAddresses.current() + PushConfig.joinGroupPath);
                // Group requests go to the server that current() points at, with deviceId and
                // groupId as query parameters.
                requestConstructor.url(urlString + "?deviceId=" + this.deviceId + "&groupId=" + group.id);
            } else if (group.status == 2) {
                requestConstructor = new Request.Builder();
                String urlString = this.dnsClient.resolveURLString(serverAddresses.current() + PushConfig.quitGroupPath);
                requestConstructor.url(urlString + "?deviceId=" + this.deviceId + "&groupId=" + group.id);
            }
            if (requestConstructor == null) {
                continue;
            }
            Request request = requestConstructor.build();
            // An IOException here propagates out of syncGroups and loadRegistration; groups
            // handled earlier in this loop have already been saved.
            Response response =client.newCall(request).execute();
            Gson gson = new Gson();
            switch (group.status) {
                case 1:
                    APIJoinGroupResponse rejoinResponse = gson.fromJson(response.body().string(),
                            APIJoinGroupResponse.class);
                    // A successful join stores the group's key and marks it joined; a refused join
                    // drops the group from the map altogether.
                    if (rejoinResponse.success) {
                        PushLog.info("Successfully joined group: " + rejoinResponse.id);
                        group.encryptionKey = rejoinResponse.encryptionKey;
                        group.status = 4;
                    } else {
                        it.remove();
                        PushLog.warn("Failed to join group: " + group.id + ", error: " + rejoinResponse.error);
                    }
                    break;
                case 2:
                    APIQuitGroupResponse quitResponse = gson.fromJson(response.body().string(),
                            APIQuitGroupResponse.class);
                    if (quitResponse.success) {
                        PushLog.info("Successfully quit group: " + quitResponse.id);
                        group.status = 5;
                    } else {
                        // A failed quit keeps status 2, so the next sync sends it again.
                        PushLog.debug("Failed to quit group: " + group.id + ", error: " + quitResponse.error);
                    }
                    break;
            }
            // Records each group's status as it leaves this pass, for the resync check below.
            processed.put(group.id, group.status);

            // Saving after every group keeps finished results if a later request throws.
            this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                    .putString("key_groups", GroupInfo.serialize(this.groups))
                    .commit();

        }



        // Another pass runs when a group is still pending and its status differs from the one this
        // pass recorded, such as a group added by addGroups after the iterator passed it. A quit
        // that failed here stays 2 and was recorded as 2, so it alone does not cause a rerun.
        boolean needsResync = false;
        for (Map.Entry<String, GroupInfo> pair : this.groups.entrySet()) {
            Integer left = processed.get(pair.getKey());
            if (pair.getValue().status != 4 && pair.getValue().status != 5
                    && (left == null || left.intValue() != pair.getValue().status)) {
                needsResync = true;
                break;
            }
        }
        if (needsResync) {
            PushLog.info("Group subscription changed while syncing, will sync again.");
            syncGroups();
        }

        PushLog.info("Group subscription synced");
    }

    public void queueBoundNotification(String packageName) {
        // Before the registry is ready, the package is queued in service.groupIds and sent later
        // by flushPendingBindings.
        if (this.ready) {
            sendBoundBroadcast(packageName);
        } else {
            this.service.groupIds.add(packageName);
        }
    }

    public void purgeQuitGroups() {
        // Only quit (5) entries are removed; pending quits (2) stay so they can still be sent, and
        // the trimmed map is saved.
        Iterator<Map.Entry<String, GroupInfo>> it = this.groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, GroupInfo> pair = it.next();
            if (pair.getValue().status == 5) {
                it.remove();
            }
        }
        PushLog.info("Clearing quit group information.");
        this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                .putString("key_groups", GroupInfo.serialize(this.groups))
                .commit();
    }

    public BoundApplicationInfo buildBoundInfo(String package_name) {
        BoundApplicationInfo boundInfo = new BoundApplicationInfo();
        // Only the device id is filled in.
        boundInfo.deviceId = this.deviceId;
        return boundInfo;
    }

    private void sendBoundBroadcast(String targetPackage) {
        PushLog.info("Sending bound info to " + targetPackage);
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps in the stopped state. The
        // info comes from service.pushManager, setPackage limits delivery to the target, and the
        // second extra names this service's package.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("BOUNDED_APPLICATION_INFO", service.pushManager.buildBoundInfo(targetPackage));
        intent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME", service.getPackageName());
        intent.setPackage(targetPackage);
        BroadcastUtil.sendBroadcast(service, intent);
    }

    /**
     * Unknown ids become pending joins (1) with no key, while ids already in the map keep their
     * status, even 5. For ["a","b"] with a known, only b is added and true is returned; null, or
     * ids that are all known, return false with nothing saved.
     */
    public boolean addGroups(String[] ids) {
        if (ids == null) {
            return false;
        }
        boolean needSave = false;
        for (int i = 0; i < ids.length; ++i) {
            if (!this.groups.containsKey(ids[i])) {
                GroupInfo info = new GroupInfo(ids[i], 1, null);
                this.groups.put(info.id, info);
                needSave = true;
            }
        }
        if (needSave) {
            PushLog.info("Adding groups to local storage.");
            this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                    .putString("key_groups", GroupInfo.serialize(this.groups))
                    .commit();
        }
        return needSave;
    }

    /**
     * Known ids become pending quits (2) whatever their status, including pending joins; unknown
     * ids are ignored. Returns true only when at least one id matched and the map was saved.
     */
    public boolean removeGroups(String[] ids) {
        if (ids == null) {
            return false;
        }
        boolean needSave = false;
        for (int i = 0; i < ids.length; ++i) {
            if (this.groups.containsKey(ids[i])) {
                this.groups.get(ids[i]).status = 2;
                needSave = true;
            }
        }
        if (needSave) {
            PushLog.info("Removing groups from local storage.");
            this.service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                    .putString("key_groups", GroupInfo.serialize(this.groups))
                    .commit();
        }
        return needSave;
    }
}
