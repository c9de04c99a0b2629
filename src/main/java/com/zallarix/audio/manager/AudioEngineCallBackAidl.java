package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Audio engine events (captured data, status) that MyService hands to its bound clients, as in
 * audioclient.AudioEngineListener.
 */
public interface AudioEngineCallBackAidl extends IInterface {
	/**
	 * The engine's captured audio; length is passed alongside data rather than taken from
	 * data.length.
	 */
	public void RecordData(byte[] data, int length) throws RemoteException;

	public void AudioStatus(String msg) throws RemoteException;

	/** In-process binder, as VoiceEngineCallBackAidl.Stub. */
	public static abstract class Stub extends Binder implements AudioEngineCallBackAidl {
		private static final String DESCRIPTOR = "com.zallarix.audio.manager.AudioEngineCallBackAidl";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
			// returns it and the service calls it without marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
