/*
 * Declares twelve event methods. Each one is declared to throw RemoteException, and all but
 * VoiceInfo start with a channel id. VoiceEngineImpl implements them by passing each argument
 * straight to its own VoiceEngineCallBack, and it drops the event while that listener is null.
 */
package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Call engine events that MyService hands to its bound clients, one method per
 * audioclient.VoiceEngineListener method.
 */
public interface VoiceEngineCallBackAidl extends IInterface {
	public void HeartBeatStatus(int channelId, int code, int result) throws RemoteException;

	public void CallStatistic(int channelId, int sentBytes, int recvBytes, int rtt, String qos, String hostIp) throws RemoteException;

	public void NetworkTrafic(int channelId, int flag, String msg) throws RemoteException;

	public void SpeakingLevelStatus(int channelId, int[] uid, float[] level, int size) throws RemoteException;

	public void RequestStatus(int channelId, int id, int code, String msg) throws RemoteException;

	public void UserData(int channelId, int uid, byte[] data, int size) throws RemoteException;

	public void VoiceInfo(String info) throws RemoteException;

	public void AudioPacketRxStatus(int channelId, int code) throws RemoteException;

	/**
	 * VoiceEngineImpl forwards data as the same array reference, without copying it.
	 */
	public void RecordCall(int channelId, byte[] data, int size, int origin) throws RemoteException;

	public void AuthResult(int channelId, int result) throws RemoteException;

	public void OppositeNetMonitor(int channelId, int id, int code, float qos) throws RemoteException;

	/**
	 * VoiceEngineImpl widens this into its four-argument DeviceResult, adding type DEVICE_UNKNOWN
	 * and an empty device name.
	 */
	public void DeviceResult(int channelId, int status) throws RemoteException;

	/**
	 * In-process binder: the service runs in the app's own process and calls the object
	 * directly.
	 */
	public static abstract class Stub extends Binder implements VoiceEngineCallBackAidl {
		private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineCallBackAidl";

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface on it returns
			// the object itself.
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
