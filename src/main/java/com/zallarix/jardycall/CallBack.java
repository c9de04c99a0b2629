/*
 * Turns voice engine callbacks into Java-side state and Unity messages. The constructor builds the
 * VoiceEngineCallBack listener held in voiceEngineCall. Its methods set the heartbeat, packet and
 * auth flags, keep the latest level and byte arrays for the getters, and send JSON summaries to
 * Unity through AudioManagerCtrl.RealCallBackToUnity. Reconnect does nothing until SetConnectData
 * has stored a call config. ResetRetryNum clears the counter that AuthResult uses to limit how
 * many failures set g_isAuthFailed.
 */
package com.zallarix.jardycall;

import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBack {

    /**
     * These arrays start empty, so the getters return a non-null array before the first matching
     * callback. After that they hold the very array the callback passed, since the assignment
     * stores the reference without copying.
     */
    private int[] speakingLevelStatusUid = new int[0];
    private float[] speakingLevelStatusLevel = new float[0];
    private byte[] recordDataByte = new byte[0];
    private byte[] userDataByte = new byte[0];
    public VoiceEngineImpl.VoiceEngineCallBack voiceEngineCall;
    /**
     * These boxed flags are public and are written only by the listener methods, so other code
     * reads them by polling.
     */
    public Boolean g_bHeartBeatTimeOut = false;
    public Boolean g_bAudioPktTimeOut = false;
    public Boolean g_isAuthFailed = false;

    private int retryNum;
    private VoiceEngineImpl mVoiceEngineImpl;
    private VoiceEngineCallParam config;


    public CallBack(VoiceEngineImpl impl)
    {
        this.mVoiceEngineImpl = impl;
        voiceEngineCall = new VoiceEngineImpl.VoiceEngineCallBack() {

            @Override
            public void HeartBeatStatus(int channelId, int code, int result) {

                //执行心跳超时回调,在此函数中实现函数逻辑
                VoiceTypesDef.HEARTBEAT_STATUS status = VoiceTypesDef.HEARTBEAT_STATUS.compareValue(code);
                // A status is applied only when result is 0. Heartbeat codes other than NORMAL and
                // OVERTIME leave the flag unchanged.
                if (result == 0)
                {
                    switch (status)
                    {
                        case HEARTBEAT_NORMAL:
                            g_bHeartBeatTimeOut = false;
                            break;
                        case HEARTBEAT_OVERTIME:
                            g_bHeartBeatTimeOut = true;
                            break;
                    }
                }


            }

            @Override
            public void SpeakingLevelStatus(int channelId, int[] uid, float[] val, int size) {
                // The uid and level arrays are not put in the JSON. Unity gets only the channel
                // and count, and the arrays stay available through getSpeakingLevelStatusUid and
                // getSpeakingLevelStatusLevel.
                speakingLevelStatusUid = uid;
                speakingLevelStatusLevel = val;
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("channelId",channelId);
                    jsonObj.put("num",size);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AudioManagerCtrl.RealCallBackToUnity("SpeakingLevelStatusCB", jsonObj.toString());


            }

            @Override
            public void DeviceResult(int channelId, int status, int type, String name) {

                // Plugging a device in calls SetLoudSpeakerImpl(0) and unplugging calls it with 1.
                // Any other status leaves the speaker setting alone, but the event is still
                // forwarded to Unity.
                if(VoiceTypesDef.DEVICE_STATUS.compareValue(status) == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN)
                {
                    JarDYCallMain.SetLoudSpeakerImpl(0);
                }
                if(VoiceTypesDef.DEVICE_STATUS.compareValue(status) == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT)
                {
                    JarDYCallMain.SetLoudSpeakerImpl(1);
                }
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("channelId",channelId);
                    jsonObj.put("status",status);
                    jsonObj.put("type",type);
                    jsonObj.put("name",name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AudioManagerCtrl.RealCallBackToUnity("DeviceResultCB", jsonObj.toString());
            }

            @Override
            public void AuthResult(int channelId,int resultCode) {
                VoiceTypesDef.AUTH_RESULT result = VoiceTypesDef.AUTH_RESULT.compareValue(resultCode);
                // For example, starting from retryNum 0, the first four failures or timeouts raise
                // retryNum to 4 and set g_isAuthFailed true. The fifth and later failures set it
                // false until ResetRetryNum is called. Result codes other than success, fail and
                // overtime leave the flag unchanged, and the raw code is reported to Unity in
                // every case.
                if (result == VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS) {
                    g_isAuthFailed = false;
                } else if (result == VoiceTypesDef.AUTH_RESULT.AUTH_OVERTIME || result == VoiceTypesDef.AUTH_RESULT.AUTH_FAIL) {
                    if (retryNum < 4) {
                        retryNum += 1;
                        g_isAuthFailed = true;
                    } else {
                        g_isAuthFailed = false;
                    }
                }
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("channelId",channelId);
                    jsonObj.put("result",resultCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AudioManagerCtrl.RealCallBackToUnity("AuthResultCB", jsonObj.toString());
            }

            @Override
            public void UserData(int channelId,int uid, byte[] data, int size) {
                Log.i("Voice", String.format("%d,%d,%d", channelId, uid, size));
                // Only the reference is kept, so size is logged but not used to trim the array.
                userDataByte = data;
            }

            @Override
            public void RecordCall(int channelId, byte[] data, int size, int origin) {
                Log.i("Voice", String.format("%d,%d,%d", channelId, size, origin));
                recordDataByte = data;
            }

            @Override
            public void AudioPacketRxStatus(int channelId,int code) {
                VoiceTypesDef.PACKET_STATUS packetStatus = VoiceTypesDef.PACKET_STATUS.compareValue(code);
                // The first-packet notice leaves the timeout flag as it was. A timeout sets it,
                // and any other packet status clears it.
                if (packetStatus != VoiceTypesDef.PACKET_STATUS.PACKET_RX_FIRST) {
                    if (packetStatus == VoiceTypesDef.PACKET_STATUS.PACKET_RX_TIMEOUT) {
                        g_bAudioPktTimeOut = true;
                    } else {
                        g_bAudioPktTimeOut = false;
                    }
                }
            }

            @Override
            public void RequestStatus(int channelId,int id, int code, String msg) {
            }

            @Override
            public void OppositeNetMonitor(int channelId,int id, int code, float qos) {
                Log.i("Voice", String.format("%d,%d,%d,%f", channelId, id, code, qos));
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("channelId",channelId);
                    jsonObj.put("type",id);
                    jsonObj.put("uid",code);
                    jsonObj.put("value",qos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void NetworkTrafic(int channelId,int flag, String msg) {
                Log.i("Voice", String.format("%d,%d,%s", channelId, flag, msg));
            }

            @Override
            public void VoiceInfo(String info) {
                Log.i("Voice", info);
                // The info string is forwarded verbatim, with no JSON wrapping.
                AudioManagerCtrl.RealCallBackToUnity("VoiceInfoCB", info);
            }

            @Override
            public void CallStatistic(int channelId,int sent_bytes, int recv_bytes, int rtt, String qos, String hostIp) {
                Log.i("Voice", String.format("%d,%d,%d,%d,%s,%s", channelId, sent_bytes, recv_bytes, rtt, qos, hostIp));
            }
        };
    }
    //重连
    public void Reconnect() {
        // Both guards mean that calling Reconnect before SetConnectData, or with a null engine, is
        // a silent no-op.
        if (null == config) {
            return;
        }
        if(null == mVoiceEngineImpl)
        {
          return;
        }
        // The call is stopped and restarted on the same channel with the stored config. If
        // StopCall returns anything other than API_RES_OK, no restart is attempted.
        int res = mVoiceEngineImpl.StopCall(config.getChannelId());
        if (VoiceTypesDef.API_RES_OK == res) {
            mVoiceEngineImpl.StartCall(config);

        }
    }

    //重置retry次数
    public void ResetRetryNum() {
        // Setting this to 0 allows four more auth failures to set g_isAuthFailed true again.
        this.retryNum = 0;
    }

    //网络重连所需的数据
    public void SetConnectData(VoiceEngineCallParam config) {
        // Only the reference is stored, so later changes to this config object affect the next
        // Reconnect.
        this.config = config;
    }

    public byte[] getRecordDataByte() {
        return recordDataByte;
    }

    public float[] getSpeakingLevelStatusLevel() {
        return speakingLevelStatusLevel;
    }

    public int[] getSpeakingLevelStatusUid() {
        return speakingLevelStatusUid;
    }

    public byte[] getUserDataByte() {
        return userDataByte;
    }
}
