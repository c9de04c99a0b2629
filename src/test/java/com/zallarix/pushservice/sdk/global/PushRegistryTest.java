/*
 * Checks PushRegistry's group bookkeeping on a ZallarixPushService built by Robolectric. The first
 * test moves groups through the to-join, to-quit and quitted states. It then checks that purging
 * also rewrites the "key_groups" entry in ZALLARIX_PUSH_STORAGE. The second test starts a local
 * PushServer and points both PushConfig server URLs at it. It seeds storage with a registration
 * holding a pending quit, then checks that loadRegistration sends that quit once and leaves it
 * pending when the server refuses it.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.KeyCipher;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import servers.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistryTest {
    @Test
    public void groupChangesWaitForSyncAndQuitGroupsArePurged() {
        ZallarixPushService service = Robolectric.buildService(ZallarixPushService.class).get();
        PushRegistry registry = new PushRegistry(service);
        // addGroups is true only when something new is added; repeating "a" or passing null gives
        // false.
        assertTrue(registry.addGroups(new String[]{"a", "b"}));
        assertFalse(registry.addGroups(new String[]{"a"}));
        assertFalse(registry.addGroups(null));
        // A new group stays STATUS_TO_JOIN until a sync confirms it.
        assertEquals(GroupInfo.STATUS_TO_JOIN, registry.groups.get("a").status);

        // Only unknown ids give false; one known id among them is enough for true, and the unknown
        // one is ignored.
        assertFalse(registry.removeGroups(new String[]{"unknown"}));
        assertTrue(registry.removeGroups(new String[]{"a", "unknown"}));
        assertEquals(GroupInfo.STATUS_TO_QUIT, registry.groups.get("a").status);

        // No server runs in this test, so the quit is marked as confirmed by hand.
        registry.groups.get("a").status = GroupInfo.STATUS_QUITTED;
        registry.purgeQuitGroups();
        // Purging drops only quitted groups; "b", still waiting to join, is kept.
        assertEquals(Collections.singleton("b"), registry.groups.keySet());
        // Reading back the stored JSON shows the purge was saved, not only applied in memory.
        Map<String, GroupInfo> stored = GroupInfo.parse(service.getSharedPreferences("ZALLARIX_PUSH_STORAGE",
                Context.MODE_MULTI_PROCESS).getString("key_groups", null));
        assertEquals(Collections.singleton("b"), stored.keySet());
        assertEquals(GroupInfo.STATUS_TO_JOIN, stored.get("b").status);
    }

    /**
     * The 20 s limit fails the test if the refused quit is retried in a loop.
     */
    @Test(timeout = 20000)
    public void quitRefusedByTheServerStaysPendingInsteadOfRetryingForever() throws Exception {
        PushServer server = new PushServer();
        // Both URLs point at the local server, so whichever one the registry picks reaches it.
        PushConfig.apsServerUrl = PushConfig.aps4ServerUrl = server.start();
        try {
            ZallarixPushService service = Robolectric.buildService(ZallarixPushService.class).get();
            service.groupIds = new HashSet<>(); // as the service's start sets it: no app waits for its binding
            // A registration kept from before, with a quit still to send; this server does not know the device.
            service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit()
                    .putString("device_id", "device-7")
                    .putString("encryption_key_encry", KeyCipher.encrypt("a2V5LWRldmljZS03"))
                    .putString("key_groups", GroupInfo.serialize(Collections.singletonMap("guild-7",
                            new GroupInfo("guild-7", GroupInfo.STATUS_TO_QUIT, "a2V5LWd1aWxkLTc="))))
                    .commit();
            PushRegistry registry = new PushRegistry(service);
            // The stored registration still loads (true) even though its pending quit is refused.
            assertTrue(registry.loadRegistration());
            assertEquals(GroupInfo.STATUS_TO_QUIT, registry.groups.get("guild-7").status);
            // Exactly one quit request in the log shows it was sent once and not repeated.
            assertEquals(Collections.singletonList("/api/quitGroup?deviceId=device-7&groupId=guild-7"), server.requests());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
