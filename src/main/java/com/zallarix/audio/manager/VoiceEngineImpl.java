/*
 * Keeps one process-wide instance whose fields (bound service, both listeners, device manager,
 * voice-message config and current channel id) are shared by every public method. The order of use
 * is Bound, then OnAudioServiceConnected, then Init or InitEx. Release must come before Unbound,
 * since Unbound clears the service that Release goes through. Commands meant for the engine funnel
 * through the private call helpers, which read the volatile service once per call. Upload,
 * download and polling skip the service and go to VoiceEngineHttpTask directly.
 */
package com.zallarix.audio.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.audio.speech.VoiceEngineExApi;
import com.zallarix.audio.speech.VoiceEngineExListener;
import com.zallarix.http.LogUtil;
import com.zallarix.http.VoiceEngineHttpTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Client side of the voice engine. Bound binds the engine service MyService; every call then goes
 * to it, and its events come back to the VoiceEngineCallBack and VoiceEngineExCallback given to
 * Init and InitEx. Init also starts VoiceDevManager, which routes the audio (earpiece, loudspeaker,
 * headsets) and reports device changes as DeviceResult. Uploads and downloads of voice messages go
 * through VoiceEngineHttpTask. Until the service is connected every call returns
 * API_RES_ENGINE_UNINIT.
 */
public class VoiceEngineImpl implements VoiceEngineExApi {
	private static final String TAG = "ALLTAG";
	/**
	 * Created lazily under the class lock in Instance and never cleared, so the listeners and
	 * config outlive an Unbound and a later Bound.
	 */
	private static VoiceEngineImpl instance;

	private Context mContext;
	/**
	 * Marked volatile because ServiceConnection callbacks run on the main thread while commands
	 * may come from any thread; the call helpers copy it to a local first.
	 */
	private volatile IServiceManager mService;
	private DyAudioServiceListener mServiceListener;
	private VoiceEngineCallBack mCallBack;
	private VoiceEngineExCallback mExCallBack;
	private VoiceDevManager mDevManager;
	private VoiceEngineConfigEx mConfigEx;
	/**
	 * Channel id stamped on device events: Init resets it to 0, each StartCall replaces it, and
	 * StopCall leaves it as it was.
	 */
	private int mChannelId;

	public interface VoiceEngineCallBack {
		void HeartBeatStatus(int channelId, int code, int result);

		void SpeakingLevelStatus(int channelId, int[] uid, float[] val, int size);

		void DeviceResult(int channelId, int status, int type, String name);

		void AuthResult(int channelId, int resultCode);

		void UserData(int channelId, int uid, byte[] data, int size);

		void RecordCall(int channelId, byte[] data, int size, int origin);

		void AudioPacketRxStatus(int channelId, int code);

		void RequestStatus(int channelId, int id, int code, String msg);

		void OppositeNetMonitor(int channelId, int id, int code, float qos);

		void NetworkTrafic(int channelId, int flag, String msg);

		void VoiceInfo(String info);

		void CallStatistic(int channelId, int sent_bytes, int recv_bytes, int rtt, String qos, String hostIp);
	}

	public interface VoiceEngineExCallback extends VoiceEngineExListener {
	}

	public interface DyAudioServiceListener {
		void OnAudioServiceConnected();

		void OnAudioServiceDisconnected();
	}

	public interface HttpsResultCallback {
		void OnResult(VoiceEngineHttpTask.HttpTaskResult result);
	}

	/**
	 * Synchronized so that two threads cannot both see null and create two instances.
	 */
	public static synchronized VoiceEngineImpl Instance() {
		if (instance == null) {
			instance = new VoiceEngineImpl();
		}
		return instance;
	}

	private VoiceEngineImpl() {
	}

