/*
 * An Android bound service that gives other processes one shared AudioClient through an
 * IServiceManager binder, and passes the client's event callbacks back to remote listeners that
 * have registered. Most binder methods first call checkAudioClient, which builds the client on
 * demand and attaches four listeners. Each listener broadcasts its events to one of four
 * RemoteCallbackLists, each under its own lock. release() drops the client, so the next delegating
 * call builds a new one; onDestroy stops any call and drops the client too. Static helpers report
 * whether the app process is in the background, and two more helpers copy bundled assets into a
 * directory and log a file tree.
 */
package com.zallarix.audio.manager;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zallarix.audio.audioclient.AudioClient;
import com.zallarix.audio.audioclient.AudioEngineListener;
import com.zallarix.audio.audioclient.SongEngineListener;
import com.zallarix.audio.audioclient.VoiceEngineListener;
import com.zallarix.audio.speech.VoiceEngineExListener;
import com.zallarix.http.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AudioClient的封装类
 */

public class MyService extends Service {
	private final String TAG = "ALLTAG";
	/**
	 * Null until the first delegating binder call, and null again after release() or onDestroy();
	 * stopCall, switchSpeaker and release read it without creating it.
	 */
	private AudioClient audioClient = null;
	/**
	 * Remote listeners for VoiceEngineListener events, added through registerCallback; each
	 * broadcast to them runs while mLock is held.
	 */
	private RemoteCallbackList<VoiceEngineCallBackAidl> mCallbacks = new RemoteCallbackList<VoiceEngineCallBackAidl>();
	/**
	 * Stays null until the first initClient call sets it. The listeners are attached only after
	 * that, so when they run they always find a lock here.
	 */
	private Lock mLock = null;
	/**
	 * Remote listeners for VoiceEngineExListener events, added through registerExCallback and
	 * broadcast to under mExLock.
	 */
	private RemoteCallbackList<VoiceEngineExCallBackAidl> mExCallbacks = new RemoteCallbackList<VoiceEngineExCallBackAidl>();
	private Lock mExLock = null;
	/**
	 * Remote listeners for AudioEngineListener events, added through registerAudioEngineCallback.
	 */
	private RemoteCallbackList<AudioEngineCallBackAidl> mAudioCallBack = new RemoteCallbackList<AudioEngineCallBackAidl>();
	/**
	 * mAudioLock and mSongLock serialize the audio and song broadcasts, because
	 * RemoteCallbackList allows only one broadcast at a time.
	 */
	private Lock mAudioLock = new ReentrantLock(false);
	/**
	 * Remote listeners for SongEngineListener events, added through registerSongEngineCallback and
	 * broadcast to under mSongLock.
	 */
	private RemoteCallbackList<SongEngineCallBackAidl> mSongCallBack = new RemoteCallbackList<SongEngineCallBackAidl>();
	private Lock mSongLock = new ReentrantLock(false);
	public static boolean isOnBackground = false;
		
	/**
	 * Called at the top of most binder methods so the client exists before it is used. After
	 * release() it builds a fresh client with a new set of listeners.
	 */
	private void checkAudioClient(){
		if(audioClient == null){
			initClient();
		}
	}
	
