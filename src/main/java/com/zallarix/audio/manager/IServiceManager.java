/*
 * Declares the full command set of the engine service in three groups, plus register and
 * unregister pairs for four kinds of event listener. Every method outside those pairs returns a
 * status code or a value and may throw RemoteException. VoiceEngineImpl wraps each call so that a
 * missing service or a RemoteException becomes API_RES_ENGINE_UNINIT, and it treats
 * VoiceTypesDef.API_RES_OK as success. The nested Stub tags the service's binder with its
 * descriptor, and asInterface turns the binder a client receives on connection back into this
 * interface.
 */
package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The engine service's interface (MyService.onBind): each call goes to the service's AudioClient,
 * and clients register here for the engine's events.
 */
public interface IServiceManager extends IInterface {
	// Event callbacks
	public void registerCallback(VoiceEngineCallBackAidl callback) throws RemoteException;
	/**
	 * VoiceEngineImpl.Unbound passes here the very Stub object it registered in
	 * onServiceConnected, and does so before it unbinds.
	 */
	public void unregisterCallback(VoiceEngineCallBackAidl callback) throws RemoteException;
	public void registerExCallback(VoiceEngineExCallBackAidl callback) throws RemoteException;
	public void unregisterExCallback(VoiceEngineExCallBackAidl callback) throws RemoteException;
	public void registerAudioEngineCallback(AudioEngineCallBackAidl callback) throws RemoteException;
	public void unregisterAudioEngineCallback(AudioEngineCallBackAidl callback) throws RemoteException;
	public void registerSongEngineCallback(SongEngineCallBackAidl callback) throws RemoteException;
	public void unregisterSongEngineCallback(SongEngineCallBackAidl callback) throws RemoteException;

	// Call engine
	public int init(VoiceEngineConfig voiceConfig) throws RemoteException;
	public int init2(VoiceEngineConfig2 voiceConfig) throws RemoteException;
	/**
	 * VoiceEngineImpl copies the param's channel id before making this call and keeps that id even
	 * if the call fails.
	 */
	public int startCall(VoiceEngineCallParam voiceParam) throws RemoteException;
	public int startCall2(VoiceEngineCallParam2 voiceParam) throws RemoteException;
	/**
	 * VoiceEngineImpl.StopCall passes a channel id as res.
	 */
	public int stopCall(int res) throws RemoteException;
	public int pause() throws RemoteException;
	public int resume() throws RemoteException;
	public int release() throws RemoteException;
	/**
	 * VoiceEngineImpl answers API_PARAM_AUDIO_DEVICE through its device manager, so that key never
	 * reaches this method or getCtrlParam from that class.
	 */
	public int setCtrlParam(int myKey, String value) throws RemoteException;
	public String getCtrlParam(int myKey, String value) throws RemoteException;
	public String querySpeakers(int index) throws RemoteException;
	public int printLog(String log) throws RemoteException;
	public int switchSpeaker(boolean isSpeakerOn) throws RemoteException;
	public int startRecordCall(int userid, String key, int workerId, int engineKind) throws RemoteException;
	public int stopRecordCall(int res) throws RemoteException;
	public int startRecordData(float secondsPerFrame) throws RemoteException;
	public int stopRecordData() throws RemoteException;
	public int adjustMicVol(float micGain, int engineKind) throws RemoteException;
	public int enableMic(boolean isMicEnable, int engineKind) throws RemoteException;
	public int enablePlay(boolean isPlayEnable, int userId, int engineKind) throws RemoteException;
	public int adjustPlayerVol(float playGain, int userId, int engineKind) throws RemoteException;
	public float getMicVolLevel(int index) throws RemoteException;
	public int playAudio(String wavUrl, int loop, int is8K, int audioPattern, int replaceAudioPattern, String wavType) throws RemoteException;
	public int stopWav(int res) throws RemoteException;
	public int pauseWav(int wavId, boolean val) throws RemoteException;