	/** Forwards the service's call events to the VoiceEngineCallBack given to Init. */
	private final VoiceEngineCallBackAidl.Stub mCallBackAidl = new VoiceEngineCallBackAidl.Stub() {
		// Each forwarder rereads mCallBack on every event and drops the event while the listener
		// is null.
		public void HeartBeatStatus(int channelId, int code, int result) {
			if (mCallBack != null) mCallBack.HeartBeatStatus(channelId, code, result);
		}

		public void CallStatistic(int channelId, int sentBytes, int recvBytes, int rtt, String qos, String hostIp) {
			if (mCallBack != null) mCallBack.CallStatistic(channelId, sentBytes, recvBytes, rtt, qos, hostIp);
		}

		public void NetworkTrafic(int channelId, int flag, String msg) {
			if (mCallBack != null) mCallBack.NetworkTrafic(channelId, flag, msg);
		}

		public void SpeakingLevelStatus(int channelId, int[] uid, float[] level, int size) {
			if (mCallBack != null) mCallBack.SpeakingLevelStatus(channelId, uid, level, size);
		}

		public void RequestStatus(int channelId, int id, int code, String msg) {
			if (mCallBack != null) mCallBack.RequestStatus(channelId, id, code, msg);
		}

		public void UserData(int channelId, int uid, byte[] data, int size) {
			if (mCallBack != null) mCallBack.UserData(channelId, uid, data, size);
		}

		public void VoiceInfo(String info) {
			if (mCallBack != null) mCallBack.VoiceInfo(info);
		}

		public void AudioPacketRxStatus(int channelId, int code) {
			if (mCallBack != null) mCallBack.AudioPacketRxStatus(channelId, code);
		}

		public void RecordCall(int channelId, byte[] data, int size, int origin) {
			if (mCallBack != null) mCallBack.RecordCall(channelId, data, size, origin);
		}

		public void AuthResult(int channelId, int result) {
			if (mCallBack != null) mCallBack.AuthResult(channelId, result);
		}

		public void OppositeNetMonitor(int channelId, int id, int code, float qos) {
			if (mCallBack != null) mCallBack.OppositeNetMonitor(channelId, id, code, qos);
		}

		// The engine reports only a status here; it names no device.
		public void DeviceResult(int channelId, int status) {
			if (mCallBack != null) mCallBack.DeviceResult(channelId, status, VoiceTypesDef.DEVICE_TYPE.DEVICE_UNKNOWN.getValue(), "");
		}
	};

	/** Forwards the service's voice message events to the VoiceEngineExCallback given to InitEx. */
	private final VoiceEngineExCallBackAidl.Stub mExCallBackAidl = new VoiceEngineExCallBackAidl.Stub() {
		public void ConvertDyaCallback(int type, int rawType, byte[] audioBuf, int audioLen) {
			if (mExCallBack != null) mExCallBack.ConvertDyaCallback(type, rawType, audioBuf, audioLen);
		}

		public void VoiceExInfoCallback(String sInfo) {
			if (mExCallBack != null) mExCallBack.VoiceExInfoCallback(sInfo);
		}
	};

	/**
	 * Registers both forwarders before publishing mService, so no command reaches the service
	 * before its events can come back.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// asInterface gives null for a binder that is not a local IServiceManager; the
			// connection is then logged and left unused.
			IServiceManager service = IServiceManager.Stub.asInterface(binder);
			if (service == null) {
				LogUtil.e(TAG, "VoiceEngineImpl no engine service in " + binder);
				return;
			}
			try {
				service.registerCallback(mCallBackAidl);
				service.registerExCallback(mExCallBackAidl);
			} catch (RemoteException e) {
				LogUtil.e(TAG, e.toString());
				// Returning here leaves mService null, so commands keep answering
				// API_RES_ENGINE_UNINIT and OnAudioServiceConnected is not sent.
				return;
			}
			mService = service;
			if (mServiceListener != null) {
				mServiceListener.OnAudioServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Commands fail with API_RES_ENGINE_UNINIT from this point until onServiceConnected
			// runs again and re-registers both forwarders.
			mService = null;
			if (mServiceListener != null) {
				mServiceListener.OnAudioServiceDisconnected();
			}
		}
	};

	/**
	 * Only one listener is kept; a new call replaces the old one, and null turns the notices off.
	 */
	public void RegisterAudioServiceListener(DyAudioServiceListener listener) {
		mServiceListener = listener;
	}

