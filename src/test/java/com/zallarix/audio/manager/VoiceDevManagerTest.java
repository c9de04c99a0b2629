/*
 * Checks that VoiceDevManager filters a Bluetooth device that is not an audio headset out of its
 * headset handling. The shadow adapter's HEADSET proxy reports one connected device named Galaxy
 * Watch. After start and an idle of the main looper, no listener event names the watch. The
 * connected-device list holds only the earpiece and speaker names, and no headset is reported.
 */
package com.zallarix.audio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceDevManagerTest {
    /**
     * Builds a shadow device with this address and name; the name is what the manager's filter
     * sees.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void aConnectedWatchIsNeitherListedNorReportedAsAHeadset() {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_CONNECT is granted so the manager may query connected devices on newer SDKs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device("00:11:22:33:44:55", "Galaxy Watch"));
        // Any caller asking for the HEADSET profile gets this proxy, so the watch appears as a
        // connected headset device.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        VoiceDevManager manager = new VoiceDevManager(app, 0, null);
        List<String> plugged = new ArrayList<>();
        manager.setListener((status, type, name) -> plugged.add(status + " " + name));
        manager.start();
        // Lets the profile callback and anything the manager posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Events are recorded as status and name; none may mention the watch.
        assertTrue(plugged.toString(), plugged.stream().noneMatch(event -> event.contains("Watch")));
        // Only the earpiece and speaker names remain, comma-joined.
        assertEquals("听筒,扬声器", manager.getConnectedDevName());
        assertFalse(manager.getIsHeadsetConnected());
    }
}
