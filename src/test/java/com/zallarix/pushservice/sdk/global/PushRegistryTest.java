package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushRegistryTest {
    @Test
    public void groupChangesWaitForSyncAndQuitGroupsArePurged() {
        ZallarixPushService service = Robolectric.buildService(ZallarixPushService.class).get();
        PushRegistry registry = new PushRegistry(service);
        assertTrue(registry.addGroups(new String[]{"a", "b"}));
        assertFalse(registry.addGroups(new String[]{"a"}));
        assertFalse(registry.addGroups(null));
        assertEquals(GroupInfo.STATUS_TO_JOIN, registry.groups.get("a").status);

        assertFalse(registry.removeGroups(new String[]{"unknown"}));
        assertTrue(registry.removeGroups(new String[]{"a", "unknown"}));
        assertEquals(GroupInfo.STATUS_TO_QUIT, registry.groups.get("a").status);

        registry.groups.get("a").status = GroupInfo.STATUS_QUITTED;
        registry.purgeQuitGroups();
        assertEquals(Collections.singleton("b"), registry.groups.keySet());
        Map<String, GroupInfo> stored = GroupInfo.parse(service.getSharedPreferences("ZALLARIX_PUSH_STORAGE",
                Context.MODE_MULTI_PROCESS).getString("key_groups", null));
        assertEquals(Collections.singleton("b"), stored.keySet());
        assertEquals(GroupInfo.STATUS_TO_JOIN, stored.get("b").status);
    }
}
