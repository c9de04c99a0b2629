/*
 * Tracks which audio route a voice session uses and moves it among the built-in receiver ("听筒"),
 * the speaker ("扬声器"), a wired headset ("耳机") and Bluetooth HFP headsets, through AudioManager
 * mode, speakerphone and SCO calls. start() seeds the route list, applies the initial speaker
 * policy, gets the Bluetooth adapter, asks for the headset profile proxy and registers a broadcast
 * receiver; stop() undoes these and restores the audio mode captured in the constructor.
 * Wired-plug and Bluetooth broadcasts, the profile ServiceListener and a phone-state listener
 * class all change the shared device list, the current route name and the SCO flags. They report
 * plug in and plug out through the VoiceDevResult callback, and SCO open or close is usually
 * paired with its flag under the static lock mlock.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zallarix.http.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class VoiceDevManager {
    private final String TAG = "ALLTAG";
    private Context mContext = null;
    private AudioManager mAudioManager = null;
    /**
     * Static, so the service passed to the most recently built instance is the one every instance
     * logs through.
     */
    private static IServiceManager mService = null;
    /**
     * Static lock shared by all instances; held around most SCO open/close calls together with the
     * update of mbStartBluetoothSco, so the flag matches the SCO state.
     */
    private static final Object mlock = new Object();
    private VoiceDevResult mVoiceDevResult = null;
    private Lock mBluetoothHeadsetLock = null;
    /**
     * Names of the routes currently offered, matched by exact string; null until the first
     * addDevice and set back to null by stop.
     */
    private ArrayList<String> devices = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Headset profile proxy set in onServiceConnected; set to null whenever the proxy is released
     * or no usable device is found.
     */
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Last non-watch device chosen by tryConnectBluetoothHeadset; used for voice-recognition
     * calls, battery logging and the name reported on disconnect.
     */
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Listener handed to getProfileProxy; created by start and by the call-idle timer, dropped on
     * ringing and in stop.
     */
    private ServiceListener mBlueToothListener = null;
    /**
     * True once this class has started SCO; volatile because the broadcast receiver, profile
     * listener and Timer thread all read and write it.
     */
    private volatile boolean mbStartBluetoothSco = false;
    private volatile boolean mbIsScoConnecting = false;// 蓝牙sco是否正在连接中
    /**
     * Audio mode read at construction, before any switch changes it; restored by stop, by the
     * speaker route, by a wired unplug without SCO and by a Bluetooth disconnect.
     */
    private int mFormerMode = AudioManager.MODE_NORMAL;


    private boolean mIsLoudSpeaker = false; // 默认使用听筒
    /**
     * Set in start from the speakerphone state seen then, and used only to pick the initial route.
     */
    private boolean mWasLoadSpeaker = false; // 初始时是否是扬声器
    // 已经在耳机连接状态
    private boolean mIsHeadsetConnected = false;
    // 耳机拔出时是否需要自动重连蓝牙耳机
    private boolean mIsTryToReconnectBluetooth = false;
    private static final int FOR_MEDIA = 1;// 用于播放、录制
    private static final int FORCE_NONE = 0;
    private static final int FORCE_SPEAKER = 1;// 用于扬声器喇叭
    private static final int FORCE_HEADPHONES = 2;// 用于耳机
    /**
     * Only 0 and 1 are tested: 0 turns the speaker off at start if it was on, 1 turns it on if it
     * was off and also enables the speaker fallback on Bluetooth disconnect and the switchDevice
     * guard. Any other value takes none of these branches.
     */
    private int mAutoSwitchSpeaker = 0;// 初始化是否对换
    private boolean mHasPause = false;
    // 当前链接设备
    private volatile String mConnectingDevName = "听筒";

    /**
     * Created lazily by registerAudioReceiver and set to null after unregistering, so each start
     * registers a fresh instance.
     */
    private AudioReceiver mAudioReceiver = null;

    /**
     * With a null context mAudioManager stays null and every route method skips its audio calls
     * while still updating names and flags.
     */
    public VoiceDevManager(Context context, int autoSwitchSpeaker, IServiceManager service) {
        mContext = context;
        mAutoSwitchSpeaker = autoSwitchSpeaker;
        mService = service;

        if (context != null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Captured here, before start runs any switch, so stop can put back the mode the app
            // had before the session.
            mFormerMode = mAudioManager.getMode();
        }
        LogUpload( "VoiceDevManager autoSwitchSpeaker:" + mAutoSwitchSpeaker);
        LogUtil.i(TAG, "VoiceDevManager mFormerMode:" + mFormerMode);
    }

    /**
     * Forwards the text to the service's printLog; does nothing when no service was given, and a
     * RemoteException is printed and swallowed so logging never breaks a route change.
     */
    private void LogUpload(String log) {
        if (mService != null) {
            try {
                mService.printLog(log);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null names are ignored and there is no duplicate check; tryConnectBluetoothHeadset calls
     * isDeviceExist first to avoid listing the same name twice.
     */
    private void addDevice(String devName) {
        if (devName != null) {
            if (devices == null) {
                devices = new ArrayList<String>();
            }
            devices.add(devName);
        }
    }

    /** A device whose name contains "watch", in any case, is no headset. */
    private static boolean isWatch(String devName) {
        return devName != null && devName.toLowerCase().contains("watch");
    }

    /**
     * Exact, case-sensitive match through compareTo == 0; false when either the name or the list
     * is null.
     */
    private boolean isDeviceExist(String devName) {
        boolean bExist = false;

        if (devName != null && devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null && devices.get(i).compareTo(devName) == 0) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    /**
     * Removes only the first exact match; the break right after remove stops the index loop from
     * going on over a shifted list.
     */
    private void removeDevice(String devName) {
        if (devName != null && devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null && devices.get(i).compareTo(devName) == 0) {
                    devices.remove(i);
                    break;
                }
            }
        }
    }

    // 设置通话环境
    private int switchToSpeaker() {
        mIsLoudSpeaker = true;
        if (mAudioManager != null) {
            // Goes back to the saved mode, not communication mode, unlike the receiver and headset
            // routes.
            mAudioManager.setMode(mFormerMode);
            LogUtil.i(TAG, "VoiceDevManager switchToSpeaker setMode mFormerMode: " + mFormerMode);
            if (mAudioManager.isBluetoothScoOn()) {
                synchronized (mlock) {
                    closeBluetoothConnect();
                    mbStartBluetoothSco = false;
                }
            }
            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);

            mConnectingDevName = "扬声器";
            LogUtil.i(TAG, "VoiceDevManager switchToSpeaker");
        }
        // Reads the real speakerphone state back after the switch; if the first setSpeakerphoneOn
        // did not take effect, it is set once more.
        boolean loudSpealer = mAudioManager != null && mAudioManager.isSpeakerphoneOn();
        LogUpload(
                "VoiceDevManager switchToSpeaker success is loudspeaker? "
                        + loudSpealer);

        if(!loudSpealer && mAudioManager != null){
            mAudioManager.setSpeakerphoneOn(true);
        }

        return 0;

    }

    /**
     * Communication mode (MODE_IN_CALL below API 11) with speakerphone off puts voice on the
     * receiver; SCO is then closed if it is on, so Bluetooth does not keep the audio. Always
     * returns 0.
     */
    private int switchToEarphone() {
        mIsLoudSpeaker = false;
        if (mAudioManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
            if (mAudioManager.isBluetoothScoOn()) {
                synchronized (mlock) {
                    mbStartBluetoothSco = false;
                    closeBluetoothConnect();
                }
            }
        }
        mConnectingDevName = "听筒";
        LogUtil.i(TAG, "VoiceDevManager switchToEarphone");
        LogUpload("VoiceDevManager switchToEarphone success is loudspeaker? " + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
        return 0;
    }

    /**
     * Same mode and speakerphone-off steps as the receiver route, but SCO is left running. If this
     * class started SCO, the reconnect flag is set so that unplugging the wired headset moves
     * audio back to Bluetooth. The route name changes only when an AudioManager exists.
     */
    private int switchToHeadset() {
        mIsLoudSpeaker = false;
        if (mAudioManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);

            // 蓝牙sco已开启时，标记耳机拔出后重连蓝牙耳机
            if (mbStartBluetoothSco) {
                LogUpload("VoiceDevManager switchToHeadset. Set reconnect Bluetooth when headset pull out. mbStartBluetoothSco.");
                mIsTryToReconnectBluetooth = true;
            }

            mConnectingDevName = "耳机";
        }

        LogUtil.i(TAG, "VoiceDevManager switchToHeadset");
        LogUpload("VoiceDevManager hope switchToHeadset. loudspeacker is ? " + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
        return 0;
    }

    /**
     * Turns speakerphone off and starts SCO only when it is not already on, then sets the flag.
     * devName is only stored as the route name and logged; it does not pick the Bluetooth device,
     * which stays mBluetoothDevice.
     */
    private int switchToBluetoothHeadset(String devName) {
        mIsLoudSpeaker = false;

        if (mAudioManager != null) {

            mAudioManager.setSpeakerphoneOn(false);
            synchronized (mlock) {
                if (!mAudioManager.isBluetoothScoOn()) {
                    synchronized (mlock) {
                        openBluetoothConnect();
                        mbStartBluetoothSco = true;
                    }

                }
            }

        }
        mConnectingDevName = devName;
        LogUtil.i(TAG, "VoiceDevManager switchToBluetoothHeadset name:" + devName);
        LogUpload("VoiceDevManager switchToBluetoothHeadset name:" + devName + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
        return 0;
    }

    /**
     * Plain substring test on Build.MODEL: "V18", "V19" or "V2" anywhere in it, so a model string
     * such as "XV2001" also matches.
     */
    private boolean isIQOO() {
        return Build.MODEL.contains("V18") || Build.MODEL.contains("V19") || Build.MODEL.contains("V2");
    }

    /**
     * Makes sure the mode is communication mode, then calls startBluetoothSco and
     * setBluetoothScoOn(true). On models matched by isIQOO it also calls startVoiceRecognition on
     * mBluetoothDevice, and returns false when the device or proxy is null, after SCO has already
     * been started.
     */
    private boolean openBluetoothConnect() {
        if(mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        boolean result = true;
        // Name used only in the log lines; the text "null" is logged when there is no device or no
        // name.
        String name = mBluetoothDevice == null || mBluetoothDevice.getName() == null ? "null" : mBluetoothDevice.getName();
        if (mAudioManager != null) {
            LogUtil.i(TAG, "VoiceDevManager start ConnectBluetoothHeadset by setBluetoothScoOn " +
                    name);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
            if(isIQOO()){
                LogUtil.i(TAG, "VoiceDevManager start ConnectBluetoothHeadset by startVoiceRecognition " +
                        name);
                if (mBluetoothDevice != null && mBluetoothHeadset != null) {
                    mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * Reverse of openBluetoothConnect: on matched models stopVoiceRecognition runs first, and a
     * null device or proxy returns false before SCO is touched. Then setBluetoothScoOn(false)
     * precedes stopBluetoothSco. Returns true only when the SCO calls ran, and
     * tryDisconnectBluetoothHeadset restores the mode and clears the flag only on true.
     */
    private boolean closeBluetoothConnect() {
        String name = mBluetoothDevice == null || mBluetoothDevice.getName() == null ? "null" : mBluetoothDevice.getName();
        if (isIQOO()) {
            LogUtil.i(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopVoiceRecognition " +
                    name);
            if (mBluetoothDevice != null && mBluetoothHeadset != null) {
                mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
            } else {
                return false;
            }
        }

        if (mAudioManager != null) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
            LogUtil.i(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopBluetoothSco " +
                    name);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Listens for wired plug and outgoing calls, plus on API 11+ Bluetooth connection, SCO audio,
     * ringer mode and headset audio state. Outgoing-call and ringer-mode broadcasts reach only the
     * final logging branch of onReceive.
     */
    private void registerAudioReceiver() {
        if (mAudioReceiver == null) {
            mAudioReceiver = new AudioReceiver();
        }

        IntentFilter filter = new IntentFilter();

        // 耳机
        filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // 蓝牙
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        }
        if (mContext != null) {
            mContext.registerReceiver(mAudioReceiver, filter);
        }

        LogUpload("VoiceDevManager register receiver");
    }

    /**
     * Runs under mlock from onServiceConnected, in two passes over the connected devices. The
     * first reports each new non-watch name as PLUG_IN. The second keeps the last non-watch device
     * and restarts SCO on it: for [watch, "Buds A", "Buds B"], mBluetoothDevice becomes "Buds B".
     * With only watches, or an empty list, the proxy reference is dropped.
     */
    private void tryConnectBluetoothHeadset() {
        if (mBluetoothHeadset == null) {
            LogUtil.e(TAG, "ERROR VoiceDevManager BluetoothHeadset is NULL");
            return;
        }

        // Does nothing while this class already holds SCO, so a repeated proxy connection does not
        // restart it.
        if (mbStartBluetoothSco) {
            LogUtil.e(TAG, "ERROR VoiceDevManager BluetoothHeadset sco already start");
            return;
        }

        // 是否已经连接bluetoothSco
        List<BluetoothDevice> remoteDeviceList = mBluetoothHeadset.getConnectedDevices();
        if (remoteDeviceList != null && remoteDeviceList.size() > 0) {
            // 检查是否有新设备连接上
            String devName = null;
            for (int i = 0; i < remoteDeviceList.size(); i++) {
                devName = remoteDeviceList.get(i).getName();
                // Only names not already in the device list raise a PLUG_IN callback, so a
                // repeated proxy connection for the same headset does not report it twice. Devices
                // are matched by name, so two headsets with the same name count as one entry.
                // Watches are skipped here as in the SCO choice below.
                if (!isDeviceExist(devName) && !isWatch(devName)) {
                    addDevice(devName);
                    mConnectingDevName = devName;
                    mIsHeadsetConnected = true;
                    try {
                        // Reflective calls to the hidden getBatteryLevel and isConnected are used
                        // only for the battery log line; any failure is printed and caught, and
                        // the PLUG_IN callback below still runs.
                        Method getBatteryLevel = BluetoothDevice.class
                                .getDeclaredMethod("getBatteryLevel");
                        getBatteryLevel.setAccessible(true);

                        Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                        isConnected.setAccessible(true);
                        boolean connect = (boolean) isConnected.invoke(remoteDeviceList.get(i));
                        int level = (int) getBatteryLevel.invoke(remoteDeviceList.get(i));
                        if (remoteDeviceList.get(i) != null && level > 0 && connect) {// 蓝牙耳机连接
                            LogUpload(remoteDeviceList.get(i).getName() + "  VoiceDevManager  Open   电量:  " + level);
                        } else {
                            LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mVoiceDevResult != null) {
                        mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                                VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, devName);
                    }
                }
            }

            // 多台设备时使用最后一台
            if (mAudioManager != null) {
                // The loop keeps overwriting mBluetoothDevice, so the last non-watch device in
                // list order wins.
                boolean bFound = false;
                Iterator<BluetoothDevice> iterator = remoteDeviceList.iterator();
                while (iterator.hasNext()) {
                    // 找到最后一台设备
                    BluetoothDevice device = iterator.next();
                    // 跳过手表
                    if (isWatch(device.getName())) {
                        LogUpload("VoiceDevManager is a watch device "
                                + device.getName());
                        continue;
                    } else {
                        mBluetoothDevice = device;
                        bFound = true;
                    }
                }

                if (!bFound) {//没有找到可以连接的设备，过滤了手表
                    mBluetoothHeadset = null;
                    mbStartBluetoothSco = false;
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }
                mAudioManager.setSpeakerphoneOn(false);
                // If SCO is already on, it is closed first so the open below starts it fresh for
                // the chosen device; both steps keep the flag in line with SCO.
                if (mAudioManager.isBluetoothScoOn()) {
                    synchronized (mlock) {
                        closeBluetoothConnect();
                        mbStartBluetoothSco = false;
                    }
                    LogUtil.i(TAG, "VoiceDevManager bluetoothSco is on, turn it off");
                }
                synchronized (mlock) {
                    openBluetoothConnect();
                    mbStartBluetoothSco = true;
                }

                // mBluetoothDevice is set here, since bFound was true.
                LogUpload("VoiceDevManager tryConnectBluetoothHeadset " + mBluetoothDevice.getName());
            }

            LogUtil.i(TAG, "VoiceDevManager tryConnectBluetoothHeadset successfully hao");

        } else {
            // Dropping the proxy reference lets a later STATE_CONNECTED broadcast request a new
            // one, since that branch asks only when mBluetoothHeadset is null.
            mBluetoothHeadset = null;
            LogUpload("VoiceDevManager tryConnectBluetoothHeadset none device connected hao");
        }
    }

    /**
     * Acts only when this class started SCO. It reports PLUG_OUT for mBluetoothDevice, removes its
     * name and falls back to the receiver name, then closes SCO. Called under mlock by
     * onServiceDisconnected before the proxy is set to null, so the stopVoiceRecognition step in
     * closeBluetoothConnect can still use the proxy.
     */
    private void tryDisconnectBluetoothHeadset() {
        if (mbStartBluetoothSco) {

            if (mBluetoothHeadset != null && mBluetoothDevice != null) {

                LogUtil.i(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset mBluetoothDevice " + mBluetoothDevice.getName());
                try {
                    Method getBatteryLevel = BluetoothDevice.class
                            .getDeclaredMethod("getBatteryLevel");
                    getBatteryLevel.setAccessible(true);


                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    isConnected.setAccessible(true);
                    boolean connect = (boolean) isConnected.invoke(mBluetoothDevice);
                    int level = (int) getBatteryLevel.invoke(mBluetoothDevice);
                    if (mBluetoothDevice != null && level > 0 && connect) {// 蓝牙耳机关闭
                        LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + level);
                    } else {
                        LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String devName = mBluetoothDevice.getName();
                removeDevice(devName);
                mConnectingDevName = "听筒";
                mIsHeadsetConnected = false;
                if (mVoiceDevResult != null) {
                    mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT,
                            VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, devName);
                }

            }

            // Re-entering mlock, already held by onServiceDisconnected, is allowed because Java
            // monitors are reentrant.
            synchronized (mlock) {
                if (closeBluetoothConnect()) {
                    mAudioManager.setMode(mFormerMode);
                    mbStartBluetoothSco = false;
                }
            }

            LogUtil.i(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset successfully hao");
        } else {
            LogUtil.e(TAG, "ERROR VoiceDevManager tryDisconnectBluetoothHeadset not start hao");
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; that is logged, and the finally
     * block still clears mAudioReceiver so the next start builds a new one.
     */
    private void unregisterAudioReceiver() {
        if (mAudioReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mAudioReceiver);
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.toString());
            } finally {
                mAudioReceiver = null;
                LogUtil.i(TAG, "VoiceDevManager unregisterAudioReceiver");
            }

        }
    }

    /**
     * Below API 18 the static default adapter is used, otherwise the one from BluetoothManager; if
     * that service is null, mBluetoothAdapter keeps its old value.
     */
    private void initAdapter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 18之下
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            LogUtil.i(TAG, "VoiceDevManager getDefaultAdapter");
        } else {
            BluetoothManager manager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
                LogUpload("VoiceDevManager getAdapter");
            }
        }
    }

    /**
     * Seeds the list with the receiver and speaker names and reports both as plugged in; runs at
     * each start, so a listener set after start misses these two reports.
     */
    private void initDevices() {
        addDevice("听筒");
        if (mVoiceDevResult != null) {
            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                    VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER,
                    "听筒");
        }
        addDevice("扬声器");
        if (mVoiceDevResult != null) {
            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                    VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER,
                    "扬声器");
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; every branch only reads
     * the intent and changes this class's shared state.
     */
    private class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (intent == null) {
                return;
            }

            // 耳机插拔
            if (action.equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
                // Only state 1 with microphone 1 counts as a headset route; a headset without a
                // mic is logged and neither listed nor switched to. State 0 is unplug, and any
                // other value is ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", -1) == 1) { // 插入耳机
                        if (intent.getIntExtra("microphone", -1) == 1) {// 带麦克风的耳机
                            LogUtil.i(TAG, "VoiceDevManager headset with mic connected");

                            addDevice("耳机");
                            mConnectingDevName = "耳机";
                            mIsHeadsetConnected = true;

                            // 强制变为耳机
                            if (mAudioManager != null) {
                                // Plugging in forces the headset route whatever route was chosen
                                // before.
                                switchToHeadset();
                            }

                            if (mVoiceDevResult != null) {
                                mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN,
                                        VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET, "耳机");
                            }

                        } else {
                            LogUtil.i(TAG, "VoiceDevManager headset without mic connected");
                        }
                    } else if (intent.getIntExtra("state", -1) == 0) {// 拔出耳机

                        LogUtil.i(TAG, "VoiceDevManager headset with mic disconnected");

                        // 耳机被拔出了
                        if (mAudioManager != null && !mbStartBluetoothSco) {
                            mAudioManager.setMode(mFormerMode);
                        }


                        removeDevice("耳机");
                        mIsHeadsetConnected = false;
                        mConnectingDevName = "听筒";

                        if (mVoiceDevResult != null) {
                            mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT,
                                    VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET, "耳机");
                        }

                        //  重连蓝牙耳机
                        if (mIsTryToReconnectBluetooth) {
                            LogUpload("VoiceDevManager  headset pull out and TryToReconnectBluetooth:" + mIsTryToReconnectBluetooth);
                            switchToBluetoothHeadset(mBluetoothDevice.getName());
                        }

                    }
                }

            } //  蓝牙
            else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // CONNECTED requests a proxy only when none is held, and the proxy's
                // onServiceConnected then runs tryConnectBluetoothHeadset. DISCONNECTED closes
                // SCO, releases the proxy and, with mAutoSwitchSpeaker == 1, moves to the speaker.
                // This branch does not change the device list.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTING:
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_CONNECTED:
                        if (mBluetoothAdapter != null && mBluetoothHeadset == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mBluetoothAdapter.getProfileProxy(mContext, mBlueToothListener,
                                    BluetoothProfile.HEADSET);
                            LogUpload("VoiceDevManager bluetooth STATE_CONNECTED connected getProfileProxy");
                        }

                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTED connected");
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTING:
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
                        break;
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        synchronized (mlock) {
                            // SCO is closed before the proxy is released so that
                            // stopVoiceRecognition on matched models still has a proxy.
                            closeBluetoothConnect();
                            mbStartBluetoothSco = false;
                        }


                        //置空
                        if (mBluetoothAdapter != null && mBluetoothHeadset != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                            mBluetoothHeadset = null;
                            LogUtil.i(TAG, "VoiceDevManager STATE_DISCONNECTED closeProfileProxy");
                        }

                        if (mAutoSwitchSpeaker == 1) {
                            switchToSpeaker();
                            LogUtil.i(TAG, "VoiceDevManager bluetooth disconnect autoSetSpeakerOn");
                        }


                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
                        break;
                    default:
                        LogUtil.i(TAG, "VoiceDevManager bluetooth default state:" + state);
                        break;
                }
            } // 蓝牙SCO音频状态
            else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // SCO audio state changes are only logged; no route or flag changes here.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING: // 蓝牙SCO音频正在连接
                        LogUtil.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED: // 蓝牙SCO音频连接
                        LogUpload("VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: // 蓝牙SCO音频未连接
                        LogUtil.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    default: // 其他状态
                        LogUpload("VoiceDevManager bluetooth sco default state:" + state);
                        break;
                }

            }
            // 蓝牙耳机音频状态
            else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                // When headset audio drops while this class holds SCO, SCO is opened again, each
                // time this broadcast arrives.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                        LogUtil.i(TAG, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTING");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        LogUpload("VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: // 音频断开时，若sco已开启则尝试重连
                        LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED");

                        if (mbStartBluetoothSco) {
                            if (mAudioManager != null) {
                                openBluetoothConnect();
                                mbStartBluetoothSco = true;
                                LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED try to reconnect,mdoe:3");
                            }
                        }
                        break;
                    default:
                        LogUtil.i(TAG, "VoiceDevManager bluetooth default state:" + state);
                        break;
                }
            } else {
                LogUtil.i(TAG, "ERROR VoiceDevManager bluetooth receive unknown state, action： " + action);
            }
        }
    }

    /**
     * Connects the async profile proxy to the route logic: the proxy is stored and
     * tryConnectBluetoothHeadset runs under mlock. On disconnect, tryDisconnectBluetoothHeadset
     * runs before the proxy is set to null, and the reconnect flag is cleared so a later wired
     * unplug stays on the receiver.
     */
    private class MyBlueServiceListener implements ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;

                synchronized (mlock) {
                    tryConnectBluetoothHeadset();
                }

                LogUtil.i(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset connected");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                synchronized (mlock) {
                    tryDisconnectBluetoothHeadset();
                    mBluetoothHeadset = null;
                }
                mIsTryToReconnectBluetooth = false;
                LogUtil.i(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset disconnected");
            }
        }
    }

    /**
     * Ringing closes SCO and releases the proxy, adapter and listener. Idle starts a one-shot
     * Timer that after 2000 ms rebuilds all three and asks for a new proxy. Off-hook only logs.
     */
    private class TelLister extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {


                case TelephonyManager.CALL_STATE_RINGING:
                    LogUpload( "VoiceDevManager，Detect phone,type:CALL_RINGING.");
                    mHasPause = true;
                    if (mAudioManager != null) {
                        if (mbStartBluetoothSco) {
                            synchronized (mlock) {
                                closeBluetoothConnect();
                                mbStartBluetoothSco = false;
                            }
                            LogUtil.i(TAG, "VoiceDevManager stopBluetoothSco");
                        }
                    }

                    //置空
                    if (mBluetoothAdapter != null && mBluetoothHeadset != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                        mBluetoothHeadset = null;
                        mBluetoothAdapter = null;
                        LogUtil.i(TAG, "VoiceDevManager stop closeProfileProxy");
                    }

                    mBlueToothListener = null;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.i(TAG, "VoiceDevManager，Detect phone,type:CALL_IN." + "currect mode:" +
                            mAudioManager.getMode());
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.i(TAG, "VoiceDevManager，Detect phone,type:HUNG_UP." + "currect mode:" +
                            mAudioManager.getMode());

                    // A new Timer is created on each idle event, and its task runs on the Timer's
                    // own thread rather than the main thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogUpload( "VoiceDevManager，Detect phone,type:HUNG_UP and reconnect " +
                                    "bluetooth.");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                            }
                            mBlueToothListener = new MyBlueServiceListener();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Same gating as start: non-Activity contexts skip the check,
                                // while an Activity context needs the BLUETOOTH permission
                                // granted, since checkSelfPermission returns a negative value when
                                // it is denied.
                                if (!(mContext instanceof Activity)) {
                                    initAdapter(mContext);
                                } else {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) < 0) {
                                        LogUtil.e(TAG, "ERROR VoiceDevManager init bluetooth");
                                    } else{
                                        initAdapter(mContext);
                                    }
                                }
                            } else {
                                initAdapter(mContext);
                            }
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                if (mBluetoothHeadset == null) {
                                    // 连接上bluetooth headset
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        mBluetoothAdapter.getProfileProxy(mContext, mBlueToothListener, BluetoothProfile.HEADSET);
                                    }
                                }
                            }
                        }
                    }, 2000);
                    break;
            }
        }
    }

    /**
     * Called with a status, device type and name; calls come from start, the broadcast receiver,
     * the profile listener and the Timer path.
     */
    public interface VoiceDevResult {
        void DeviceResult(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE deviceType, String devName);
    }

    /**
     * 设置听筒等设备发生变化时的回调接口
     */
    public void setListener(VoiceDevResult result) {
        mVoiceDevResult = result;
    }

    /**
     * Joins the names with commas in list order: ["听筒", "扬声器", "Buds B"] gives "听筒,扬声器,Buds B".
     * Returns an empty string when the list is null.
     */
    public String getConnectedDevName() {
        StringBuffer sb = new StringBuffer();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null) {
                    if(i == devices.size() -1){
                        sb.append(devices.get(i));
                    }else{
                        sb.append(devices.get(i)+",");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Counts list entries, so a name listed twice counts twice; 0 before start and after stop.
     */
    public int getConnectedSize(){
        return devices != null ? devices.size() : 0;
    }
    /**
     * Returns the last route name set by a switch or by a plug event, not one read back from
     * AudioManager.
     */
    public String getConnectingDevName(){
        LogUtil.i(TAG, "VoiceDevManager connectingDevName:" + mConnectingDevName);
        return mConnectingDevName;
    }
    /**
     * @return 当前是否已经连接有外设
     */
    public boolean getIsHeadsetConnected() {
        return mIsHeadsetConnected;
    }

    /**
     * Order: seed the list, apply the initial speaker policy, build the listener, get the adapter,
     * request the headset proxy, then register the receiver. With mAutoSwitchSpeaker 1 and speaker
     * off at start, switchToSpeaker runs; with 0 and speaker on, switchToEarphone runs.
     */
    public void start() {
        initDevices();
        if (mAudioManager != null) {
            mWasLoadSpeaker = mAudioManager.isSpeakerphoneOn();// 初始时是否为扬声器
            if (mAutoSwitchSpeaker == 0) { // 与常规自动保持
                if (mWasLoadSpeaker) {
                    switchToEarphone();
                }
            } else if (mAutoSwitchSpeaker == 1) { // 与常规自动对换
                if (!mWasLoadSpeaker) {
                    LogUtil.i(TAG, "VoiceDevManager autoSwitchSpeaker switchToSpeaker");
                    switchToSpeaker();
                }
            }
        }
        mBlueToothListener = new MyBlueServiceListener();

        // From API 23, an Activity context needs the BLUETOOTH permission before the adapter is
        // fetched; without it Bluetooth stays off for this session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(mContext instanceof Activity)) {
                LogUtil.i(TAG, "VoiceDevManager init bluetooth2");
                initAdapter(mContext);
                LogUtil.i(TAG, "VoiceDevManager init bluetooth finish2");
            } else {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) < 0) {
                    LogUtil.e(TAG, "ERROR VoiceDevManager init bluetooth");
                } else {
                    LogUtil.i(TAG, "VoiceDevManager init bluetooth");
                    initAdapter(mContext);
                    LogUtil.i(TAG, "VoiceDevManager init bluetooth finish");
                }
            }
        } else {
            LogUtil.i(TAG, "VoiceDevManager init bluetooth3");
            initAdapter(mContext);
            LogUtil.i(TAG, "VoiceDevManager init bluetooth finish3");
        }

        // getProfileProxy answers asynchronously, so any Bluetooth device is handled later in
        // onServiceConnected, not within start.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothHeadset == null) {
                // 连接上bluetooth headset
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mBluetoothAdapter
                            .getProfileProxy(mContext, mBlueToothListener, BluetoothProfile.HEADSET);

                    LogUtil.i(TAG, "VoiceDevManager init getProfileProxy");
                }
            }
        }
        registerAudioReceiver();

        LogUtil.i(TAG, "VoiceDevManager start");
    }

    /**
     * The receiver is unregistered first so no broadcast changes state during teardown. Then the
     * saved mode is restored, speakerphone turned off and, if this class held SCO, SCO closed.
     */
    public void stop() {
        unregisterAudioReceiver();
        if (mAudioManager != null) {
            mAudioManager.setMode(mFormerMode);
            LogUpload( "VoiceDevManager stop" + " isSpeakerphoneOn ? :" + mAudioManager.isSpeakerphoneOn());
            mAudioManager.setSpeakerphoneOn(false);

            if (mbStartBluetoothSco) {
                try {
                    Method getBatteryLevel = BluetoothDevice.class
                            .getDeclaredMethod("getBatteryLevel");
                    getBatteryLevel.setAccessible(true);

                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    isConnected.setAccessible(true);
                    boolean connect = (boolean) isConnected.invoke(mBluetoothDevice);
                    int level = (int) getBatteryLevel.invoke(mBluetoothDevice);
                    if (mBluetoothDevice != null && level > 0 && connect) {// 蓝牙耳机关闭
                        LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + level);
                    } else {
                        LogUtil.e(TAG, "No Connected Bluetooth Devices Found");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (mlock) {
                    closeBluetoothConnect();
                    mbStartBluetoothSco = false;
                }

                // Set to null only on the SCO path, after which the route methods of this instance
                // skip all audio calls.
                mAudioManager = null;
                LogUtil.i(TAG, "VoiceDevManager stopBluetoothSco");
            }
        }

        //置空
        if (mBluetoothAdapter != null && mBluetoothHeadset != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
            mBluetoothAdapter = null;
            LogUtil.i(TAG, "VoiceDevManager stop closeProfileProxy");
        }

        mBlueToothListener = null;

        // The list is emptied and set to null, so getConnectedSize returns 0 and the next start
        // seeds it again.
        if (devices != null) {
            devices.clear();// 清空连接的设备列表
            devices = null;
            LogUtil.i(TAG, "VoiceDevManager clear devices");
        }

        LogUtil.i(TAG, "VoiceDevManager stop");
    }

    /**
     * @param devName 扬声器、听筒、耳机或蓝牙设备名
     * @return 返回结果错误ID，devName为null时返回参数错误
     */
    public int switchDevice(String devName) {
        if (devName == null) {
            return VoiceTypesDef.API_RES_PARAM_INVALID;
        }

        // With mAutoSwitchSpeaker 1 and a headset connected, both receiver and speaker requests
        // are ignored but still return 0, so the caller cannot tell from the result.
        if (devName.compareTo("听筒") == 0) {
            if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {// 强制切换倒扬声器默认的情况下
                LogUtil.i(TAG, "VoiceDevManager setEarphone not work while autoSwitchSpeaker");
                return 0;
            }
            LogUpload( "VoiceDevManager switchToEarphone use switch "+ mAutoSwitchSpeaker);
            switchToEarphone();

        } else if (devName.compareTo("扬声器") == 0) {
            if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {// 强制切换到扬声器默认的情况下
                LogUtil.i(TAG, "VoiceDevManager setSpeakerPhoneOn not work while HeadsetConnected");
                return 0;
            }
            LogUpload("VoiceDevManager switchToSpeaker use switch "+ mAutoSwitchSpeaker);
            switchToSpeaker();
        } else if (devName.compareTo("耳机") == 0) {
            switchToHeadset();
        } else {// 特定设备蓝牙耳机等设备
            switchToBluetoothHeadset(devName);
        }

        LogUtil.i(TAG, "VoiceDevManager switchDevice:" + devName + " successfully");
        return 0;
    }
}