	/**
	 * Listener methods read mLock and mExLock on every event instead of capturing them. The locks
	 * are kept across release() and re-init, so events from an old and a new client share them.
	 */
	private void initClient() {
		// Returning early means a second call never replaces a live client and its attached
		// listeners.
		if(audioClient != null){
			return;
		}
		
		if(mLock == null){
			mLock = new ReentrantLock(false);
		}
		
		if(mExLock == null){
			mExLock = new ReentrantLock(false);
		}
		
		// The service itself is passed as the client's Context. All four listeners are attached
		// before initClient returns to the binder method that asked for the client.
		audioClient = new AudioClient(this);
		// Every VoiceEngineListener event below follows one pattern: take mLock, open a broadcast
		// on mCallbacks, and call the method of the same name on every registered remote listener
		// with the arguments unchanged. Then the broadcast is finished and the lock released. The
		// lock matters because beginBroadcast throws IllegalStateException if a broadcast is
		// already open on the same list, which can happen if events arrive on more than one
		// thread.
		audioClient.setVoiceEngineListener(new VoiceEngineListener() {
			
			@Override
			public void HeartBeatStatus(int type, int bytes, int seq){
				int i = 0;
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						// beginBroadcast returns the number of live registered listeners. A
						// listener whose process has died is left out, and a count of zero skips
						// the loop.
						final int callbackCount = mCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {
							// If one listener throws, the loop stops at that index and the
							// exception is only logged; listeners after it are not called for this
							// event.
							mCallbacks.getBroadcastItem(i).HeartBeatStatus(
									 type, bytes,seq);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						// Closed here too when a callback threw, so later broadcasts still start.
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			// The round-trip times, loss percent, JSON body and description are passed on exactly
			// as the engine reported them.
			@Override
			public void CallStatistic(int maxRTT, int minRTT, int averageRTT, int lossPercent, String jsonBody, String description) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).CallStatistic(maxRTT, minRTT, averageRTT, lossPercent, jsonBody, description);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void NetworkTrafic(int direction, int count, String address) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).NetworkTrafic(direction, count, address);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			// The userIds and levels arrays are forwarded as received, together with count and
			// dataCount.
			@Override
			public void SpeakingLevelStatus(int count, int[] userIds, float[] levels, int dataCount){
				int i =0;
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i)
							.SpeakingLevelStatus(count, userIds, levels, dataCount);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
		public void RequestStatus(int needDisable, int needDisableType, int needDisableDelay, String needDisableVid) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i)
							.RequestStatus(needDisable, needDisableType, needDisableDelay, needDisableVid);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			// The type, voiceId, data and dataCount are relayed as one call per listener, with no
			// checks or changes here.
			@Override
			public void UserData(int type, int voiceId, byte[] data, int dataCount) {
				int i;
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).UserData(type, voiceId, data, dataCount);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void VoiceInfo(String info) {
				int i;
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {							
							mCallbacks.getBroadcastItem(i).VoiceInfo(info);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void AudioPacketRxStatus(int channelId, int sendBytes) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).AudioPacketRxStatus(channelId, sendBytes);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			// Same relay pattern; type, data, dataSize and sequence go to each listener untouched.
			@Override
			public void RecordCall(int type, byte[] data, int dataSize, int sequence) {
				int i =0;
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {	
							mCallbacks.getBroadcastItem(i)
							.RecordCall(type,  data, dataSize, sequence);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void AuthResult(int userMemberId, int result) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).AuthResult(userMemberId, result);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			// Per-member loss and round-trip figures are relayed unchanged; DownLoss is an int
			// while upLoss is a float, matching the listener signature.
			@Override
			public void OppositeNetMonitor(int memberId, int DownLoss,int rtt, float upLoss) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).OppositeNetMonitor(memberId, DownLoss, rtt, upLoss);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void DeviceResult(int deviceType,int result) {
				if (mCallbacks != null) {
					if (mLock != null) {
						mLock.lock();
					}
					try {
						final int callbackCount = mCallbacks.beginBroadcast();
						for (int i = 0; i < callbackCount; i++) {
							mCallbacks.getBroadcastItem(i).DeviceResult(deviceType, result);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mCallbacks.finishBroadcast();
						if (mLock != null) {
							mLock.unlock();
						}
					}
				}
			}
		});
		
		// Audio events go to mAudioCallBack under mAudioLock. That lock is created with the field
		// and never reassigned, so the null check here always passes.
		audioClient.setAudioEngineListener(new AudioEngineListener() {
			
			@Override
			public void AudioStatus(String audioTag) {
				int i;
				if(mAudioCallBack != null){
					if(mAudioLock != null){
						mAudioLock.lock();
					}
					try{
						final int callbackCount = mAudioCallBack.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {
							
							mAudioCallBack.getBroadcastItem(i).AudioStatus(
							audioTag
							);
							// This logs once for each listener reached. With three listeners, one
							// event writes three log lines; with none, it writes nothing.
							LogUtil.d(TAG, "AudioStatus: " + audioTag);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mAudioCallBack.finishBroadcast();
						if (mAudioLock != null) {
							mAudioLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void RecordData(byte[] data, int dataSize) {
				int i;
				if(mAudioCallBack != null){
					if(mAudioLock != null){
						mAudioLock.lock();
					}
					try{
						final int callbackCount = mAudioCallBack.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {
							mAudioCallBack.getBroadcastItem(i).RecordData(data, dataSize);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mAudioCallBack.finishBroadcast();
						if (mAudioLock != null) {
							mAudioLock.unlock();
						}
					}
				}
			}
		});
		
		// Song events use mSongCallBack and mSongLock in the same way. The song and audio locks
		// are separate objects, so a song broadcast and an audio broadcast can run at the same
		// time.
		audioClient.setSongEngineListener(new SongEngineListener() {
			
			@Override
			public void VoiceRecordStatus(int bStart) {
				
				int i;
				if(mSongCallBack != null){
					if(mSongLock != null){
						mSongLock.lock();
					}
					try{
						final int callbackCount = mSongCallBack.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {							
							mSongCallBack.getBroadcastItem(i).VoiceRecordStatus(bStart);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mSongCallBack.finishBroadcast();
						if (mSongLock != null) {
							mSongLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void SongInfo(String info) {
				int i;
				if(mSongCallBack != null){
					if(mSongLock != null){
						mSongLock.lock();
					}
					try{
						final int callbackCount = mSongCallBack.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {							
							mSongCallBack.getBroadcastItem(i).SongInfo(info);
						}
					} catch (Exception e) {
						LogUtil.d(TAG, e.toString());
					} finally {
						mSongCallBack.finishBroadcast();
						if (mSongLock != null) {
							mSongLock.unlock();
						}
					}
				}
			}
		});
		
		// Ex events are relayed to mExCallbacks under mExLock, which is shared with any client
		// built after a release().
		audioClient.setVoiceEngineExListener(new VoiceEngineExListener() {
			
			@Override
			public void VoiceExInfoCallback(String info) {
				int i;
				if(mExCallbacks != null){
					if(mExLock != null){
						mExLock.lock();
					}
					try{
						final int callbackCount = mExCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {							
							mExCallbacks.getBroadcastItem(i).VoiceExInfoCallback(info);
						}
					} catch (RemoteException e) {
						// Only RemoteException is caught on this path. A runtime exception from a
						// listener still passes through the finally block, which closes the
						// broadcast and unlocks, and then propagates to whoever raised the event.
						e.printStackTrace();
					} finally {
						mExCallbacks.finishBroadcast();
						if (mExLock != null) {
							mExLock.unlock();
						}
					}
				}
			}
			
			@Override
			public void ConvertDyaCallback(int param, int arg, byte[] buf, int size) {
				int i;
				if(mExCallbacks != null){
					if(mExLock != null){
						mExLock.lock();
					}
					try{
						final int callbackCount = mExCallbacks.beginBroadcast();
						for (i = 0; i < callbackCount; i++) {							
							mExCallbacks.getBroadcastItem(i).ConvertDyaCallback(param, arg, buf, size);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						mExCallbacks.finishBroadcast();
						if (mExLock != null) {
							mExLock.unlock();
						}
					}
				}
			}
		});
			
		LogUtil.d(TAG, "Service init audioclient");
	}
	
	/**
	 * Copies the asset tree under assetDir into dir, recursing into subfolders, creating dir if
	 * needed and overwriting files already there. An empty assetDir means the asset root. If
	 * listing fails, it returns before creating anything; a failure on one name is printed and the
	 * loop moves on to the next.
	 */
	private void copyAssets(String assetDir, String dir) {
		String[] files;
		try {
			files = this.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// a name containing '.' is copied as a file, anything else as a folder
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					LogUtil.d(TAG, "=====copy file: " + outFile.getAbsolutePath());
					if (outFile.exists())
						outFile.delete();
					InputStream in = null;
					// Asset paths are relative to the asset root, so the folder is added in front
					// unless this call is at the root. For example, assetDir "voice" and file
					// "a.dat" opens "voice/a.dat".
					if (0 != assetDir.length())
						in = getAssets().open(assetDir + "/" + fileName);
					else
						in = getAssets().open(fileName);
					OutputStream out = new FileOutputStream(outFile);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					// For example, a 2500-byte asset can arrive as reads of 1024, 1024 and 452
					// bytes.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} else {
					// At the root, the child target is built as dir + name + "/", so dir must
					// already end with a separator for the child folder to land inside it.
					if (0 == assetDir.length()) {
						copyAssets(files[i], dir + files[i] + "/");

					} else {
						// Below the root, the separator goes before the name. For example,
						// assetDir "a" with subfolder "b" recurses into asset path "a/b" and
						// target dir + "/b".
						copyAssets(assetDir + "/" + files[i], dir + "/" + files[i]);
					}
				}
			} catch (FileNotFoundException fnfe1) {
				fnfe1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onCreate() {
		LogUtil.e(TAG, "MyService onCreate");
		super.onCreate();
	}

	/**
	 * Start requests only log. START_NOT_STICKY tells the system not to recreate the service after
	 * its process is killed unless new start intents are pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "MyService onStartCommand");
		return START_NOT_STICKY;
	}

	/**
	 * Each bind returns a new stub, but every stub shares this service's single audioClient and
	 * its callback lists, so a call through one binding affects all others. Calls from other
	 * processes arrive on binder threads.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return new IServiceManager.Stub() {			
			@Override
			public void unregisterSongEngineCallback(
					SongEngineCallBackAidl callback) throws RemoteException {
				// A null callback is ignored. RemoteCallbackList matches entries by the callback's
				// binder, so removing a listener that was never registered has no effect.
				if (callback != null && mSongCallBack != null)
					mSongCallBack.unregister(callback);
			}
			
			@Override
			public void registerSongEngineCallback(
					SongEngineCallBackAidl callback) throws RemoteException {
				// A listener can register before any client exists; events reach it only once some
				// delegating call has built the client.
				if (callback != null && mSongCallBack != null)
					mSongCallBack.register(callback);
			}
			
			@Override
			public void unregisterAudioEngineCallback(
					AudioEngineCallBackAidl callback) throws RemoteException {
				if (callback != null && mAudioCallBack != null)
					mAudioCallBack.unregister(callback);
			}
			
			@Override
			public void registerAudioEngineCallback(
					AudioEngineCallBackAidl callback) throws RemoteException {
				if (callback != null && mAudioCallBack != null)
					mAudioCallBack.register(callback);
			}
			
			@Override
			public void unregisterExCallback(VoiceEngineExCallBackAidl callback)
					throws RemoteException {
				if (callback != null && mExCallbacks != null)
					mExCallbacks.unregister(callback);
			}
			
			@Override
			public void registerExCallback(VoiceEngineExCallBackAidl callback)
					throws RemoteException {
				if (callback != null && mExCallbacks != null)
					mExCallbacks.register(callback);
			}
			
			@Override
			public int IsAudioRecordAndPlaying() throws RemoteException {
				// Each delegating method below calls checkAudioClient first, so the first such
				// call after bind or after release() builds the client and its listeners. The
				// engine's return value is passed back unchanged.
				checkAudioClient();
				return audioClient.IsAudioRecordAndPlaying();
			}
			
			@Override
			public void unregisterCallback(VoiceEngineCallBackAidl callback)
					throws RemoteException {
				if (callback != null && mCallbacks != null) 
					mCallbacks.unregister(callback);
			}
			
			@Override
			public int UploadVoice(int i, String fn, int j, String d, String json)
					throws RemoteException {
				checkAudioClient();
				return audioClient.UploadVoice(i, fn, j,  d,  json);
			}
			
			@Override
			public int UploadAudio(int audioType, String path, int fileType,
					String uploadID, String json) throws RemoteException {
				checkAudioClient();
				return audioClient.UploadAudio(audioType, path, fileType, uploadID,  json);
			}
			
			@Override
			public int SetAudioPlayPos(String transID, int pos)
					throws RemoteException {
				checkAudioClient();
				return audioClient.SetAudioPlayPos(transID, pos);
			}
			
			@Override
			public int SetAudioMix(int volume, int mixState, int loops,
					String transID) throws RemoteException {
				checkAudioClient();
				return audioClient.SetAudioMix(volume, mixState, loops, transID);
			}
			
			@Override
			public int ReleaseSong() throws RemoteException {
				checkAudioClient();
				return audioClient.ReleaseSong();
			}
			
			@Override
			public int ReleaseEx() throws RemoteException {
				checkAudioClient();
				return audioClient.ReleaseEx();
			}
			
			@Override
			public int ReleaseAudio() throws RemoteException {
				checkAudioClient();
				return audioClient.ReleaseAudio();
			}
			
			@Override
			public int PausePlayVoice(int pause) throws RemoteException {
				checkAudioClient();
				return audioClient.PausePlayVoice(pause);
			}
			
			@Override
			public int PausePlayAudio(String transID, boolean pause)
					throws RemoteException {
				checkAudioClient();
				return audioClient.PausePlayAudio(transID, pause);
			}
			
			@Override
			public int PauseRecordVoice(int pause) throws RemoteException {
				checkAudioClient();
				return audioClient.PauseRecordVoice(pause);
			}
			
			@Override
			public void registerCallback(VoiceEngineCallBackAidl callback)
					throws RemoteException {
				if (callback != null && mCallbacks != null) {
					mCallbacks.register(callback);
				}
			}

			@Override
			public int AdjustAudioPlayVol(float volume) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustAudioPlayVol(volume);
			}

			@Override
			public int AdjustAudioRecordVol(float volume) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustAudioRecordVol(volume);
			}

			@Override
			public int AdjustPlayVoicePos(int pos) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustPlayVoicePos(pos);
			}

			@Override
			public int AdjustPlayVolume(float leftVol, float rightVol) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustPlayVolume(leftVol, rightVol);
			}

			@Override
			public int AdjustRecordVoiceMode(int vadMode, int aecMode)
					throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustRecordVoiceMode(vadMode, aecMode);
			}

			@Override
			public int AdjustRecordVoicePos(int pos) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustRecordVoicePos(pos);
			}

			@Override
			public int AdjustSoundEffect(int mode) throws RemoteException {
				checkAudioClient();
				return audioClient.AdjustSoundEffect(mode);
			}

			@Override
			public int AudioDuration(String fn) throws RemoteException {
				checkAudioClient();
				// A marker goes to the client's own log before the duration is requested.
				audioClient.printLog("MyService AudioDuration");
				return audioClient.AudioDuration(fn);
			}

			@Override
			public int ConvertDyaFormat(String inFileName,int inSampleRate,
					String outFileName, int outSampleRate, int bitDepth)
					throws RemoteException {
				checkAudioClient();
				// This log line is a fixed string written before the conversion; it does not carry
				// the real result.
				LogUtil.d(TAG, "ConvertDyaFormat result:2");
				return audioClient.ConvertDyaFormat(inFileName, inSampleRate,
						outFileName, outSampleRate, bitDepth);
			}

			@Override
			public int DownloadAudio(int action, int audioType, String transid)
					throws RemoteException {
				checkAudioClient();
				return audioClient.DownloadAudio(action, audioType, transid);
			}

			@Override
			public int DownloadVoice(int action, int transid, String da)
					throws RemoteException {
				checkAudioClient();
				return audioClient.DownloadVoice(action, transid, da);
			}

			@Override
			public int GetAudioMixState(int val) throws RemoteException {
				checkAudioClient();
				return audioClient.GetAudioMixState(val);
			}

			@Override
			public int GetAudioPlayPos(String transID) throws RemoteException {
				checkAudioClient();
				return audioClient.GetAudioPlayPos(transID);
			}

			@Override
			public String GetEchoResult() throws RemoteException {
				checkAudioClient();
				return audioClient.GetEchoResult();
			}

			@Override
			public int GetPlayVoicePos() throws RemoteException {
				checkAudioClient();
				return audioClient.GetPlayVoicePos();
			}

			@Override
			public int GetRecordVoicePos() throws RemoteException {
				checkAudioClient();
				return audioClient.GetRecordVoicePos();
			}

			@Override
			public int InitAudio() throws RemoteException {
				checkAudioClient();
				return audioClient.InitAudio();
			}

			@Override
			public int InitEx(String recvURL, int appid, String username,
					String userpass, String sendURL, String sendURLUser,
					int activityLevel, int uploadMaxCount)
					throws RemoteException {
				checkAudioClient();
				return audioClient.InitEx( recvURL,  appid,  username,
						 userpass,  sendURL,  sendURLUser,
						 activityLevel,  uploadMaxCount);
			}

			@Override
			public int InitSong() throws RemoteException {
				checkAudioClient();
				return audioClient.InitSong();
			}

			@Override
			public int IsAudioPlaying(String transID) throws RemoteException {
				checkAudioClient();
				return audioClient.IsAudioPlaying(transID);
			}

			@Override
			public int IsAudioRecording() throws RemoteException {
				checkAudioClient();
				return audioClient.IsAudioRecording();
			}

			@Override
			public int MixVoice(String mixedSong, String song, int action,
					int needCompress, String songID) throws RemoteException {
				checkAudioClient();
				return audioClient.MixVoice(mixedSong, song, action,
						needCompress, songID);
			}

			@Override
			public int PlayAudio(String transID, int loops, String sourcePath)	throws RemoteException {
				checkAudioClient();
				return audioClient.PlayAudio(transID, loops, sourcePath);
			}

			@Override
			public int PlayAudioFromFile(String filePath, int loops) throws RemoteException {
				checkAudioClient();
				return audioClient.PlayAudioFromFile(filePath, loops);
			}

			@Override
			public float PlayAudioVolume(String transID, int volume)
					throws RemoteException {
				checkAudioClient();
				return audioClient.PlayAudioVolume(transID, volume);
			}

			@Override
			public int PlayVoice(String da, String damd5, int uid, int index)
					throws RemoteException {
				checkAudioClient();
				return audioClient.PlayVoice(da, damd5, uid, index);
			}

			@Override
			public int RecordAndPlay() throws RemoteException {
				checkAudioClient();
				return audioClient.RecordAndPlay();
			}

			@Override
			public int RecordAudio(int seconds, int needCompress)
					throws RemoteException {
				checkAudioClient();
				return audioClient.RecordAudio(seconds, needCompress);
			}

			@Override
			public float RecordAudioVolume(int val) throws RemoteException {
				checkAudioClient();
				return audioClient.RecordAudioVolume(val);
			}

			@Override
			public int StartAudioEcho(String fn) throws RemoteException {
				checkAudioClient();
				return audioClient.StartAudioEcho(fn);
			}

			@Override
			public int StartRecordVoice(String appid, String userid,
					String fn, int maxTime, int sr,
					boolean isStudy) throws RemoteException {
				checkAudioClient();
				return audioClient.StartRecordVoice( appid,  userid,
						 fn,  maxTime,  sr,
						 isStudy);
			}

			@Override
			public int StartTranscribe(String expiredTime)
					throws RemoteException {
				checkAudioClient();
				return audioClient.StartTranscribe(expiredTime);
			}

			@Override
			public int StopAudioEcho() throws RemoteException {
				checkAudioClient();
				return audioClient.StopAudioEcho();
			}

			@Override
			public int StopPlayAudio(String transID) throws RemoteException {
				checkAudioClient();
				return audioClient.StopPlayAudio(transID);
			}

			@Override
			public int StopPlayVoice() throws RemoteException {
				checkAudioClient();
				return audioClient.StopPlayVoice();
			}

			@Override
			public String StopRecordAudio() throws RemoteException {
				checkAudioClient();
				audioClient.printLog("MyService StopRecordAudio");
				return audioClient.StopRecordAudio();
			}

			@Override
			public int StopRecordPlay() throws RemoteException {
				checkAudioClient();
				return audioClient.StopRecordPlay();
			}

			@Override
			public int StopRecordVoice() throws RemoteException {
				checkAudioClient();
				return audioClient.StopRecordVoice();
			}

			@Override
			public int StopTranscribe() throws RemoteException {
				checkAudioClient();
				return audioClient.StopTranscribe();
			}

			@Override
			public float getMicVolLevel(int index) throws RemoteException {
				checkAudioClient();
				return audioClient.getMicVolLevel(index);
			}

			@Override
			public String getCtrlParam(int myKey, String value)
					throws RemoteException {
				checkAudioClient();
				return audioClient.getCtrlParam(myKey, value);
			}

			@Override
			public int init(VoiceEngineConfig voiceConfig) throws RemoteException {
				checkAudioClient();
				return audioClient.init(voiceConfig);
			}

			@Override
			public int init2(VoiceEngineConfig2 voiceConfig) throws RemoteException {
				checkAudioClient();
				// VoiceEngineConfig2 reaches an overload of AudioClient.init chosen by its
				// parameter type, the same way startCall2 reaches startCall.
				return audioClient.init(voiceConfig);
			}

			@Override
			public int pause() throws RemoteException {
				checkAudioClient();
				// The binder names differ from the engine calls: pause and resume map to pauseCall
				// and resumeCall, and pauseWav and stopWav map to pauseAudio and stopAudio.
				return audioClient.pauseCall();
			}

			@Override
			public int pauseWav(int wavId, boolean val) throws RemoteException {
				checkAudioClient();
				return audioClient.pauseAudio(wavId, val);
			}

			@Override
			public int playAudio(String wavUrl,
								 int loop,
								 int is8K,
								 int audioPattern,
								 int replaceAudioPattern,
								 String wavType) throws RemoteException {
				checkAudioClient();

				// Returns -1 without calling the engine when wavUrl is not the path of an existing
				// local file, so any string that is not such a path gets -1.
				int handle = -1;
				File file = new File(wavUrl);
				if (file.exists()) {
					handle = audioClient.playAudio(wavUrl, loop, is8K,
							audioPattern, replaceAudioPattern, wavType);
					LogUtil.d(TAG, "play wav in normal directory");
				}
				return handle;
			}

			@Override
			public int printLog(String log) throws RemoteException {
				checkAudioClient();

				return audioClient.printLog(log);
			}

			@Override
			public String querySpeakers(int index) throws RemoteException {
				checkAudioClient();

				return audioClient.querySpeakers(index);
			}

			@Override
			public int release() throws RemoteException {
				// -1 means there was no client to release. Otherwise the engine's release result
				// is returned, and the next delegating call creates a new client.
				int res = -1;
				if (audioClient != null) {
					res = audioClient.release();
					// mLock and mExLock both stay set, so a later initClient() reuses them. Any
					// broadcast still running unlocks the same object it locked.
					audioClient = null;
					LogUtil.d(TAG, "Service release");
				}
				
				return res;
			}

			@Override
			public int resume() throws RemoteException {
				checkAudioClient();

				return audioClient.resumeCall();
			}

			@Override
			public int setCtrlParam(int myKey, String value)
					throws RemoteException {
				checkAudioClient();

				return audioClient.setCtrlParam(myKey, value);
			}

			@Override
			public int startCall(VoiceEngineCallParam voiceParam)
					throws RemoteException {
				checkAudioClient();

				return audioClient.startCall(voiceParam);
			}

			@Override
			public int startCall2(VoiceEngineCallParam2 voiceParam) throws RemoteException {
				checkAudioClient();

				return audioClient.startCall(voiceParam);
			}


			@Override
			public int startRecordCall(int userid, String key, int workerId,
									   int engineKind) throws RemoteException {
				checkAudioClient();

				return audioClient.startRecordCall(userid, key, workerId, engineKind);
			}

			@Override
			public int startRecordData(float secondsPerFrame)
					throws RemoteException {
				checkAudioClient();

				return audioClient.startRecordData(secondsPerFrame);
			}



			@Override
			public int stopCall(int res) throws RemoteException {
				// Unlike most methods, stopCall does not create a client: with none present it
				// returns -1 and does nothing.
				int temp = -1;
				if (audioClient != null) {
					temp = audioClient.stopCall(res);
					LogUtil.d(TAG, "Service stopCall");
				}
				return temp;
			}

			@Override
			public int stopRecordCall(int res) throws RemoteException {
				checkAudioClient();

				return audioClient.stopRecordCall(res);
			}

			@Override
			public int stopRecordData() throws RemoteException {
				checkAudioClient();

				return audioClient.stopRecordData();
			}

			@Override
			public int stopWav(int res) throws RemoteException {
				checkAudioClient();

				return audioClient.stopAudio(res);
			}

			@Override
			public int switchSpeaker(boolean isSpeakerOn) throws RemoteException {
				// Like stopCall, this returns -1 instead of creating a client when none exists.
				if (audioClient != null)
					return audioClient.switchSpeaker(isSpeakerOn);
				else
					return -1;
			}

			@Override
			public int adjustMicVol(float micGain, int engineKind)
					throws RemoteException {
				checkAudioClient();

				return audioClient.adjustMicVol(micGain,engineKind);
			}

			@Override
			public int enableMic(boolean isMicEnable, int engineKind)
					throws RemoteException {
				checkAudioClient();

				return audioClient.enableMic(isMicEnable, engineKind);
			}

			@Override
			public int enablePlay(boolean isPlayEnable, int userId, int engineKind) throws RemoteException {
				checkAudioClient();

				return audioClient.enablePlay(isPlayEnable, userId, engineKind);
			}


			@Override
			public int adjustPlayerVol(float playGain, int userId, int engineKind) throws RemoteException {
				checkAudioClient();

				return audioClient.adjustPlayerVol(playGain, userId, engineKind);
			}
		};
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.e(TAG, "MyService onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Stops any call with code 0 and drops the client. release() is not called on this path, and
	 * the callback lists are left as they are.
	 */
	@Override
	public void onDestroy() {
		LogUtil.e(TAG, "MyService onDestroy");
		super.onDestroy();
		if(audioClient != null){
			audioClient.stopCall(0);
			audioClient = null;
		}
		
	}

	// true when this app's process is neither foreground nor visible, or the screen is locked
	public static boolean isBackground(Context context) {
		 
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
 
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
 
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
 
        // Searches the running processes for the one named after this package; the first match
        // decides the result.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
 
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
 
                // Any importance other than FOREGROUND or VISIBLE counts as background here, such
                // as a process that only hosts a service.
                boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
 
                                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
 
                boolean isLockedState = km.inKeyguardRestrictedInputMode();
 
                return isBackground || isLockedState;
 
            }
 
        }
	       
        // Reached when no process carries the package name, for example when the caller runs under
        // a separate process name; the answer is then false.
        return false;
	 
	}

	/**
	 * Narrower than isBackground: true only when this package's process reports exactly
	 * IMPORTANCE_BACKGROUND. Foreground, visible or service importance gives false, as does a
	 * missing ActivityManager or an empty or null process list.
	 */
	public static boolean isRunningOnBackground(Context context) {    
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
        	List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.processName.equals(context.getPackageName())
                            && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
	/**
	 * Logs the absolute path of each regular file under root, depth first. Directories themselves
	 * are not logged, and a null or missing root logs nothing.
	 */
	void printFiles(File root) {
		if (root != null) {
			if (root.exists()) {
				if (!root.isDirectory()) {
					LogUtil.d(TAG, root.getAbsolutePath());
				} else {
					File[] children = root.listFiles();
					// Each child is handled by the same checks, so a child that is a directory is
					// walked in turn before its next sibling.
					for (File child : children) {
						printFiles(child);
					}
				}
			}
		}
	}
}
