/*
 * Static facade that holds one VoiceEngineImpl and exposes its real-time call, recording,
 * upload/download, playback and transcription operations as static methods that return engine
 * status codes. The engine is fetched once in the static initializer. InitDYRealCall and
 * InitDYRecord each build a config and a callback holder and set their subsystem flag, and
 * UnInitDYRealTalk and UnInitDYRecord release that subsystem only while its flag is set.
 * StartChannelDYCall reads the shared Servers list, which must be filled beforehand.
 * PollLoadTaskDYCall caches the latest load result for getTaskResult, and UpdateDYCall, called
 * repeatedly, turns timeout and auth-failure flags on CallBack into reconnects.
 */
package com.zallarix.jardycall;

import android.content.Context;
import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.http.VoiceEngineHttpTask;

public class JarDYCallMain
{
	//所有api通过此MainClass统一由unity调用

	static private VoiceEngineImpl mVoiceEngineImpl;

	/**
	 * Created by InitDYRealCall and nulled by UnInitDYRealTalk; ReconnectDYCall and UpdateDYCall
	 * do nothing while it is null.
	 */
	static private CallBack mCallBack;
	static private ExCallBack mExCallBack;
	/**
	 * Latest PollLoadTask result, read back through getTaskResult.
	 */
	static private VoiceEngineHttpTask.HttpTaskResult mTaskResult;
	static private ServiceListener mServiceListener;

	/**
	 * Callers fill this list through getmServers().addInfo before StartChannelDYCall, and its
	 * first entry supplies the AS address.
	 */
	static private Servers mServers;

	public static Servers getmServers() {
		return mServers;
	}

	static public CallBack getCallBack()
	{
		return mCallBack;
	}
	static public ExCallBack getExCallBack()
	{
		return mExCallBack;
	}
	
	static public VoiceEngineHttpTask.HttpTaskResult getTaskResult()
	{
		return mTaskResult;
	}
	
	static private String mTag = "cline";

	static
	{
		mVoiceEngineImpl = VoiceEngineImpl.Instance();
		mCallBack = null;
		mExCallBack = null;
		mTaskResult = null;
		mServiceListener = null;

		mServers = new Servers();

		bRealTalkOn = false;
		bRecordOn = false;
	}

