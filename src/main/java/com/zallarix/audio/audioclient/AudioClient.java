/*
 * Wraps a native media engine: a static block loads the shared library, most public methods are
 * native calls passed straight to it, and the private fromJni* methods are the return path, where
 * native code hands events back and they are passed to whichever of four listeners is registered.
 * Before either init path starts the engine, detectModetype picks an audio mode from the device
 * model and maker and applies it through the MediaAudioDeviceManager singleton. It also records
 * the mode that release and releaseEx restore later. The init overloads also create log and crash
 * folders and push device properties into the engine through setCtrlParam. Call control
 * (startCall, pauseCall, resumeCall, stopCall) maps onto the native
 * onStart/onPause/onResume/onStop.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.audio.audioclient.MediaAudioDeviceManager.ModeType;
import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.speech.VoiceEngineExListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;

public class AudioClient {
    /**
     * Static so the static initializer and the static stack-dump helpers can log under the same
     * tag.
     */
    private static String TAG="ALLTAG" ;
    /**
     * Static and overwritten by every constructor call, so all instances share the context most
     * recently passed in.
     */
    private static Context mContext = null;
    private AudioManager mAudioManager = null;
    private MediaAudioDeviceManager mMADM = null;
    /**
     * target_mt is the mode applied at init and the first argument to setForceUse; former_mt is
     * the mode restored on release. Both are set only by detectModetype and stay null until it
     * runs.
     */
    private ModeType former_mt, target_mt;
    /**
     * Control ids used as the first argument of setCtrlParam; 10002 carries free-text property
     * lines from printLog, writeInfos, detectModetype and the call paths.
     */
    public int API_PARAM_WRITE_PROPERTY = 10002;
    public int API_PARAM_BIGDATA_LOG_CELL_INFO = 10003;
    public int API_PARAM_STREAM_VOLUME_INFO = 10004;
    public int API_PARAM_AUDIO_DEVICE_INFO = 10005;
    /**
     * Assigned only by init(VoiceEngineConfig), before generateLogFile reads it for the crash
     * path; it is 0 on a fresh instance.
     */
    private int myUid = 0;
    /**
     * Must be non-null before generateLogFile runs, since that method calls equals on it; both
     * init overloads assign it from the config first.
     */
    private String product_name = null;

    static {
        // Runs once when the class is loaded, before any instance exists; every native method
        // below needs this library to be bound.
        try {
            System.loadLibrary("dymediaengine");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public native int AdjustAudioPlayVol(float subPlayVol);

    public native int AdjustAudioRecordVol(float subAudioRecordVol);

    public native int AdjustPlayVoicePos(int pos);

    public native int AdjustPlayVolume(float rightPlayVolume, float leftPlayVolume);

    public native int AdjustRecordVoiceMode(int useAec, int useAgc);

    public native int AdjustRecordVoicePos(int pos);

    public native int AdjustSoundEffect(int mode);

    public native int AudioDuration(String srcPath);

    public native int ConvertDyaFormat(String tempPath, int offset, String outputPath, int newType, int duration);

    public native int IsAudioPlaying(String filePath);

    public native String querySpeakers(int type);

    public native int startRecordData(float subVolume);

    public native int stopRecordData();

    /**
     * Called from generateLogFile with the crash folder path, the product name and the current
     * uid.
     */
    private native void setCrashPath(String dir_Path, String product_name, int uid);

    /**
     * Reached only through init(VoiceEngineConfig), which maps the config getters onto these
     * parameters in order.
     */
    private native int onInit(int uid, String product_name, int enable_vad, int enable_fec, int chat_expire, int live_timeout, String dir, int usePLR, int audio_pkt_timeout, int login_timeout, int cbInterval);

    private native int onInit2(int product_id, String product_name, String dir, int live_timeout, int audio_pkt_timeout, int login_timeout, int cbInterval);

    public native int setCtrlParam(int id, String value);

    public native String getCtrlParam(int controlType, String value);

    /**
     * Reached via startCall(VoiceEngineCallParam); signalType and netType arrive as chars cast
     * from the param's int getters, and the param's channel id fills the port slot.
     */
    private native int onStart(int pktVersion, char signalType, char netType, int peer_uid, String userName, String pwd, int port, int channelsid, int gamesid, String subIP, int aucPort, String dgwParam, int dgwParamLen);

    private native int onStart2(int pktVersion, char signalType, char netType, int mode, int vad, int usePLR, int useFec, int uid, String user_name, String pwd, int sche_port, int channelsid, int gamesid, String asip, int asport, String dgwParam, int dgwParamLen);

    private native int onPause();

    private native int onResume();

    private native int onRelease();

    /**
     * stopCall forwards its result argument here as seq.
     */
    private native int onStop(int seq);

    public native int startRecordCall(int adjustVolume, String filePathAndName, int callId, int channelCount);

    public native int stopRecordCall(int result);

    public native int adjustPlayerVol(float volume, int max, int min);

    public native int enablePlay(boolean isOpen, int max, int min);

    public native int adjustMicVol(float volume, int index);

    public native int enableMic(boolean isOpen, int index);

    public native float getMicVolLevel(int index);

    public native int playAudio(String filePathAndName, int isLocal, int soundEffect, int vocalCut, int controlParam, String authkey);

    public native int stopAudio(int result);

    public native int pauseAudio(int result, boolean flag);

    public native int InitSong();

    public native int InitAudio();

    public native int RecordAndPlay();

    public native int StopRecordPlay();

    public native int ReleaseSong();

    public native int ReleaseAudio();

    /**
     * initEx passes its arguments positionally: token lands in type, appId in deviceId, ip_mode in
     * terminal and port_mode in auditPort.
     */
    public native int InitEx(String type, int deviceId, String server, String daaAcc, String audit, String issue,
                      int terminal, int auditPort);

    public native int ReleaseEx();

    public native String GetEchoResult();

    public native int IsAudioRecordAndPlaying();

    public native int IsAudioRecording();

    public native int GetAudioPlayPos(String filePathAndName);

    public native int GetAudioMixState(int result);

    public native int SetAudioMix(int micVolume, int configPar, int screenVolume, String screenAudioPath);

    public native int SetAudioPlayPos(String timeStr, int durationStr);

    public native int PlayAudioFromFile(String filePathAndName, int configPar);

    public native int UploadAudio(int value, String filePathAndName, int configPar, String authkey, String downloadPath);

    public native int DownloadAudio(int seq, int configPar, String downloadPath);

    public native float PlayAudioVolume(String checksum, int value);

    public native float RecordAudioVolume(int value);

    public native int StartAudioEcho(String outputPath);

    public native int StopAudioEcho();

    public native int StartRecordVoice(String filePathAndName, String value, String downloadPath, int type, int channelId, boolean require);

    public native int StopRecordVoice();

    public native int UploadVoice(int value, String filePathAndName, int configPar, String authkey, String downloadPath);

    public native int DownloadVoice(int voiceText, int configPar, String downloadPath);

    public native int PlayVoice(String filePathAndName, String downloadPath, int configPar, int value);

    public native int MixVoice(String originFilePath, String tempFilePath, int micDelay, int screenDelay, String outputFilePath);

    public native String StopRecordAudio();

    public native int StartTranscribe(String outputPath);

    public native int StopTranscribe();

    public native int PlayAudio(String filePathAndName, int appId, String businessId);

    public native int StopPlayAudio(String value);

    public native int PausePlayAudio(String filePathAndName, boolean pause);

    public native int PauseRecordVoice(int audioId);

    public native int StopPlayVoice();

    public native int PausePlayVoice(int audioId);

    public native int GetPlayVoicePos();

    public native int GetRecordVoicePos();

    public native int RecordAudio(int maxSeconds, int uid);

    /**
     * Each slot keeps the first non-null listener its setter receives; the fromJni* callbacks drop
     * events for any slot still null.
     */
    private VoiceEngineListener mVoiceEngineListener = null;
    private VoiceEngineExListener mVoiceEngineExListener = null;
    private AudioEngineListener mAudioEngineListener = null;
    private SongEngineListener mSongEngineListener = null;
    private int m_productId = 0;
    private int mSendPackCnt, mRecvPackCnt;

    /**
     * Stores the context in the static field shared by all instances and fetches the AudioManager
     * used by switchSpeaker.
     */
    public AudioClient(Context ctx) {
        mContext = ctx;

        if (null == mAudioManager) {
            mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Chooses the audio mode for this device. former_mt is fixed to MODE_NORMAL and target_mt
     * defaults to MODE_IN_COMMUNICATION. Build.MODEL is then checked against three model lists in
     * order (in-call, in-communication, normal), and the first match wins. Only when no list
     * matches and the manager has gathered device info is the manufacturer compared with fixed
     * strings; makers not listed keep the default. The chosen mode is applied in every case, and a
     * summary line is sent to the engine when info exists.
     */
    private void detectModetype() {
        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        String device = Build.MODEL;
        former_mt = ModeType.MODE_NORMAL;
        target_mt = ModeType.MODE_IN_COMMUNICATION;
        Log.d(TAG, "Device name: " + device + ", first mode: " + former_mt.toString() + "!");
        // Exact, case-sensitive match of the full model string; a model present in both the
        // in-call list and a later list gets MODE_IN_CALL because that list is checked first.
        if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_CALL).contains(device)) {
            target_mt = ModeType.MODE_IN_CALL;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_COMMUNICATION).contains(device)) {
            target_mt = ModeType.MODE_IN_COMMUNICATION;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_NORMAL).contains(device)) {
            target_mt = ModeType.MODE_NORMAL;
        } else if (mMADM.has_gotten_infos) {
            // compareTo == 0 is an exact, case-sensitive equality test; both this group and the
            // next end at the same mode as the default.
            if (mMADM.manufacturer.compareTo("Xiaomi") == 0
                    || mMADM.manufacturer.compareTo("Meizu") == 0
                    || mMADM.manufacturer.compareTo("vivo") == 0) {
                target_mt = ModeType.MODE_IN_COMMUNICATION;
            } else if (mMADM.manufacturer.compareTo("HUAWEI") == 0
                    || mMADM.manufacturer.compareTo("OPPO") == 0) {
                target_mt = ModeType.MODE_IN_COMMUNICATION;
            } else if (mMADM.manufacturer.compareTo("456000") == 0
                    || mMADM.manufacturer.compareTo("123000") == 0) {
                // These two identifiers are the only maker strings that select MODE_IN_CALL.
                target_mt = ModeType.MODE_IN_CALL;
            }
        }
        // Applied on every init path before the native engine starts, whether or not any list or
        // maker matched.
        mMADM.setModeType(target_mt);
        if (mMADM.has_gotten_infos) {
            // Built as one line so maker, model and both modes land together in the engine's log;
            // sent only when manager info is available.
            String mJson_str = "Informations:" + "Manufacturer:" + mMADM.manufacturer + ", Device name:" + device + ", former_mt:" + former_mt.toString() + ", target_mt:" + target_mt.toString() + "!";
            Log.d(TAG, "Manufacturer:" + mMADM.manufacturer + ", Device name:" + device + ", former_mt:" + former_mt.toString() + ", target_mt:" + target_mt.toString() + "!");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, mJson_str);
        }
    }

    /**
     * Order matters: detectModetype runs first so the mode is set and former_mt recorded. uid and
     * product name are stored before generateLogFile, which reads both when registering the crash
     * path. Then the engine is initialised and device properties are written. The folder result is
     * replaced by onInit's return, so callers see only the native code.
     */
    public int init(VoiceEngineConfig config) {
        detectModetype();
        myUid = config.getUid();
        product_name = config.getProductName();
        int errno = 0;
        errno = generateLogFile(config.getFileDir());
        Log.d(TAG,"vad" + " " + config.getVad());
        Log.d(TAG,"dir" + " getFileDir" + config.getFileDir());
        Log.d(TAG,"dir" + "  getLibDir" + config.getLibDir());
        errno = onInit(myUid, product_name, config.getVad(), config.getUseFec(), config.getChatMode(), config.getHeartbeatLiveTimeOut(), config.getFileDir(), config.getUsePLR(), config.getAudioPktTimeOut(), config.getLoginTimeout(), config.getCbInterval());
        writeInfos();
        return errno;
    }

    /**
     * Applies the device audio mode, then hands every argument straight to InitEx; unlike init it
     * creates no folders and writes no device properties.
     */
    public int initEx(String token, final int appId, final String businessId, String sche_host, String xs_host, String as_host, final int ip_mode, final int port_mode)
    {
        detectModetype();
        return InitEx(token, appId, businessId, sche_host, xs_host, as_host,ip_mode, port_mode);
    }

    /**
     * Keeps the first non-null listener; later calls are ignored, so a held listener cannot be
     * replaced or cleared through this setter.
     */
    public void setVoiceEngineListener(VoiceEngineListener listener) {
        if (mVoiceEngineListener == null) {
            mVoiceEngineListener = listener;
        }
    }

    /**
     * Same first-one-wins rule, for events from fromJniConvertDyaCallback and fromJniVoiceExInfo.
     */
    public void setVoiceEngineExListener(VoiceEngineExListener listener) {
        if (mVoiceEngineExListener == null) {
            mVoiceEngineExListener = listener;
        }
    }

    /**
     * Same first-one-wins rule, for events from fromJniAudioStatus and fromJniOnRecordData.
     */
    public void setAudioEngineListener(AudioEngineListener listener) {
        if (mAudioEngineListener == null) {
            mAudioEngineListener = listener;
        }
    }

    /**
     * Same first-one-wins rule, for events from fromJniSongInfo and fromJniVoiceRecordStatus.
     */
    public void setSongEngineListener(SongEngineListener listener) {
        if (mSongEngineListener == null) {
            mSongEngineListener = listener;
        }
    }

    /**
     * Restores the mode saved by detectModetype when the manager exists (it is null until
     * detectModetype or writeInfos runs), then tears down the native engine.
     */
    public int release() {
        if (mMADM != null) {
            mMADM.setDefaultModeType(former_mt);
        }
        return onRelease();
    }

    /**
     * Counterpart of release for the engine started by initEx, with the same mode restore.
     */
    public int releaseEx() {
        if (mMADM != null) {
            mMADM.setDefaultModeType(former_mt);
        }
        return ReleaseEx();
    }

    /**
     * Returns -3 only when the server address is empty and the port is 0; either one set is enough
     * to go on. A null context is logged and reported to the engine but does not stop the call.
     */
    public int startCall(VoiceEngineCallParam param) {
        int ret = 0;
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
        }
        // Example: asip "" with asport 0 returns -3; asip "" with asport 5000 proceeds. getAsip
        // must not return null, because length() is called on it.
        if (param.getAsip().length() <= 0 && param.getAsport() == 0) {
            Log.e(TAG, "set ips error");
            return -3;
        } else {
            int pktVer = param.getPktVer();
            // Narrowed from int to char to match the native signature; values above 65535 wrap.
            char signalType = (char) param.getSignalType();
            char netWorkType = (char) param.getNetType();
            ret = onStart(pktVer, signalType, netWorkType, param.getPeerUid(), param.getUsername(), param.getPassword(), param.getChannelId(), param.getChannelsid(), param.getGamesid(), param.getAsip(), param.getAsport(), param.getDgwParam(), param.getDgwType());
            return ret;
        }
    }

    /**
     * Reads the current play-stream volume, or keeps 99 when no device manager exists yet. It
     * records the value twice, as a text line and as a bare number under the stream-volume id,
     * then stops the call with the given result.
     */
    public int stopCall(int result) {
        int cur_vol = 99;
        if (mMADM != null) {
            Log.e(TAG, "stopcall getPlayStreamVolume1");
            cur_vol = mMADM.getPlayStreamVolume();
            Log.e(TAG, "stopcall getPlayStreamVolume2");
        }
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "VOICE_CALL play volume: " + cur_vol);
        setCtrlParam(API_PARAM_STREAM_VOLUME_INFO, String.valueOf(cur_vol));
        return onStop(result);
    }


    public int pauseCall() {
        return onPause();
    }

    public int resumeCall() {
        return onResume();
    }

    /**
     * The speakerphone state is changed through AudioManager only when the maker check below
     * accepts the device; otherwise this method only logs the current state. It returns 0 in every
     * completed case.
     */
    public int switchSpeaker(boolean OnOff) {
        if (mAudioManager != null && isVIVOorOnePlus()) {
            mAudioManager.setSpeakerphoneOn(OnOff);
        }

        Log.d(TAG, "VoiceDevManager AudioClient" + " mAudioManager.setSpeakerphoneOn:" + OnOff);
        // Reads back the actual state, so the logged value reflects what the system holds rather
        // than the requested OnOff.
        boolean speakerModeFlag = mAudioManager.isSpeakerphoneOn();
        printLog("VoiceDevManager AudioClient" + " mAudioManager isloudspeaker: "
                + speakerModeFlag);

        return 0;
    }

    /**
     * Same order as the other init but without setting myUid, so the crash path is registered with
     * the uid already held (0 for a fresh instance).
     */
    public int init(VoiceEngineConfig2 config) {
        detectModetype();
        product_name = config.getProductName();
        int errno = 0;
        errno = generateLogFile(config.getLogDir());
        errno = onInit2(config.getProductId(), product_name, config.getLogDir(), config.getLiveTimeOut(), config.getAudioPktTimeOut(), config.getLoginTimeout(), config.getCbInterval());
        writeInfos();
        return errno;
    }

    /**
     * Creates root_dir, an audiolib subfolder and a crash folder, then registers the crash folder
     * with the engine. The result is the log-dir-invalid code only when root_dir is null; mkdirs
     * results are not checked and do not change it. For product "m2sw" the crash folder is under
     * external storage when it is mounted, else under the data directory; for any other product it
     * is root_dir/audiolib/crash.
     */
    private int generateLogFile(final String root_dir) {


        int errno = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();

        if (root_dir == null) {
            errno = VoiceTypesDef.VOICE_API_RES.API_RES_LOG_DIR_INVALID.getValue();
        }
        if (errno == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()) {
            File folder = new File(root_dir);
            if (!folder.exists()) {
                try {
                    // mkdirs also creates missing parents, so a nested root_dir is made in one
                    // step.
                    folder.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                Log.e(TAG, "root_dir not exist");
            }
            File audiolib_folder = new File(folder, "audiolib");
            if (!audiolib_folder.exists()) {
                try {
                    audiolib_folder.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                Log.e(TAG, "audiolib_dir not exist");
            }

            File crash_dir_folder;
            // Example: root_dir "/x/logs" with any other product name gives the crash path
            // /x/logs/audiolib/crash.
            if (product_name.equals("m2sw")) {
                File sdcard_folder = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) ? Environment
                        .getExternalStorageDirectory() : Environment
                        .getDataDirectory();
                crash_dir_folder = new File(sdcard_folder, "crash");
            } else {
                crash_dir_folder = new File(audiolib_folder, "crash");
            }
            if (!crash_dir_folder.exists()) {
                try {
                    crash_dir_folder.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            // Called whenever root_dir is non-null, even if a folder could not be created.
            setCrashPath(crash_dir_folder.getPath(), product_name, myUid);
        }
        return errno;
    }

    // writes device and build properties into the native log
    private void writeInfos() {
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "JAVA_VERSION:" + BuildConfig.VERSION_NAME);
        // Fetches the singleton again and calls getPropoties before any of its fields are read
        // below.
        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        mMADM.getPropoties();
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MANUFACTURER:" + mMADM.manufacturer);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MODEL:" + mMADM.model);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "VERSION:" + mMADM.version);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUNAME:" + mMADM.cpuName);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MEMORY:" + mMADM.totalMem + "G");
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MAC:" + mMADM.macAddress);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "IP:" + mMADM.ipAddress);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "BOARD:" + mMADM.board);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "DEVICE:" + mMADM.device);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "DISPLAY:" + mMADM.display);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "HARDWARE:" + mMADM.hardware);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "ID:" + mMADM.id);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "PRODUCT:" + mMADM.product);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "RADIO:" + mMADM.radio);
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MAXCPUFREQ:" + mMADM.cpuMaxFreq + "KHZ");
        setCtrlParam(API_PARAM_WRITE_PROPERTY, "MINCPUFREQ:" + mMADM.cpuMinFreq + "KHZ");
        // One line per ABI, numbered from 1: two ABIs produce CPUABIS1 and CPUABIS2.
        for (int i = 0; i < mMADM.cpuAbis.size(); i++) {
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUABIS" + (i + 1) + ":" + mMADM.cpuAbis.get(i));
        }
        // Tab-separated record sent under the big-data id, prefixed with a numeric record tag and
        // a pipe, as is the network record that follows.
        String cellInfo = "IMEI:null" + "\tMAN:" + mMADM.manufacturer + "\tMODEL:" + mMADM.model + "\tVER:" + mMADM.version
                + "\tCPU:" + mMADM.cpuName + "\tMEM:" + mMADM.totalMem + "G";
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "111|" + cellInfo);
        String netInfo = "MAC:" + mMADM.macAddress + "\tIP:" + mMADM.ipAddress;
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "116|" + netInfo);
    }

    /**
     * Same address check as the other overload, but the native start runs before the context
     * check. The chat mode, VAD, PLR and FEC settings travel with each call here instead of being
     * fixed at init.
     */
    public int startCall(VoiceEngineCallParam2 param) {
        if (param.getAsip().length() <= 0 && param.getAsport() == 0) {
            Log.e(TAG, "set ips error");
            return -3;
        } else {
            int result = onStart2(param.getPktVer(), (char) param.getSignalType(), (char) param.getNetType(), param.getChatMode(), param.getVad(), param.getUsePLR(), param.getUseFec(), param.getPeerUid(), param.getUsername(), param.getPassword(), param.getChannelId(), param.getChannelsid(), param.getGamesid(), param.getAsip(), param.getAsport(), param.getDgwParam(), param.getDgwType());
            if (mContext == null) {
                Log.e(TAG, "mContext is null");
                setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
            }
            return result;
        }
    }

    /**
     * Copies the first len bytes into a new array before handing them on, so the listener does not
     * hold the array native code passed in; data must hold at least len bytes. The event is
     * dropped when no listener is set or data is null.
     */
    private void fromJniConvertDyaCallback(int type, int cmd, byte[] data, int len) {
        if (null != mVoiceEngineExListener) {
            if (data != null) {
                byte[] temp;
                temp = new byte[len];
                for (int i = 0; i < len; ++i) {
                    temp[i] = data[i];
                }
                mVoiceEngineExListener.ConvertDyaCallback(type, cmd, temp, len);
            }
        }
    }

    /**
     * Sends a free-text line under the property id and returns 0 whatever setCtrlParam returns.
     */
    public int printLog(String str) {
        setCtrlParam(API_PARAM_WRITE_PROPERTY, str);
        return 0;
    }

    private void fromJniAudioStatus(String status) {
        if (null != mAudioEngineListener) {
            mAudioEngineListener.AudioStatus(status);
        }
    }

    /**
     * This callback and the similar ones below pass their arguments on unchanged and drop the
     * event when the listener slot is empty.
     */
    private void fromJniOnNetworkTrafic(int uplinkBytes, int downlinkBytes, String userdata) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.NetworkTrafic(uplinkBytes, downlinkBytes, userdata);
        }
    }

    /**
     * Reported to the voice listener as DeviceResult, with a fixed first argument of 0.
     */
    private void fromJniReleaseEngine(int errinfo) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.DeviceResult(0, errinfo);
        }
    }

    private void fromJniOnAuthRes(int result, int errno) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.AuthResult(result, errno);
        }
    }

    private void fromJniOnAudioPacketRxStatus(int txPackLost, int rxPackLost) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.AudioPacketRxStatus(txPackLost, rxPackLost);
        }
    }

    private void fromJniOnHeartbeatRes(int status, int rtt, int heartbeatInv) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.HeartBeatStatus(status, rtt, heartbeatInv);
        }
    }

    private void fromJniOppNetMonitor(int worseLevel, int txPackLost, int rxPackLost, float rtt) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.OppositeNetMonitor(worseLevel, txPackLost, rxPackLost, rtt);
        }
    }

    private void fromJniRequestStatus(int flag, int errno, int status, String channelInfo) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.RequestStatus(flag, errno, status, channelInfo);
        }
    }

    /**
     * Both byte arrays are decoded whole into strings with the default charset before reaching the
     * listener.
     */
    private void fromJniOnPackStatistics(int flag, int packetLoss, int precall, int sendSeq, byte[] serverInfo, int serverInfo_len, byte[] deviceInfo, int deviceInfo_len) {
        if (null != mVoiceEngineListener) {
            String info = new String(serverInfo);
            String infoEx = new String(deviceInfo);
            mVoiceEngineListener.CallStatistic(flag, packetLoss, precall, sendSeq, info, infoEx);
        }
    }

    private void fromJniSongInfo(String data) {
        if (null != mSongEngineListener) {
            mSongEngineListener.SongInfo(data);
        }
    }

    private void fromJniVoiceRecordStatus(int status) {
        if (null != mSongEngineListener) {
            mSongEngineListener.VoiceRecordStatus(status);
        }
    }

    private void fromJniVoiceInfo(String data) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.VoiceInfo(data);
        }
    }

	/**
	 * Goes to the Ex listener, whereas fromJniVoiceInfo goes to the voice listener.
	 */
	private void fromJniVoiceExInfo(String data) {
        if (null != mVoiceEngineExListener) {
            mVoiceEngineExListener.VoiceExInfoCallback(data);
        }
    }

    /**
     * Unlike the byte-array callbacks, the UID and level arrays are passed on as received, without
     * copying.
     */
    private void fromJniSpeakingLevelStatus(int userNums, int[] UID, float[] level, int flag) {
        if (null != mVoiceEngineListener) {
            mVoiceEngineListener.SpeakingLevelStatus(userNums, UID, level, flag);
        }
    }

    /**
     * Copies len bytes into a listener-owned array; there is no null check on data here, so native
     * code must pass a non-null array of at least len bytes.
     */
    private void fromJniRecordCall(int level, byte[] data, int len, int mode) {
        if (null != mVoiceEngineListener) {
            byte[] temp;
            temp = new byte[len];
            for (int i = 0; i < len; ++i) {
                temp[i] = data[i];
            }
            mVoiceEngineListener.RecordCall(level, temp, len, mode);
        }
        
    }

    /**
     * Recorded audio is copied into a new array of len bytes before delivery; data must hold at
     * least len bytes.
     */
    private void fromJniOnRecordData(byte[] data, int len) {
        if (null != mAudioEngineListener) {
            byte[] temp;
            temp = new byte[len];
            for (int i = 0; i < len; ++i) {
                temp[i] = data[i];
            }
            mAudioEngineListener.RecordData(temp, len);
        }
    }

    /**
     * The copy length is dataLen, not len; len is forwarded unchanged as a separate value.
     */
    private void fromJniUserData(int type, int len, byte[] data, int dataLen) {
        if (null != mVoiceEngineListener) {
            byte[] temp;
            temp = new byte[dataLen];
            for (int i = 0; i < dataLen; ++i) {
                temp[i] = data[i];
            }
            mVoiceEngineListener.UserData(type, len, temp, dataLen);
        }
    }

    /**
     * Compares Build.MANUFACTURER exactly and case-sensitively against two fixed maker strings;
     * the result gates the direct speakerphone switch in switchSpeaker.
     */
    private boolean isVIVOorOnePlus() {
        String manufacturer = Build.MANUFACTURER;
        Log.i(TAG, "VoiceDevManager" + "  manufacturer is " + manufacturer);
        if (manufacturer.compareTo("vivo") == 0) {
            Log.i(TAG, "VoiceDevManager" + "  manufacturer is vivo");
            return true;
        }
        if (manufacturer.compareTo("OnePlus") == 0) {
            Log.i(TAG, "VoiceDevManager" + "  manufacturer is OnePlus");
            return true;
        }
        Log.i(TAG, "VoiceDevManager" + "  manufacturer is not vivo or OnePlus");
        return false;
    }

    // use reflection to setForceUse
    private void setSpeakerPhoneOnForce(boolean enable_speaker)
    {
        // Looks up the static setForceUse(int, int) on every call and invokes it with a null
        // receiver. The first argument comes from target_mt, so detectModetype must have run
        // first. Reflection exceptions are printed and swallowed, so a failed call changes
        // nothing.
        try {
            Class clz = Class.forName("android.media.AudioSystem");
            Method setForceUse = clz.getMethod("setForceUse", Integer.TYPE, Integer.TYPE);
            if (enable_speaker) {
                setForceUse.invoke(null, target_mt.getValue(), 1);
            } else {
                setForceUse.invoke(null, target_mt.getValue(), 3);
            }
            Log.d(TAG, "setSpeakerPhoneOnForce " + (enable_speaker ? "Yes" : "No"));
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite){
	        ite.printStackTrace();
        }
    }

    /**
     * Appends a Java backtrace of one thread to crashPath. It uses the thread found by exact name
     * or prefix, or the main thread when the name is empty or matches nothing. Each frame is
     * written as "#NN class(method:line)" with the index padded to two digits, so frame 3 prints
     * as #03.
     */
    public static void dumpJavaStack(String name, String crashPath) {
        Thread thread = null;
        Log.d(TAG, "dumpJavaStack threadName: " + name + ", dumpFilePath: " + crashPath);
        if (!TextUtils.isEmpty(name)) {
            thread = getJavaThread(name);
        }
        if (thread == null) {
            thread = Looper.getMainLooper().getThread();
        }

        // getStackTrace returns an empty array for a thread with no frames, so such a thread still
        // gets the header line.
        StackTraceElement[] stackTraceElements = thread.getStackTrace();
        if (stackTraceElements != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("backtrace: (java)\n");
            for (int i = 0; i < stackTraceElements.length; i++) {
                // A new DecimalFormat per frame; index 7 prints as 07, index 123 as 123.
                buffer.append("    #").append(new DecimalFormat("00").format(i)).append(" ")
                        .append(stackTraceElements[i].getClassName()).append("(")
                        .append(stackTraceElements[i].getMethodName()).append(":")
                        .append(stackTraceElements[i].getLineNumber())
                        .append(")").append("\n");
            }
            try
            {
                FileWriter writer = new FileWriter(crashPath,true);//在已有的基础上添加字符串
                writer.write(buffer.toString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans all live threads and returns the first whose name equals name or starts with it; with
     * several matches the pick follows map iteration order. For example, "Render" matches
     * "RenderThread". Returns null for an empty name or no match.
     */
    private static Thread getJavaThread(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (TextUtils.equals(thread.getName(), name) || (!TextUtils.isEmpty(thread.getName()) && thread.getName().startsWith(name))) {
                    return thread;
                }
            }
        }
        return null;
    }
}