	@Override
	public void Bound(Context context) {
		// Keeps the application context so the binding does not depend on an Activity; Init later
		// gives this same context to VoiceDevManager.
		mContext = context.getApplicationContext();
		// Binding completes later. mService is set only in onServiceConnected, so calls made right
		// after Bound return API_RES_ENGINE_UNINIT.
		mContext.bindService(new Intent(mContext, MyService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void Unbound() {
		IServiceManager service = mService;
		// Cleared before unregistering, so commands from other threads stop reaching the service
		// at once.
		mService = null;
		if (service != null) {
			try {
				service.unregisterCallback(mCallBackAidl);
				service.unregisterExCallback(mExCallBackAidl);
			} catch (RemoteException e) {
				LogUtil.e(TAG, e.toString());
			}
		}
		// Skips unbinding when Bound was never called or Unbound already ran; unbindService on a
		// connection that is not bound throws IllegalArgumentException.
		if (mContext != null) {
			mContext.unbindService(mConnection);
			mContext = null;
		}
	}

	private interface ServiceCall<T> {
		T run(IServiceManager service) throws RemoteException;
	}

	/** Runs one call on the service; fail when there is none or the call fails. */
	private <T> T call(ServiceCall<T> serviceCall, T fail) {
		// A single read, so the null check and the call use the same service even if a disconnect
		// clears the field in the meantime.
		IServiceManager service = mService;
		if (service == null) {
			return fail;
		}
		try {
			return serviceCall.run(service);
		} catch (RemoteException e) {
			LogUtil.e(TAG, e.toString());
			return fail;
		}
	}

	/**
	 * Overload for int commands: an absent service and a RemoteException both give
	 * API_RES_ENGINE_UNINIT, and the boxed result is unboxed on return.
	 */
	private int call(ServiceCall<Integer> serviceCall) {
		return call(serviceCall, VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue());
	}

	// Call engine

	public int Init(VoiceEngineCallBack callback, VoiceEngineConfig cfg) {
		mCallBack = callback;
		// Reset so that device events before the next StartCall report channel 0.
		mChannelId = 0;
		int ret = call(s -> s.init(cfg));
		// The device manager is replaced only on success; a failing Init leaves running any
		// manager from an earlier successful Init.
		if (ret == VoiceTypesDef.API_RES_OK) {
			if (mDevManager != null) {
				// Stops the previous manager, so a repeated Init leaves only one running.
				mDevManager.stop();
			}
			mDevManager = new VoiceDevManager(mContext, cfg.getAutoSwitchSpeeker(), mService);
			mDevManager.setListener((status, type, devName) -> {
				// mChannelId is read when the event fires, so a device change during a call
				// carries the channel of the latest StartCall.
				if (mCallBack != null) mCallBack.DeviceResult(mChannelId, status.getValue(), type.getValue(), devName);
			});
			mDevManager.start();
		}
		return ret;
	}

	public int Release() {
		if (mDevManager != null) {
			// Device routing stops even with no service; the engine release below then returns
			// API_RES_ENGINE_UNINIT.
			mDevManager.stop();
			mDevManager = null;
		}
		return call(s -> s.release());
	}

	public int StartCall(VoiceEngineCallParam param) {
		// Stored before the call and kept even if startCall fails or the service is absent.
		mChannelId = param.getChannelId();
		return call(s -> s.startCall(param));
	}

	public int StopCall(int channelId) {
		return call(s -> s.stopCall(channelId));
	}

	public int Pause() {
		return call(s -> s.pause());
	}

	public int Resume() {
		return call(s -> s.resume());
	}

	public int StartRecordData(float duration) {
		return call(s -> s.startRecordData(duration));
	}

	public int StopRecordData() {
		return call(s -> s.stopRecordData());
	}

	public int StartRecordCall(int recordId, String recordFile, int vipId, int roleId) {
		return call(s -> s.startRecordCall(recordId, recordFile, vipId, roleId));
	}

	public int stopRecordCall(int recordId) {
		return call(s -> s.stopRecordCall(recordId));
	}

	public int EnableMic(boolean enable, int playerId) {
		return call(s -> s.enableMic(enable, playerId));
	}

	public int AdjustMicVol(float volume, int playerId) {
		return call(s -> s.adjustMicVol(volume, playerId));
	}

	public int EnablePlay(boolean enable, int playerId, int streamType) {
		return call(s -> s.enablePlay(enable, playerId, streamType));
	}

	public int AdjustPlayerVol(float volume, int playerId, int streamType) {
		return call(s -> s.adjustPlayerVol(volume, playerId, streamType));
	}

	/** "uid volume" pairs joined by commas, or null when nobody speaks or there is no engine. */
	public String QuerySpeakers(int index) {
		// A RemoteException also yields null here.
		return call(s -> s.querySpeakers(index), null);
	}

	/** API_PARAM_AUDIO_DEVICE switches the audio device by name (VoiceTypesDef's names or a Bluetooth one). */
	@Override
	public int SetCtrlParam(int key, String value) {
		if (key == VoiceTypesDef.API_PARAM_AUDIO_DEVICE) {
			// This key never goes to the service; before a successful Init there is no device
			// manager to switch devices with.
			return mDevManager == null ? VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue() : mDevManager.switchDevice(value);
		}
		return call(s -> s.setCtrlParam(key, value));
	}

	/** API_PARAM_AUDIO_DEVICE gives the name of the device in use. */
	@Override
	public String GetCtrlParam(int key, String value) {
		if (key == VoiceTypesDef.API_PARAM_AUDIO_DEVICE) {
			// Returns null before a successful Init, or after Release.
			return mDevManager == null ? null : mDevManager.getConnectingDevName();
		}
		return call(s -> s.getCtrlParam(key, value), null);
	}

	// Voice messages

	@Override
	public int InitEx(VoiceEngineExCallback callback, VoiceEngineConfigEx cfg) {
		// Stored before the call, so both stay set even if InitEx fails; DownloadAudio later reads
		// the download directory from mConfigEx.
		mExCallBack = callback;
		mConfigEx = cfg;
		return call(s -> s.InitEx(cfg.getUsername(), cfg.getProductId(), cfg.getProductName(), cfg.getLogDir(),
				cfg.getDyaDir(), cfg.getDownloadDir(), cfg.getDyaLong(), cfg.getbOtherAudioApiFirst()));
	}

	@Override
	public int ReleaseEx() {
		return call(s -> s.ReleaseEx());
	}

	@Override
	public int RecordAudio(int recordId, int maxDuration) {
		return call(s -> s.RecordAudio(recordId, maxDuration));
	}

	@Override
	public int IsAudioRecording() {
		return call(s -> s.IsAudioRecording());
	}

	/** Appends the recorded file's path. */
	@Override
	public int StopRecordAudio(StringBuilder outputPath) {
		// null covers a missing service, a RemoteException and a null path from the service alike;
		// all three return API_RES_ENGINE_UNINIT and leave outputPath untouched.
		String path = call(s -> s.StopRecordAudio(), null);
		if (path == null) {
			return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
		}
		outputPath.append(path);
		return VoiceTypesDef.API_RES_OK;
	}

	@Override
	public float RecordAudioVolume(int recordId) {
		// On failure the result is the int value of API_RES_ENGINE_UNINIT widened to float.
		return call(s -> s.RecordAudioVolume(recordId), (float) VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue());
	}

	@Override
	public int AdjustAudioRecordVol(float vol) {
		return call(s -> s.AdjustAudioRecordVol(vol));
	}

	@Override
	public int PlayAudio(String filePath, int playId, String fileHash) {
		return call(s -> s.PlayAudio(filePath, playId, fileHash));
	}

	@Override
	public int PlayAudioFromFile(String filePath, int playId) {
		return call(s -> s.PlayAudioFromFile(filePath, playId));
	}

	@Override
	public int StopPlayAudio(String filePath) {
		return call(s -> s.StopPlayAudio(filePath));
	}

	@Override
	public int PausePlayAudio(String audioPath, boolean bPause) {
		return call(s -> s.PausePlayAudio(audioPath, bPause));
	}

	@Override
	public int IsAudioPlaying(String audioPath) {
		return call(s -> s.IsAudioPlaying(audioPath));
	}

	@Override
	public int SetAudioPlayPos(String filePath, int startMs) {
		return call(s -> s.SetAudioPlayPos(filePath, startMs));
	}

	@Override
	public int GetAudioPlayPos(String filePath) {
		return call(s -> s.GetAudioPlayPos(filePath));
	}

	@Override
	public int AudioDuration(String filePath) {
		return call(s -> s.AudioDuration(filePath));
	}

	@Override
	public float PlayAudioVolume(String filePath, int cmd) {
		// Uses the same float failure value as RecordAudioVolume.
		return call(s -> s.PlayAudioVolume(filePath, cmd), (float) VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue());
	}

	@Override
	public int AdjustAudioPlayVol(float vol) {
		return call(s -> s.AdjustAudioPlayVol(vol));
	}

	public int StartTranscribe(String filePath) {
		return call(s -> s.StartTranscribe(filePath));
	}

	public int StopTranscribe() {
		return call(s -> s.StopTranscribe());
	}

	@Override
	public int RecordAndPlay() {
		return call(s -> s.RecordAndPlay());
	}

	@Override
	public int StopRecordPlay() {
		return call(s -> s.StopRecordPlay());
	}

	@Override
	public int IsAudioRecordAndPlaying() {
		return call(s -> s.IsAudioRecordAndPlaying());
	}

	@Override
	public int SetAudioMix(int trackId, int nLoop, int nVolume, String filePath) {
		return call(s -> s.SetAudioMix(trackId, nLoop, nVolume, filePath));
	}

	@Override
	public int GetAudioMixState(int trackId) {
		return call(s -> s.GetAudioMixState(trackId));
	}

	@Override
	public int ConvertDyaFormat(String srcPath, int srcFlag, String destPath, int destFlag, int compLevel, VoiceEngineExCallback callback) {
		// A null callback keeps the listener set by InitEx; a non-null one replaces it for all
		// later voice-message events, not only for this conversion.
		if (callback != null) {
			mExCallBack = callback;
		}
		return call(s -> s.ConvertDyaFormat(srcPath, srcFlag, destPath, destFlag, compLevel));
	}

	/**
	 * Uploads a recorded message: a multipart POST of the file with its duration and title to url.
	 * The result is polled with PollLoadTask under recordId; its text is the message's id on the
	 * server (the URL it is downloaded from).
	 */
	@Override
	public int UploadAudio(int recordId, String srcPath, int duration, String title, String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Example: duration 12 and title greeting become the form fields duration=12 and
		// title=greeting, sent beside a file part named file.
		params.put("duration", String.valueOf(duration));
		params.put("title", title);
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", new File(srcPath));
		// Goes straight to VoiceEngineHttpTask, so uploads need neither a bound service nor
		// InitEx.
		return VoiceEngineHttpTask.Instance().UploadFiles(recordId, url, new HashMap<String, String>(), params, files);
	}

	/**
	 * Downloads a message by the id the upload gave (its URL) into InitEx's download directory. The
	 * result, polled with PollLoadTask under rid, holds the saved file's path.
	 */
	@Override
	public int DownloadAudio(int rid, int duration, String audioId) {
		// Checked before any network work, since without InitEx, or with an empty directory, there
		// is nowhere to save the file.
		if (mConfigEx == null || mConfigEx.getDownloadDir().isEmpty()) {
			return VoiceTypesDef.VOICE_API_RES.API_RES_DOWNLOAD_DIR_NULL.getValue();
		}
		// The saved name is the id's text after its last slash: a/b/c.dya gives c.dya. An id with
		// no slash is used whole, because lastIndexOf gives -1 and substring then starts at 0.
		String name = audioId.substring(audioId.lastIndexOf('/') + 1);
		return VoiceEngineHttpTask.Instance().DownloadAudio(rid, 1, audioId, mConfigEx.getDownloadDir(), name);
	}

	@Override
	public VoiceEngineHttpTask.HttpTaskResult PollLoadTask() {
		return VoiceEngineHttpTask.Instance().PollLoadTask();
	}
}
