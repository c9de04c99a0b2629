/*
 * Declares a two-method Binder callback interface and the Stub and Proxy pair that carries those
 * calls across processes. A caller converts an IBinder with Stub.asInterface: in the same process
 * it gets the Stub subclass itself, otherwise it gets a Proxy. The Proxy writes the descriptor
 * token and the arguments into a Parcel and calls transact. On the receiving side, onTransact
 * checks the token, reads the arguments in the order the Proxy wrote them, and dispatches to the
 * subclass's implementation. Transaction codes and argument order must therefore match on both
 * ends.
 */
package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VoiceEngineExCallBackAidl extends IInterface {
	/**
	 * 返回音频buffer数据
	 * 
	 * @param type 音频数据类型
	 * @param rawType 原始音频类型
	 * @param audioBuf 音频数据
	 * @param audioLen 音频数据长度
	 */
	public void ConvertDyaCallback(final int type, final int rawType,
			final byte[] audioBuf, final int audioLen) throws RemoteException;

	/**
	 * 返回音频服务状态
	 */
	public void VoiceExInfoCallback(final String sInfo) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			VoiceEngineExCallBackAidl {
		/**
		 * This string is both the token that enforceInterface checks and the key that
		 * queryLocalInterface matches, so the two ends must use identical text.
		 */
		private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineExCallBackAidl";
		/**
		 * The Proxy sends these same constants and onTransact switches on them, so renumbering one
		 * side sends calls to the wrong method.
		 */
		static final int TRANSACTION_ConvertDyaCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_VoiceExInfoCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.zallarix.audio.manager.VoiceEngineExCallBackAidl interface,
		 * generating a proxy if needed.
		 */
		public static VoiceEngineExCallBackAidl asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// This returns the object registered by attachInterface only when obj lives in this
			// process. Otherwise it returns null and the remote binder is wrapped in a Proxy.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof VoiceEngineExCallBackAidl))) {
				return ((VoiceEngineExCallBackAidl) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Descriptor queries are answered directly, without an interface token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_ConvertDyaCallback: {
				// A Parcel whose leading token is not DESCRIPTOR is rejected before any argument
				// is read.
				data.enforceInterface(DESCRIPTOR);
				final int _type = data.readInt();
				final int _rawType = data.readInt();
				// createByteArray yields null when the sender wrote a null array. audioLen travels
				// separately and is never compared with the array length.
				final byte[] _audioBuf = data.createByteArray();
				final int _audioLen = data.readInt();
				this.ConvertDyaCallback(_type, _rawType, _audioBuf, _audioLen);
				// This lets the Proxy's readException return normally after the callback
				// completes.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_VoiceExInfoCallback: {
				data.enforceInterface(DESCRIPTOR);
				final String sInfo = data.readString();
				this.VoiceExInfoCallback(sInfo);
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		private static class Proxy implements VoiceEngineExCallBackAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void ConvertDyaCallback(final int type, final int rawtype,
					final byte[] audioBuf, final int audioLen) throws RemoteException {
				// Both Parcels come from a shared pool and are recycled in the finally block, even
				// when transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(rawtype);
					_data.writeByteArray(audioBuf);
					_data.writeInt(audioLen);
					// Flags of 0 make this a synchronous call that blocks until the receiver's
					// onTransact returns.
					mRemote.transact(Stub.TRANSACTION_ConvertDyaCallback, _data, _reply, 0);
					// This rethrows any exception that the remote side recorded in the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 返回音频服务状态
			 */
			public void VoiceExInfoCallback(String sInfo)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sInfo);
					mRemote.transact(Stub.TRANSACTION_VoiceExInfoCallback,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
