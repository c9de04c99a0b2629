/*
 * Checks that MyTools refuses work while its module is not verified. InitModule returns -1 and
 * sends exactly one Unity message, "PubSFGO", "OnInitCallback", with a "-1:" reason. CmdCall,
 * UpdateUserID and EnableGatherDimensions return -1 and GetVersion gives 0.
 */
package com.zallarix.safemodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

    @Before
    public void setUp() {
        // The list is static, so the count of one below sees only this test's message.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void initModuleReportsNotVerifiedThroughTheCallback() {
        // SetParm(3, true) adds an entry; RemoveParm with the same arguments below must leave
        // _parmList empty, so no static state carries over.
        MyTools.GetInstance().SetParm(3, true);
        int result = MyTools.InitModule(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), "1001", "",
                "official", "1", "42", "token", "1", 0, 3, 5, 60);

        assertEquals(-1, result);
        assertEquals(1, UnityPlayer.sentMessages.size());
        // Each entry holds object name, method name and payload, in that order.
        assertArrayEquals(new String[]{"PubSFGO", "OnInitCallback", "-1:safe module not available: not verified"},
                UnityPlayer.sentMessages.get(0));
        MyTools.GetInstance().RemoveParm(3, true);
        assertEquals(0, MyTools._parmList.size());
    }

    @Test
    public void callsOfTheUnverifiedModuleAreRefused() {
        assertEquals(-1, MyTools.CmdCall(1));
        assertEquals(-1, MyTools.UpdateUserID("42"));
        assertEquals(-1, MyTools.EnableGatherDimensions());
        assertEquals(0, MyTools.GetVersion());
    }
}