	// Voice message engine
	public int InitEx(String recvURL, int appid, String username, String userpass, String sendURL, String sendURLUser, int activityLevel, int uploadMaxCount) throws RemoteException;
	public int ReleaseEx() throws RemoteException;
	public int RecordAudio(int seconds, int needCompress) throws RemoteException;
	public int IsAudioRecording() throws RemoteException;
	/**
	 * VoiceEngineImpl reads a null result as failure and leaves its caller's builder untouched; it
	 * appends any other string to that builder.
	 */
	public String StopRecordAudio() throws RemoteException;
	/**
	 * If the service is gone, VoiceEngineImpl returns API_RES_ENGINE_UNINIT converted to float in
	 * place of this value, and it does the same for PlayAudioVolume.
	 */
	public float RecordAudioVolume(int val) throws RemoteException;
	public int AdjustAudioRecordVol(float volume) throws RemoteException;
	public int PlayAudio(String transID, int loops, String sourcePath) throws RemoteException;
	public int PlayAudioFromFile(String filePath, int loops) throws RemoteException;
	public int StopPlayAudio(String transID) throws RemoteException;
	public int PausePlayAudio(String transID, boolean pause) throws RemoteException;
	public int IsAudioPlaying(String transID) throws RemoteException;
	public int GetAudioPlayPos(String transID) throws RemoteException;
	public int SetAudioPlayPos(String transID, int pos) throws RemoteException;
	public int AudioDuration(String fn) throws RemoteException;
	public float PlayAudioVolume(String transID, int volume) throws RemoteException;
	public int AdjustAudioPlayVol(float volume) throws RemoteException;
	/**
	 * VoiceEngineImpl's UploadAudio and DownloadAudio use VoiceEngineHttpTask instead of these
	 * two.
	 */
	public int UploadAudio(int audioType, String path, int fileType, String uploadID, String json) throws RemoteException;
	public int DownloadAudio(int action, int audioType, String transid) throws RemoteException;
	/**
	 * A non-null callback given to VoiceEngineImpl.ConvertDyaFormat replaces its voice-message
	 * listener before this call runs.
	 */
	public int ConvertDyaFormat(String inFileName, int inSampleRate, String outFileName, int outSampleRate, int bitDepth) throws RemoteException;
	public int StartTranscribe(String expiredTime) throws RemoteException;
	public int StopTranscribe() throws RemoteException;
	public int SetAudioMix(int volume, int mixState, int loops, String transID) throws RemoteException;
	public int GetAudioMixState(int val) throws RemoteException;
	public int RecordAndPlay() throws RemoteException;
	public int StopRecordPlay() throws RemoteException;
	public int IsAudioRecordAndPlaying() throws RemoteException;

	// Song, voice and echo test
	public int InitSong() throws RemoteException;
	public int ReleaseSong() throws RemoteException;
	public int InitAudio() throws RemoteException;
	public int ReleaseAudio() throws RemoteException;
	public int StartRecordVoice(String appid, String userid, String fn, int maxTime, int sr, boolean isStudy) throws RemoteException;
	public int StopRecordVoice() throws RemoteException;
	public int PauseRecordVoice(int pause) throws RemoteException;
	public int GetRecordVoicePos() throws RemoteException;
	public int AdjustRecordVoicePos(int pos) throws RemoteException;
	public int AdjustRecordVoiceMode(int vadMode, int aecMode) throws RemoteException;
	public int UploadVoice(int i, String fn, int j, String d, String json) throws RemoteException;
	public int DownloadVoice(int action, int transid, String da) throws RemoteException;
	public int PlayVoice(String da, String damd5, int uid, int index) throws RemoteException;
	public int StopPlayVoice() throws RemoteException;
	public int PausePlayVoice(int pause) throws RemoteException;
	public int GetPlayVoicePos() throws RemoteException;
	public int AdjustPlayVoicePos(int pos) throws RemoteException;
	public int AdjustPlayVolume(float leftVol, float rightVol) throws RemoteException;
	public int AdjustSoundEffect(int mode) throws RemoteException;
	public int MixVoice(String mixedSong, String song, int action, int needCompress, String songID) throws RemoteException;
	public int StartAudioEcho(String fn) throws RemoteException;
	public int StopAudioEcho() throws RemoteException;
	public String GetEchoResult() throws RemoteException;

	/**
	 * In-process binder: MyService runs in the app's own process, so asInterface hands back the
	 * service's object itself.
	 */
	public static abstract class Stub extends Binder implements IServiceManager {
		private static final String DESCRIPTOR = "com.zallarix.audio.manager.IServiceManager";

		public Stub() {
			// Without this attach, queryLocalInterface in asInterface would find nothing, and
			// asInterface would return null even in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IServiceManager asInterface(IBinder obj) {
			// A null binder, or a proxy to an object in another process, gives null here, since
			// queryLocalInterface finds only objects attached locally.
			IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test also maps a null iin to null, so callers check only the result;
			// VoiceEngineImpl logs the binder and stops its connection setup on null.
			return iin instanceof IServiceManager ? (IServiceManager) iin : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
