package com.zallarix.identifyhandle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads the major device class of paired Bluetooth devices that are connected.
 */
public class Identifyhandle {
	 /**
	  * Returns one slot per bonded device in set order; a slot stays 0 when its device is not
	  * connected. Any exception returns the array as filled so far. A device without a Bluetooth
	  * adapter gets an empty array.
	  */
	 public static int[] CheckIsHandle(){
		 BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 if (bluetoothAdapter == null) {
			 return new int[0];
		 }
		 Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		 int m[] = new int[pairedDevices.size()];
		 try {
			 // getConnectionState and isConnected are hidden methods, so they are reached by
			 // reflection.
			 Method getConState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",(Class[]) null);
			 getConState.setAccessible(true);
			 int state = (Integer)getConState.invoke(bluetoothAdapter, (Object[]) null);
			// If the adapter as a whole is not connected, every slot stays 0.
			if (state == BluetoothAdapter.STATE_CONNECTED) {
				int i = 0;
				Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
		         while (iterator.hasNext()) {
		        	 BluetoothDevice device = iterator.next();
		        	 Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected",(Class[]) null);
		        	 isConnected.setAccessible(true);
		        	 boolean is_connected=(Boolean) isConnected.invoke(device,(Object[]) null);
	        		if(device != null && is_connected) {
						m[i] = device.getBluetoothClass().getMajorDeviceClass();
				     }
	        		// The index advances for unconnected devices too, so each slot matches the
	        		// device's position in iteration order.
	        		i++;
		         }
			}
		 }catch (Exception e){							
		 }
		 return m;
	 }
}
