/*
 * Checks that NetWorkStateMgr registers a network callback with ConnectivityManager and turns its
 * events into listener calls carrying the old and new network types. It also checks that the two
 * local IP helpers agree.
 */
package com.zallarix.uploaddata.upload.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateMgrTest {

    @Test
    public void listenersHearTheStateAndEachChange() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        NetworkChangeListener listener = (oldType, newType) -> heard.add(oldType + ">" + newType);
        NetWorkStateMgr mgr = new NetWorkStateMgr(app);

        mgr.addListener(listener);
        // Two registrations of the same listener still give one call per event below, so the
        // duplicate is not kept.
        mgr.addListener(listener);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The manager's constructor has registered this callback; Robolectric's shadow exposes it
        // so that events can be fired by hand.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        callback.onAvailable(connectivity.getActiveNetwork());
        callback.onAvailable(connectivity.getActiveNetwork());

        // -2 before the first check, then 1 (mobile, Robolectric's default network); no change, no call.
        assertEquals(List.of("-2>-2", "-2>1"), heard);
        assertEquals(1, mgr.getNetType());
    }

    @Test
    public void localIpAsLongPacksTheFourBytes() {
        String ip = NetWorkStateMgr.getLocalIpAddress();
        long expected = 0;
        for (String part : ip.isEmpty() ? new String[0] : ip.split("\\.")) {
            expected = (expected << 8) + Long.parseLong(part);
        }
        assertEquals(expected, NetWorkStateMgr.getLocalIpAsLong());
    }
}
