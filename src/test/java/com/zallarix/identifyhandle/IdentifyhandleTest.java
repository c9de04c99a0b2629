/*
 * Checks Identifyhandle.CheckIsHandle, which returns an int array of two slots derived from the
 * bonded Bluetooth devices and the adapter's connection state. setUp turns the adapter on and
 * bonds two devices in a fixed order, the first connected and the second not, each with its own
 * device class. adapterConnectionState swaps a dynamic proxy into the adapter's private mService
 * field, so the adapter reports whatever connection state a test chooses.
 */
package com.zallarix.identifyhandle;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetooth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IdentifyhandleTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        // A LinkedHashSet keeps the insertion order, so the connected device is always the first
        // bonded device.
        bonded.add(device("00:11:22:33:44:55", true, 0x0508));
        bonded.add(device("00:11:22:33:44:66", false, 0x0404));
        shadowOf(adapter).setBondedDevices(bonded);
    }

    private static BluetoothDevice device(String address, boolean connected, int deviceClass) {
        // Shadow devices are made directly, since the shadow adapter only returns devices it has
        // been given.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setConnected(connected);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /** The host's Bluetooth service, reporting the adapter's connection state. */
    private void adapterConnectionState(int state) {
        // The proxy answers only getAdapterConnectionState and returns null for every other
        // method.
        IBluetooth service = (IBluetooth) Proxy.newProxyInstance(IBluetooth.class.getClassLoader(),
                new Class<?>[]{IBluetooth.class}, (proxy, method, args) ->
                        method.getName().equals("getAdapterConnectionState") ? state : null);
        // Replaces the adapter's service binder, so its connection-state query reaches the proxy.
        ReflectionHelpers.setField(adapter, "mService", service);
    }

    @Test
    public void connectedGamepadReportsItsMajorClass() {
        adapterConnectionState(BluetoothAdapter.STATE_CONNECTED);
        // The first slot carries the connected device's major class, PERIPHERAL; the second slot
        // stays 0.
        assertArrayEquals(new int[]{BluetoothClass.Device.Major.PERIPHERAL, 0}, Identifyhandle.CheckIsHandle());
    }

    @Test
    public void adapterNotConnectedLeavesEverySlotZero() {
        adapterConnectionState(BluetoothAdapter.STATE_DISCONNECTED);
        // When the adapter reports disconnected, the bonded devices give no result and both slots
        // stay 0.
        assertArrayEquals(new int[]{0, 0}, Identifyhandle.CheckIsHandle());
    }
}