	/**
	 * Only reports whether the engine fetched in the static block is still held and never creates
	 * one, so after UninstallDYCall it keeps returning API_RES_OTHER_ERR.
	 */
	static public int InstallDYCall()
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return VoiceTypesDef.API_RES_OK;
	}

	/**
	 * Unbinds and drops the engine, and nothing in this class fetches it again. Every
	 * engine-backed method then returns its error value, and a second call is harmless because of
	 * the null check.
	 */
	static public int UninstallDYCall()
	{
		if (mVoiceEngineImpl != null)
		{
			mVoiceEngineImpl.Unbound();
			mVoiceEngineImpl = null;
		}
		return VoiceTypesDef.API_RES_OK;
	}

	static private boolean bRealTalkOn = false;
	static public int InitDYRealCall(int autoSwitchSpeeker, String productName, String cacheDir, int logLevel)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		// The holder must exist before Init because Init takes its voiceEngineCall. If Init fails,
		// the holder stays in mCallBack but bRealTalkOn stays false, so UnInitDYRealTalk will not
		// call Release.
		mCallBack = new CallBack(mVoiceEngineImpl);

		VoiceEngineConfig engineConf = new VoiceEngineConfig();
		engineConf.setProductName(productName);
		engineConf.setFileDir(cacheDir);
		engineConf.setLibDir(cacheDir);
		engineConf.setChatMode((char)1);
		engineConf.setUseNs((char)1);
		engineConf.setUseNetDetect(0);
		engineConf.setAutoSwitchSpeeker(autoSwitchSpeeker);
		engineConf.setLoginTimeout(10000);
		engineConf.setAudioPktTimeOut(10000);
	    // This second login timeout call comes after the 10000 above, so the last value passed is
	    // 30 * 1000 = 30000.
	    engineConf.setLoginTimeout( 30*1000);
	    engineConf.setCbInterval(1000);

		int ret = mVoiceEngineImpl.Init(mCallBack.voiceEngineCall, engineConf);
	    if (ret != VoiceTypesDef.API_RES_OK){
			return ret;
		}

		bRealTalkOn = true;
		return VoiceTypesDef.API_RES_OK;
	}
	
	static private boolean bRecordOn = false;
	/**
	 * Follows the same steps as InitDYRealCall for the recording subsystem, using InitEx with the
	 * ExCallBack's engineExCallback. bRecordOn becomes true only when InitEx returns API_RES_OK.
	 */
	static public int InitDYRecord(String productName, String logDir, String dyaDir, String downloadDir, int productId)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		mExCallBack = new ExCallBack(mVoiceEngineImpl);
		
		VoiceEngineConfigEx engineConf = new VoiceEngineConfigEx();
		engineConf.setProductId (productId);
		engineConf.setProductName (productName);
		engineConf.setLogDir (logDir);
		engineConf.setDyaDir (dyaDir);
		engineConf.setDownloadDir (downloadDir);
		engineConf.setDyaLong (5 * 60);
		engineConf.setbOtherAudioApiFirst (0);

		int ret = mVoiceEngineImpl.InitEx(mExCallBack.engineExCallback, engineConf);
		if (ret != VoiceTypesDef.API_RES_OK){
			return ret;
		}

		bRecordOn = true;
		return VoiceTypesDef.API_RES_OK;
	}

	/**
	 * The first Servers entry always supplies the AS IP and UDP port. A DGW JSON string is built
	 * only when there are two or more entries; otherwise the DGW parameter is empty.
	 */
	static public int StartChannelDYCall(char netType, String username, String password, int channelId, int channelsid, int gamesid )
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		VoiceEngineCallParam param = new VoiceEngineCallParam();
		param.setPktVer(3);
		param.setSignalType(1);
		param.setNetType(netType);
		param.setPeerUid(0);
		param.setUsername(username);
		param.setPassword(password);
		param.setChannelId(channelId);
		param.setChannelsid(channelsid);
		param.setGamesid(gamesid);
		
		// Servers must hold at least one entry, because with an empty list indexing [0] throws
		// ArrayIndexOutOfBoundsException.
		Object[] mObjectInfo = mServers.getmInfo().toArray();
		Servers.ServerInfo mInfo1 = (Servers.ServerInfo) mObjectInfo[0];
		param.setAsip(mInfo1.getAs_ip());
		param.setAsport(mInfo1.getAs_udp());
		
		if (mObjectInfo.length  > 1)
		{
			// Every entry, the first included, gets one object in "servers". With two entries the
			// result is {"tag" : 1,"servers" : [{ "s" : [ { "normal": [ ip, tcp, udp, type ] }, {
			// "echo": [ dgwIp, dgwPort, type ] } ]  },{ ...second... }] ,"echo_real" :
			// 1,"switch_open" : 1,"switch_limit" : 20,"packet_len_limit" : 512}.
			String Dgws = "{";
			Dgws += "\"tag\" : 1,";
			Dgws += "\"servers\" : [";
			for (int i = 0; i < mObjectInfo.length; i ++)
			{
				Servers.ServerInfo mInfo = (Servers.ServerInfo) mObjectInfo[i];
				Dgws += String.format("{ \"s\" : [ { \"normal\": [ \"%s\", %d, %d, %d ] }, { \"echo\": [ \"%s\", %d, %d ] } ]  }", 
						mInfo.getAs_ip(),
						mInfo.getAs_tcp(),
						mInfo.getAs_udp(),
						mInfo.getType(),
						mInfo.getDgw_ip(), 
						mInfo.getDgw_port(), 
						mInfo.getType());
				// A comma goes only between entries, so the array never ends with a trailing
				// comma.
				if (i != (mObjectInfo.length -1)){
					Dgws += ",";
				}
			}
			Dgws += "] ,";
			Dgws += "\"echo_real\" : 1,";
			Dgws += "\"switch_open\" : 1,";
			Dgws += "\"switch_limit\" : 20,";
			Dgws += "\"packet_len_limit\" : 512";
			Dgws += "}";
			
			param.setDgwParam(Dgws);
		}
		else
		{
			param.setDgwParam("");
		}
		
		param.setDgwType((char) 0);
		
		// The holder exists only after InitDYRealCall. Without it the call still starts, but no
		// connect data is handed over.
		if (mCallBack != null)
		{
			mCallBack.SetConnectData (param);
		}
		return mVoiceEngineImpl.StartCall(param);
	}

	/**
	 * Like the wrappers below it, returns API_RES_OTHER_ERR once the engine has been dropped and
	 * otherwise passes on the engine's own code.
	 */
	static public int StartRecordDataDYCall(float duration)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return mVoiceEngineImpl.StartRecordData(duration);
	}

	static public int StopRecordDataDYCall()
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return mVoiceEngineImpl.StopRecordData();
	}
	
	static public int StartRecordCallDYCall(int recordId, String recordfile,int vipId, int roleId)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return mVoiceEngineImpl.StartRecordCall(recordId, recordfile, vipId, roleId);
	}
	
	static public int StopRecordCallDYCall(int recordId)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return mVoiceEngineImpl.stopRecordCall(recordId);
	}

	/**
	 * The engine writes its info into the StringBuilder. With no engine this returns an empty
	 * string, the same result as an engine that wrote nothing.
	 */
	static public String StopRecordAudioDYCall()
	{
		if (mVoiceEngineImpl == null)
			return "";

		StringBuilder stoprecorderrInfo = new StringBuilder();
		mVoiceEngineImpl.StopRecordAudio(stoprecorderrInfo);
		return stoprecorderrInfo.toString();
	}
	
	static public int StopChannelDYCall(int id)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return mVoiceEngineImpl.StopCall(id);
	}
	
	static public int UploadAudioDYCall(String audiofile,String audiouuid, String title, int recordId , int duration)
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		Log.d(mTag, "file:"+audiofile+",server:"+audiouuid+",type:"+title+",rid:"+recordId+",uid:"+duration);
		
		// The engine takes the arguments in a different order from this method: record id, file,
		// duration, title, then uuid.
		int ret = mVoiceEngineImpl.UploadAudio(recordId, audiofile, duration, title,audiouuid);
		
		return ret;
	}

	static public int DownloadAudioDYCall(String audiouuid ,int rid ,int duration  )
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		
		int ret = mVoiceEngineImpl.DownloadAudio(rid,duration,audiouuid);

		return ret;
	}
	
	static public int PollLoadTaskDYCall()
	{
		if (mVoiceEngineImpl == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
				
		// The result is stored even when it is null, so a poll that finds nothing also makes
		// getTaskResult return null and discards the earlier result.
		mTaskResult = mVoiceEngineImpl.PollLoadTask();
		
		// no finished load task available
		if (mTaskResult == null)
		{
			// Callers must check for the literal -35, which is not taken from VoiceTypesDef.
			return -35;
		}

		return VoiceTypesDef.API_RES_OK;
	}

	/**
	 * The flag is cleared before Release, so a second call returns API_RES_OK without touching the
	 * engine. The engine itself stays held for recording or for a later init.
	 */
	static public int UnInitDYRealTalk()
	{
		if (bRealTalkOn == true)
		{
			bRealTalkOn = false;
			if (mCallBack != null)
			{
				mCallBack = null;
			}

			if (mVoiceEngineImpl != null)
				mVoiceEngineImpl.Release();
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	/**
	 * Releases through ReleaseEx only after a successful InitDYRecord, and repeated calls are
	 * no-ops.
	 */
	static public int UnInitDYRecord()
	{
		if (bRecordOn == true)
		{
			bRecordOn = false;
			if (mExCallBack != null)
			{
				mExCallBack = null;
			}
			
			if (mVoiceEngineImpl != null)
				mVoiceEngineImpl.ReleaseEx();
		}
		return VoiceTypesDef.API_RES_OK;
	}
	
	/**
	 * Resets the callback's retry count before asking it to reconnect. Does nothing before
	 * InitDYRealCall or after UnInitDYRealTalk.
	 */
	static public void  ReconnectDYCall()
	{
		if (mCallBack != null)
		{
			mCallBack.ResetRetryNum();
			mCallBack.Reconnect();
		}
	}

	static public int PauseDYCall()
	{
		// The static field is read once into a local, so the null check and the call use the same
		// reference even if UninstallDYCall clears the field in between. The methods below use the
		// same pattern.
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null){
			return VoiceTypesDef.API_RES_OTHER_ERR;
		}
		return engine.Pause();
	}

	static public  int ResumeDYCall()
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.Resume();
	}

	static public int EnableMicDYCall(boolean nEnable, int nPlayerId)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.EnableMic(nEnable, nPlayerId);
	}

	static public int AdjustMicVolDYCall(float volume, int nPlayerId)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.AdjustMicVol(volume, nPlayerId);
	}

	static public int EnablePlayDYCall(boolean nEnable, int nPlayerId, int streamType)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.EnablePlay(nEnable, nPlayerId, streamType);
	}

	static public int AdjustPlayerVolDYCall(float volume, int nPlayerId, int streamType)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.AdjustPlayerVol(volume, nPlayerId, streamType);
	}

	static public int AdjustAudioPlayVolDYCall(float volume)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.AdjustAudioPlayVol(volume);
	}

	static public int AdjustAudioRecordVolDYCall(float volume)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.AdjustAudioRecordVol(volume);
	}

	static public int PlayAudioDYCall(String audioFile, int nIndex, String uu)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.PlayAudio(audioFile, nIndex, uu);
	}
	
	static public int StartTranscribe(String filePath)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.StartTranscribe(filePath);
	}
	
	static public int StopTranscribe()
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.StopTranscribe();
	}

	static public int StopPlayAudioDYCall(String audioFile)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.StopPlayAudio(audioFile);
	}

	static public int PausePlayAudioDYCall(String audioFile, boolean bPause)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.PausePlayAudio(audioFile, bPause);
	}

	static public int AudioDurationDYCall(String audioFile)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.AudioDuration(audioFile);
	}

	static public int IsAudioRecordingDYCall()
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.IsAudioRecording();
	}

	static public int RecordAudioDYCall(int recordId, int maxDuration)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.RecordAudio(recordId, maxDuration);
	}

	static public float RecordAudioVolumeDYCall(int recordId)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		// The int error code is widened to float here, so callers receive it as a float.
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.RecordAudioVolume(recordId);
	}

	static public int IsAudioPlayingDYCall(String audioFile)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.IsAudioPlaying(audioFile);
	}

	static public int SetAudioPlayPosDYCall(String audioFile, int pos)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.SetAudioPlayPos(audioFile, pos);
	}

	static public int GetAudioPlayPosDYCall(String audioFile)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		return engine.GetAudioPlayPos(audioFile);
	}
	
	/*
		0:听筒
		1：扬声器
	*/
	static int LoudSpeakerTag = 0;
	/**
	 * Sends the audio-device string only for 0 or 1, and any other value sends nothing. The
	 * engine's result is discarded; SetLoudSpeakerImpl does the same work but returns it.
	 */
	static public void SetLoudSpeaker(int loudspeaker)
	{
		if (loudspeaker == 0)
		{
			mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "听筒");
		}
		if (loudspeaker == 1)
		{
			mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器");
		}
	}
	
	static int SetLoudSpeakerImpl(int loudspeaker)
	{
		// Stays -9999 and is returned unchanged when loudspeaker is neither 0 nor 1.
		int ret = -9999;
		if (loudspeaker == 0)
		{
			ret = mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "听筒");
			
		}
		if (loudspeaker == 1)
		{
			ret = mVoiceEngineImpl.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器");
		}
		return ret;
	}
	
	/**
	 * Links a new ServiceListener to the Unity listener, registers it with the engine and only
	 * then binds the engine to the Android context. Each call replaces the stored listener, and
	 * the method does nothing once the engine has been dropped.
	 */
	static public void AndroidBound(Context context, UnityServiceListener unityServiceListener)
	{
		if (mVoiceEngineImpl == null)
			return;

		ServiceListener serviceListener = new ServiceListener();
		mServiceListener = serviceListener;
		mServiceListener.unityServiceListener = unityServiceListener;
		mVoiceEngineImpl.RegisterAudioServiceListener(mServiceListener.engineServiceListener);

		mVoiceEngineImpl.Bound(context);
	}

	/**
	 * Fills descAudioVols for the ids in descAudioIds from the speaker string the engine returns
	 * for nIndex, parsed as comma-separated "uid volume" pairs. Ids missing from the string keep
	 * their old volume, and uids not in descAudioIds are ignored. Example: "5 1.5,7 2.0" with ids
	 * {7, 5} and nSize 2 sets vols to {2.0, 1.5}.
	 */
	static public int QuerySpeakersDYCall(int[] descAudioIds, float[] descAudioVols, int nSize, int nIndex)
	{
		VoiceEngineImpl engine = mVoiceEngineImpl;
		if (engine == null || descAudioIds == null)
			return VoiceTypesDef.API_RES_OTHER_ERR;
		String descAudioBuf = engine.QuerySpeakers(nIndex);

		if (descAudioBuf != null)
		{
			String [] bufs = descAudioBuf.split(",");

			if (bufs != null)
			{
				for (int i = 0; i < bufs.length; ++i)
				{
					String [] bufs1 = bufs[i].split(" ");
					// Each pair must be a uid and a volume separated by one space; otherwise
					// parsing throws an exception instead of returning an error code.
					int uid = Integer.parseInt(bufs1[0]);
					float volume = Float.parseFloat(bufs1[1]);	//[0.1~10]

					// Only the first nSize ids are searched, and the first matching slot takes the
					// volume, so nSize must not exceed the length of either array.
					for (int j = 0; j < nSize; ++j)
					{
						if (descAudioIds[j] == uid){
							descAudioVols[j] = volume;
							break;
						}
					}
				}
			}
		}
		else
			return VoiceTypesDef.API_RES_OTHER_ERR;

		return VoiceTypesDef.API_RES_OK;
	}

	/**
	 * Reconnects only when the heartbeat and audio packet timeout flags are both set, then clears
	 * both, so a single flag stays set until the other joins it. An auth failure reconnects on its
	 * own and is cleared the same way.
	 */
	static public void UpdateDYCall(float dt)
	{
		if (mCallBack != null)
		{
			if (mCallBack.g_bHeartBeatTimeOut && mCallBack.g_bAudioPktTimeOut)
			{
				mCallBack.Reconnect();
				mCallBack.g_bHeartBeatTimeOut = false;
				mCallBack.g_bAudioPktTimeOut = false;
			}

			if (mCallBack.g_isAuthFailed)
			{
				mCallBack.Reconnect();
				mCallBack.g_isAuthFailed = false;
			}
		}
	}

}
