package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Song engine events that MyService hands to its bound clients, as in
 * audioclient.SongEngineListener.
 */
public interface SongEngineCallBackAidl extends IInterface {
	public void VoiceRecordStatus(int status) throws RemoteException;

	public void SongInfo(String msg) throws RemoteException;

	/** In-process binder, as VoiceEngineCallBackAidl.Stub. */
	public static abstract class Stub extends Binder implements SongEngineCallBackAidl {
		private static final String DESCRIPTOR = "com.zallarix.audio.manager.SongEngineCallBackAidl";

		public Stub() {
			// Same in-process registration as VoiceEngineCallBackAidl.Stub: queryLocalInterface on
			// this binder returns the object itself.
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
