/*
 * Wraps the platform AudioManager for a voice-call style audio path and also gathers device and
 * runtime statistics. A shared instance comes from getInstance, whose first call needs a non-null
 * Context to fetch the AudioManager that every later audio call goes through. The profile and
 * switch methods fill plain fields for play and record route, stream, sample rate and bit depth,
 * which other code reads back through getters; the switch methods then turn speakerphone on or
 * off. adjustPlayStreamVolume and setPlayStreamVolume need a VolumeStream set first, which the
 * speaker profiles provide. getPropoties fills the public hardware and network fields in one pass,
 * while getRunTimePropoties is meant to be called repeatedly because its CPU rates are differences
 * between the counters of two calls.
 */
package com.zallarix.audio.audioclient;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class MediaAudioDeviceManager {
	/**
	 * Shared instance created by getInstance; being public and not final, other code can replace
	 * or clear it, and the next getInstance call then builds a new one.
	 */
	public static MediaAudioDeviceManager mMADM;
	private static String TAG = "ALLTAG";
	private AudioManager mAM;

	public static final String[] NEED_USE_MODE_IN_CALL = { "456789" };
	public static final String[] NEED_USE_MODE_IN_COMMUNICATION = { "MI NOTE LTE", "MI NOTE Pro", "MI 4C", "MI 4W",
			"MI 4LTE", "MI 3", "MI 3C", "MI 3W", "MI 2S", "MI 2SC", "HM NOTE 1LTE", "HM NOTE 1LTEW", "HM NOTE 1LTETD",
			"M463C", "M463M", "M463U", "m1 note", "m1 metal", "SM-T311", "G621-TL00", "SM-G9009D", "SM-G9009W",
			"SM-G9008V", "SM-G9008W", "SM-G9006V", "SM-G9006W", "SM-G900F", "NX511J", "HM NOTE 1TD", "HM NOTE 1W",
			"HM NOTE 1S", "gucci", "MX4", "MX4 Pro", "X9077", "2014811", "2014812", "2014813", "HUAWEI P7-L07",
			"PE-TL20", "YQ601", "m2 note", "HUAWEI P7-L09", "MX5", "G620-L75", "HUAWEI MT7-TL10", "HTC D816t",
			"OPPO R7", "OPPO R9m", "LG-D857", "vivo X20A", "Redmi K20 Pro", "BKL-AL00", "LIO-AN00", "LIO-AL00",
			"STF-AL00" };
	public static final String[] NEED_USE_MODE_NORMAL = { "GT-N5100", "GT-I9500", "MI 33", "GT-N7000", "GT-P5200",
			"Redmi Note 2", "GT-N7100", "Coolpad 8297D", "EML-AL00", "MI 5X" };

	/**
	 * Public as well as used by getInstance, so separate instances with their own stored settings
	 * can exist, each holding its own AudioManager reference.
	 */
	public MediaAudioDeviceManager(Context context) {
		OnCreate(context);
	}

	/**
	 * Builds the shared instance only on the first call; the context argument is read only then
	 * and ignored on every later call.
	 */
	public static MediaAudioDeviceManager getInstance(Context context) {
		if (null == mMADM) {
			mMADM = new MediaAudioDeviceManager(context);
		}
		return mMADM;
	}

	/**
	 * A null context ends the whole process through System.exit(-1) before getSystemService is
	 * reached, so the first getInstance call must pass a valid Context.
	 */
	private void OnCreate(Context context) {
		if (null == context) {
			Log.e(TAG, "mAM is no _context");
			System.exit(-1);
		}
		Log.e(TAG, "mAM is no creat");
		// 将mAM实例化
		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Log.e(TAG, "mAM is creat");
	}

	// 录音源Source
	private RecordSource mRecordSource;

	/**
	 * The numbers equal the platform's MediaRecorder.AudioSource constants of the same names, e.g.
	 * SOURCE_VOICE_COMMUNICATION is 7. toString returns that number rather than the constant name,
	 * so string concatenation and logs show digits; the other enums here behave the same way.
	 */
	public enum RecordSource {
		SOURCE_DEFAULT(0), SOURCE_MIC(1), SOURCE_VOICE_UPLINK(2),
		SOURCE_VOICE_DOWNLINK(3), SOURCE_VOICE_CALL(4),
		SOURCE_CAMCORDER(5), SOURCE_VOICE_RECOGNITION(6), @SuppressLint("InlinedApi") SOURCE_VOICE_COMMUNICATION(
				7);

		private int nValue;

		private RecordSource(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	// 录音采样率8K16K、通道单双、采样精度
	private RecordSetting mRecordSampleRate;
	private RecordSetting mRecordChannel;
	private RecordSetting mRecordSampleBit;
	private int mRecordChannelSelect;

	/**
	 * One enum holds three kinds of setting, so the type alone does not stop a rate from being
	 * stored where a channel is expected; the profiles keep rate, channel and bit depth in
	 * separate fields. Rates are in hertz, e.g. SAMPLE_RATE_22K05 is 22050.
	 */
	public enum RecordSetting {
		// 采样频率
		SAMPLE_RATE_8K(8000), SAMPLE_RATE_16K(16000), SAMPLE_RATE_22K05(22050), SAMPLE_RATE_44K1(44100), SAMPLE_RATE_48K(
				48000),
		// 采样通道
		CHANNEL_MONO(16),
		// 采样精度
		BIT16(2), // AudioFormat.ENCODING_PCM_16BIT
		BIT8(3); // AudioFormat.ENCODING_PCM_8BIT

		private int nValue;

		private RecordSetting(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	// 录音设备
	private RecordDevice mRecordDevice;

	/**
	 * Route codes that are only stored in mRecordDevice; no method here passes them to
	 * AudioManager.
	 */
	public enum RecordDevice {
		MIC_SPEAKERPHONE(0), MIC_EARPHONE(1), WIRED_HEADSET(2), WIRED_EARPIECE(
				3), BLUETOOTH_SCO(4);

		private int nValue;

		private RecordDevice(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	/**
	 * Each constant carries the AudioManager mode value of the same name, so getValue can go
	 * straight to AudioManager.setMode.
	 */
	public enum ModeType {
		MODE_INVALID(AudioManager.MODE_INVALID), MODE_CURRENT(
				AudioManager.MODE_CURRENT), MODE_NORMAL(AudioManager.MODE_NORMAL), 
				MODE_RINGTONE(AudioManager.MODE_RINGTONE), MODE_IN_CALL(AudioManager.MODE_IN_CALL),
		MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);

		private int nValue;

		private ModeType(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		/**
		 * The result does not depend on the receiver, so callers reach it through MODE_CURRENT.
		 * Only 0, 2 and 3 (normal, in call, in communication) are mapped; 1 (ringtone) and any
		 * other value, such as -1, come back as MODE_INVALID.
		 */
		public ModeType intToModeType(int nType) {
			switch (nType) {
			case 0:
				return MODE_NORMAL;
			case 2:
				return MODE_IN_CALL;
			case 3:
				return MODE_IN_COMMUNICATION;
			default:
				return MODE_INVALID;
			}
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	// 播放通路
	private PlayDevice mPlayDevice;

	/**
	 * Play route codes that, like RecordDevice, are only stored in mPlayDevice and read back
	 * through getPlayDevice.
	 */
	public enum PlayDevice {
		SPEAKERPHONE(0), EARPHONE(1), WIRED_HEADSET(2), WIRED_EARPIECE(3), BLUETOOTH_SCO(
				4);

		private PlayDevice(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		private int nValue;

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	// 播放流
	private PlayStream mPlayStream;

	/**
	 * Values are AudioManager stream types; both speaker profiles pick VOICE_CALL.
	 */
	public enum PlayStream {
		// 语音通话
		VOICE_CALL(AudioManager.STREAM_VOICE_CALL), MUSIC(
				AudioManager.STREAM_MUSIC), RING(
				AudioManager.STREAM_RING);

		private PlayStream(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		private int nValue;

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	private VolumeStream mVolumeStream;

	/**
	 * VOICE_CALL and MUSIC carry real AudioManager stream types while DEFAULT carries
	 * Integer.MIN_VALUE; the volume methods hand getValue() of the current choice straight to
	 * AudioManager.
	 */
	public enum VolumeStream {
		VOICE_CALL(AudioManager.STREAM_VOICE_CALL), MUSIC(
				AudioManager.STREAM_MUSIC),
		DEFAULT(Integer.MIN_VALUE);

		private int nValue;

		private VolumeStream(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	// 播放采样率8K16K、通道单双、采样精度
	private PlaySetting mPlaySampleRate;
	private PlaySetting mPlayChannel;
	private PlaySetting mPlaySampleBit;

	/**
	 * Unlike RecordSetting, the channel and bit-depth constants take their numbers from
	 * AudioFormat, so getValue can be given to AudioTrack as is; rates are in hertz.
	 */
	public enum PlaySetting {
		// 采样频率
		SAMPLE_RATE_8K(8000), SAMPLE_RATE_16K(16000), SAMPLE_RATE_22K05(22050), 
		SAMPLE_RATE_44K1(44100), SAMPLE_RATE_48K(48000),
		
		// 采样通道
		CHANNEL_MONO(AudioFormat.CHANNEL_OUT_MONO), CHANNEL_STRERO(
				AudioFormat.CHANNEL_OUT_STEREO),
		
		// 采样精度
		BIT16(AudioFormat.ENCODING_PCM_16BIT), BIT8(AudioFormat.ENCODING_PCM_8BIT);

		private int nValue;

		private PlaySetting(int nValue) {
			this.nValue = nValue;
		}

		public int getValue() {
			return nValue;
		}

		@Override
		public String toString() {
			return String.valueOf(nValue);
		}
	};

	/**
	 * Gain that both speaker profiles set to 1; it is only stored and read back through the
	 * private getVolume.
	 */
	private float mVolume;

	/**
	 * 设置音频模式
	 */
	public void setModeType(ModeType modeType) {
		// A null mode is ignored without logging; a null AudioManager ends the process, though
		// OnCreate has normally set it by now.
		if (null != modeType) {
			int nModeValue = modeType.getValue();
			if (null != mAM) {
				mAM.setMode(nModeValue);
				Log.e(TAG, "mAM setModeType " + nModeValue + "!");
			} else {
				Log.e(TAG, "mAM is null!");
				System.exit(-1);
			}
		}
	}

	/**
	 * Behaves exactly like setModeType and differs only in its log message.
	 */
	public void setDefaultModeType(ModeType modeType) {
		if (null != modeType) {
			int nModeValue = modeType.getValue();
			if (null != mAM) {
				mAM.setMode(nModeValue);
				Log.e(TAG, "mAM setDefaultModeType " + nModeValue + "!");
			} else {
				Log.e(TAG, "mAM is null!");
				System.exit(-1);
			}
		}
	}

	/**
	 * Reads the live mode from AudioManager instead of any stored field, so it reflects any mode
	 * change made through AudioManager; modes outside the mapped three, such as ringtone, return
	 * MODE_INVALID.
	 */
	public ModeType getModeType() {
		return ModeType.MODE_CURRENT.intToModeType(mAM.getMode());
	}

	/**
	 * hasParameters returns false, so this always takes the second path and gives the same result
	 * as getModeType.
	 */
	private ModeType getDefaultCallMode() {
		if (hasParameters()) {
			return ModeType.MODE_CURRENT;
		}
		return ModeType.MODE_CURRENT.intToModeType(mAM.getMode());
	}

	/**
	 * Moves the volume of the stream chosen by setVolumeStream one step up or down and shows the
	 * system volume UI. getVolumeStream() must be non-null, which a speaker profile or switch
	 * method ensures; the result is always true.
	 */
	public boolean adjustPlayStreamVolume(boolean is_up) {
		mAM.adjustStreamVolume(getVolumeStream().getValue(), (is_up) ? AudioManager.ADJUST_RAISE
				: AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		if(is_up){
		Log.v(TAG, "Volue is raising!");
		}else{
		Log.v(TAG, "Volue is lower!");
		}
		return true;
	}

	/**
	 * Chooses the profile pair from the live speakerphone state, so the stored fields follow
	 * whatever route AudioManager reports at this moment.
	 */
	private void useDefaultSpeakerAndMicProfile() {
		if (mAM.isSpeakerphoneOn()) {
			useOuterSpeakerProfile();
			useSpeakerMicProfile();
		} else {
			useInnerSpeakerProfile();
			useEarphoneMicProfile();
		}
	}

	/**
	 * Fills the stored play and record fields first, then turns speakerphone off; after it returns
	 * getVolumeStream is VOICE_CALL, so the volume methods can be used.
	 */
	public void switchToInnerSpeaker() {
		Log.v(TAG, "switching to earphone!");
		useInnerSpeakerProfile();
		useEarphoneMicProfile();
		mAM.setSpeakerphoneOn(false);
	}

	/**
	 * Counterpart of switchToInnerSpeaker using the speaker profiles and turning speakerphone on.
	 */
	public void switchToOuterSpeaker() {
		Log.v(TAG, "switching to outer speaker!");
		useOuterSpeakerProfile();
		useSpeakerMicProfile();
		mAM.setSpeakerphoneOn(true);
	}

	public void setPlaySampleRate(PlaySetting mPlaySampleRate) {
		this.mPlaySampleRate = mPlaySampleRate;
	}

	public void setPlayChannel(PlaySetting mPlayChannel) {
		this.mPlayChannel = mPlayChannel;
	}

	public void setPlaySampleBit(PlaySetting mPlaySampleBit) {
		this.mPlaySampleBit = mPlaySampleBit;
	}

	public void setPlayDevice(PlayDevice mPlayDevice) {
		this.mPlayDevice = mPlayDevice;
	}

	public void setRecordSampleRate(RecordSetting mRecordSampleRate) {
		this.mRecordSampleRate = mRecordSampleRate;
	}

	public void setRecordChannel(RecordSetting mRecordChannel) {
		this.mRecordChannel = mRecordChannel;
	}

	public void setRecordSampleBit(RecordSetting mRecordSampleBit) {
		this.mRecordSampleBit = mRecordSampleBit;
	}

	public void setRecordDevice(RecordDevice mRecordDevice) {
		this.mRecordDevice = mRecordDevice;
	}

	private float getVolume() {
		return mVolume;
	}

	public void setVolume(float mVolume) {
		this.mVolume = mVolume;
	}

	public VolumeStream getVolumeStream() {
		return mVolumeStream;
	}

	public void setVolumeStream(VolumeStream mVolumeStream) {
		this.mVolumeStream = mVolumeStream;
	}

	public RecordSource getRecordSource() {
		return mRecordSource;
	}

	public void setRecordSource(RecordSource mRecordSource) {
		this.mRecordSource = mRecordSource;
	}

	public PlaySetting getPlaySampleRate() {
		return mPlaySampleRate;
	}

	public PlaySetting getPlayChannel() {
		return mPlayChannel;
	}

	public PlaySetting getPlaySampleBit() {
		return mPlaySampleBit;
	}

	public PlayDevice getPlayDevice() {
		return mPlayDevice;
	}

	public RecordSetting getRecordSampleRate() {
		return mRecordSampleRate;
	}

	public RecordSetting getRecordChannel() {
		return mRecordChannel;
	}

	public RecordSetting getRecordSampleBit() {
		return mRecordSampleBit;
	}

	public RecordDevice getRecordDevice() {
		return mRecordDevice;
	}

	public PlayStream getPlayStream() {
		return mPlayStream;
	}

	public void setPlayStream(PlayStream mPlayStream) {
		this.mPlayStream = mPlayStream;
	}

	/**
	 * The result is a percentage in integer math, which truncates: level 5 of a maximum of 7 gives
	 * 500 / 7 = 71, and a full stream gives 700 / 7 = 100, which the clamp turns into 99.
	 */
	public int getPlayStreamVolume() {
		// 目前仅管理VOICECALL，所以获取这个流的音量
		int nLevel = mAM.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
				*
				100 /
				mAM.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		if (nLevel > 99) {
			nLevel = 99;
		} else if (nLevel < 0) {
			nLevel = 0;
		}
		Log.v(TAG, "Now the volume is " + nLevel);
		return nLevel;
	}

	/**
	 * 设置音量，超过最大值时取最大值
	 */
	public void setPlayStreamVolume(int value) {
		// Takes an absolute device index, not the 0 to 99 percentage that getPlayStreamVolume
		// returns, so feeding 71 back with a maximum of 7 sets 7. Values at or below the maximum,
		// negatives included, go to AudioManager unchanged, with flags 0 so no UI appears;
		// getVolumeStream() must be non-null.
		int nDeviceMaxvolume = mAM.getStreamMaxVolume(getVolumeStream()
				.getValue());
		if (value > nDeviceMaxvolume) {
			mAM.setStreamVolume(getVolumeStream().getValue(), nDeviceMaxvolume,
					0);
			Log.v(TAG, "Now is max valume!");
		} else {
			mAM.setStreamVolume(getVolumeStream().getValue(), value, 0);
			Log.v(TAG, "Volue is set to " + value + "!");
		}
	}

	// 是否需要重置录音器
	private boolean needResetRecorder() {
		boolean flag = false;
		return flag;
	}

	// 是否需要重置播放器
	private boolean needResetPlayer() {
		boolean flag = false;
		return flag;
	}

	// AudioTrack类
	private AudioTrack mAt;

	/**
	 * Holder for a stream type, channel mask, sample rate and bit setting; as a non-static inner
	 * class it can only be created through a MediaAudioDeviceManager instance.
	 */
	class AudioTrackConfig {

		public AudioTrackConfig(int nPlayStream, int nChannelConfig,
				int nSampleRate, int nSampleBit) {
			playStream = nPlayStream;
			channelConfig = nChannelConfig;
			sampleRate = nSampleRate;
			sampleBit = nSampleBit;
		}

		public int playStream;
		public int channelConfig;
		public int sampleRate;
		public int sampleBit;
	};

	/**
	 * 是否存在已配置的参数
	 */
	private boolean hasParameters() {
		// Always false, so every use*Profile method writes its defaults and getDefaultCallMode
		// reads the live mode.
		return false;
	}

	/**
	 * Builds a one-line log summary of an AudioRecord's source, channel mask, rate and encoding,
	 * with '*' for values not listed. For an unlisted rate the number is appended with no
	 * separator, e.g. 32000 after Mono yields ', Mono32000, *Hz'.
	 */
	public static String audioRecordParameterToString(AudioRecord ar) {
		String str = "AudioRecord Source params:";
		switch (ar.getAudioSource()) {
		case MediaRecorder.AudioSource.MIC:
			str += " MIC";
			break;
		case MediaRecorder.AudioSource.DEFAULT:
			str += " DEFAULT";
			break;
		case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
			str += " VOICE_COMMUNICATION";
			break;
		case MediaRecorder.AudioSource.VOICE_CALL:
			str += " VOICE_CALL";
			break;
		default:
			str += " * Stream";
		}
		switch (ar.getChannelConfiguration()) {
		case AudioFormat.CHANNEL_IN_MONO:
			str += ", Mono";
			break;
		case AudioFormat.CHANNEL_IN_STEREO:
			str += ", Stereo";
			break;
		default:
			str += ", * Channel";
		}
		switch (ar.getSampleRate()) {
		case 8000:
			str += ", 8KHz";
			break;
		case 16000:
			str += ", 16KHz";
			break;
		case 22050:
			str += ", 22.05KHz";
			break;
		case 44100:
			str += ", 44.1KHz";
			break;
		case 48000:
			str += ", 48KHz";
			break;
		default:
			str += "" + ar.getSampleRate() + ", *Hz";
		}
		switch (ar.getAudioFormat()) {
		case AudioFormat.ENCODING_PCM_16BIT:
			str += " 16bit.";
			break;
		case AudioFormat.ENCODING_PCM_8BIT:
			str += " 8bit.";
			break;
		default:
			str += " * bit.";
		}

		return str;
	}

	/**
	 * Same scheme for an AudioTrack, except that an unlisted rate shows only ', * Hz' without the
	 * number and an unlisted encoding adds a comma before '* bit.'.
	 */
	public static String audioTrackParameterToString(AudioTrack at) {
		String str = "AudioTrack Streamp arams: ";
		switch (at.getStreamType()) {
		case AudioManager.STREAM_MUSIC:
			str += " Music";
			break;
		case AudioManager.STREAM_VOICE_CALL:
			str += " Voice";
			break;
		default:
			str += " * Stream";
		}
		switch (at.getChannelConfiguration()) {
		case AudioFormat.CHANNEL_OUT_MONO:
			str += ", Mono";
			break;
		case AudioFormat.CHANNEL_OUT_STEREO:
			str += ", Stereo";
			break;
		default:
			str += ", * Channel";
		}
		switch (at.getSampleRate()) {
		case 8000:
			str += ", 8KHz";
			break;
		case 16000:
			str += ", 16KHz";
			break;
		case 22050:
			str += ", 22.05KHz";
			break;
		case 44100:
			str += ", 44.1KHz";
			break;
		case 48000:
			str += ", 48KHz";
			break;
		default:
			str += ", * Hz";
		}
		switch (at.getAudioFormat()) {
		case AudioFormat.ENCODING_PCM_16BIT:
			str += " 16bit.";
			break;
		case AudioFormat.ENCODING_PCM_8BIT:
			str += " 8bit.";
			break;
		default:
			str += ", * bit.";
		}

		return str;
	}

	/**
	 * Overwrites every record field with 16 kHz, mono and 16-bit on the default source with the
	 * earpiece microphone code, so any earlier setRecord* choices are lost.
	 */
	public void useEarphoneMicProfile() {
		if (hasParameters()) {
			Log.w(TAG, "There are earphone parameters!");
		} else {
			setRecordDevice(MediaAudioDeviceManager.RecordDevice.MIC_EARPHONE);
			setRecordSource(MediaAudioDeviceManager.RecordSource.SOURCE_DEFAULT);
			setRecordSampleRate(MediaAudioDeviceManager.RecordSetting.SAMPLE_RATE_16K);
			setRecordChannel(MediaAudioDeviceManager.RecordSetting.CHANNEL_MONO);
			setRecordSampleBit(MediaAudioDeviceManager.RecordSetting.BIT16);
			Log.w(TAG, "Use default earphone mic parameters!");
		}
	}

	/**
	 * Writes the same values as useEarphoneMicProfile except for the device code MIC_SPEAKERPHONE.
	 */
	public void useSpeakerMicProfile() {
		if (hasParameters()) {
			Log.w(TAG, "There are speaker mic parameters!");
		} else {

			setRecordDevice(MediaAudioDeviceManager.RecordDevice.MIC_SPEAKERPHONE);
			setRecordSource(MediaAudioDeviceManager.RecordSource.SOURCE_DEFAULT);
			setRecordSampleRate(MediaAudioDeviceManager.RecordSetting.SAMPLE_RATE_16K);
			setRecordChannel(MediaAudioDeviceManager.RecordSetting.CHANNEL_MONO);
			setRecordSampleBit(MediaAudioDeviceManager.RecordSetting.BIT16);
			Log.w(TAG, "Use default outer speaker parameters!");
		}
	}

	/**
	 * 恢复用户默认配置为外放
	 */
	public void useOuterSpeakerProfile() {
		// Sets route, stream, volume stream, 16 kHz, 16-bit and gain 1; mPlayChannel is not
		// touched, so it stays null unless setPlayChannel was called.
		if (hasParameters()) {
			Log.w(TAG, "There are outer speaker parameters!");
		} else {
			setPlayDevice(MediaAudioDeviceManager.PlayDevice.SPEAKERPHONE);
			setPlayStream(MediaAudioDeviceManager.PlayStream.VOICE_CALL);
			setVolumeStream(VolumeStream.VOICE_CALL);
			setPlaySampleRate(MediaAudioDeviceManager.PlaySetting.SAMPLE_RATE_16K);
			setPlaySampleBit(MediaAudioDeviceManager.PlaySetting.BIT16);
			setVolume(1);
			Log.w(TAG, "Use default outer speaker parameters!");
		}
	}

	/**
	 * 恢复用户默认配置为内放
	 */
	public void useInnerSpeakerProfile() {
		// Identical to useOuterSpeakerProfile apart from the EARPHONE device code.
		if (hasParameters()) {
			Log.w(TAG, "There are inner speaker parameters!");
		} else {
			setPlayDevice(MediaAudioDeviceManager.PlayDevice.EARPHONE);
			setPlayStream(MediaAudioDeviceManager.PlayStream.VOICE_CALL);
			setVolumeStream(VolumeStream.VOICE_CALL);
			setPlaySampleRate(MediaAudioDeviceManager.PlaySetting.SAMPLE_RATE_16K);
			setPlaySampleBit(MediaAudioDeviceManager.PlaySetting.BIT16);
			setVolume(1);
			Log.w(TAG, "Use default inner speaker parameters!");
		}
	}

	/**------------手机设备信息-----------对外访问接口-----------------------------**/
	//总内存是否够用
	public boolean isLowMem;
	//当前应用使用的内存 KB
	public int processUsedMem;
	//当前设备总共使用的内存 KB
	public long totalUsedMem;
	//当前可用的内存 KB
	public long usableMem;
	//CPU使用率
	public double  totalCpuRate = 0.0;
	//当前应用CPU使用率
	public double processCpuRate = 0.0;

	//总内存 GB
	public float totalMem;
	//手机品牌（制造商 MANUFACTURER） 
	public String manufacturer;
	//手机品牌编号
	public String model;
	//android 版本
	public String version;
	//CPU型号
	public String cpuName;
	//CPU支持的指令集合
	public ArrayList<String> cpuAbis;
	//主板名
	public String board;
	public String bootloader;
	public String brand;
	public String device;
	public String display;
	public String fingerPrint;
	//硬件名
	public String hardware;
	public String id;
	public String product;
	public String radio;
	public String serial;
	public String tags;
	public String type;
	//CPU最大核心频率
	public int cpuMaxFreq;
	//CPU最小核心频率
	public int cpuMinFreq;
	//Mac地址
	public String macAddress;
	//Ip地址
	public String ipAddress;
	
	/**
	 * Becomes true only at the end of getPropoties, after every public device field above it has
	 * been filled.
	 */
	public boolean has_gotten_infos = false;
	
	/**
	 * Can be called again to refresh the fields. Helpers may leave cpuName, macAddress or
	 * ipAddress null and the frequencies at -1 or 0. totalMem turns kB into GB, e.g. 3,921,336 /
	 * 1024 / 1024 is about 3.74; an exception from getmem_TOLAL leaves has_gotten_infos false.
	 */
	public void getPropoties(){
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		version = android.os.Build.VERSION.RELEASE;
		cpuName = getCpuName();
		cpuAbis = getCpuAbis();
		board = android.os.Build.BOARD;
		bootloader = android.os.Build.BOOTLOADER;
		brand = android.os.Build.BRAND;
		device  = android.os.Build.DEVICE;
		display = android.os.Build.DISPLAY;
		fingerPrint = android.os.Build.FINGERPRINT;
		hardware = android.os.Build.HARDWARE;
		id = android.os.Build.ID;
		product = android.os.Build.PRODUCT;
		radio = android.os.Build.RADIO;
		serial = android.os.Build.SERIAL;
		tags = android.os.Build.TAGS;
		type  = android.os.Build.TYPE;
		cpuMaxFreq = getMaxCpuFreq();
		cpuMinFreq = getMinCpuFreq();
		macAddress = getLocalMacAddress();
		ipAddress = getLocalIpAddress();
		totalMem = getmem_TOLAL()/1024f/1024f;
		has_gotten_infos = true;
	};
	/** --------------- 其他小工具 --------------**/
	/**
	 * 获取Cpu Info 信息
	 */
	private  String getCpuName() {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			String line = text;
			while (null != line && !line.startsWith("model name") && !line.startsWith("Hardware")) {
				line = br.readLine();
			}
			if (null != line) {
				text = line;
			}
			// The first "model name" or "Hardware" line of /proc/cpuinfo is used, or the first line
			// when neither exists; the value after "name: " becomes the
			// CPU name. If that line has no ':' followed by whitespace, array[1] throws
			// ArrayIndexOutOfBoundsException, which neither catch block handles.
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			String cpuInfoString = array[1];
			return cpuInfoString;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fr) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException, including a missing /proc/cpuinfo; getPropoties then
		// stores null as cpuName.
		return null;
	}
	//CPU支持的指令集
	private  ArrayList<String> getCpuAbis(){
		// Lollipop and later supply the full ABI list with the preferred ABI first; older releases
		// expose two fields, which are both added as they are.
		ArrayList<String> cpuAbis = new ArrayList<String>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			String[] abis = android.os.Build.SUPPORTED_ABIS;
			if(null != abis){
				for(int i  = 0; i< abis.length; i++){
					cpuAbis.add(abis[i]);
				}
			
			}	
		}else {
			cpuAbis.add(android.os.Build.CPU_ABI);
			cpuAbis.add(android.os.Build.CPU_ABI2);
		}
		return cpuAbis;
	}
	//最大频率
	private  int getMaxCpuFreq() {
	    // Reads only cpu0's limit, which the kernel reports in kHz, e.g. '1800000'. Returns -1
	    // when the file is missing or unreadable and 0 after an IOException; a non-numeric line
	    // throws NumberFormatException out of the method.
	    int result = 0;
	    FileReader fr = null;
	    BufferedReader br = null;
	    String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	    File file = new File(path);
	    if (file.exists() && file.canRead()) {
	        try {
	            fr = new FileReader(file);
	            br = new BufferedReader(fr);
	            String text = br.readLine();
	            result = Integer.parseInt(text.trim());
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
				if (null != fr) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    } else {
	        Log.d(TAG,"cpuinfo_max_freq not found or not read");
	        result = -1;
	    }
	    return result;
	}
	//最小频率
	private  int getMinCpuFreq() {
	    // Same as getMaxCpuFreq for cpu0's lower limit, with the same -1 and 0 results.
	    int result = 0;
	    FileReader fr = null;
	    BufferedReader br = null;
	    String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
	    File file = new File(path);
	    if (file.exists() && file.canRead()) {
	        try {
	            fr = new FileReader(file);
	            br = new BufferedReader(fr);
	            String text = br.readLine();
	            result = Integer.parseInt(text.trim());
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
				if (null != fr) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    } else {
	        Log.d(TAG,"cpuinfo_min_freq not found or not read");
	        result = -1;
	    }
	    return result;
	}
	private  String getLocalMacAddress(){
	     // Returns the hardware address of the first interface, in the order NetworkInterface
	     // lists them, that is not loopback, point-to-point or virtual and has a non-empty
	     // address, or null when none qualifies.
	     String macAddress = null;
		Enumeration<NetworkInterface> nifs = null;
		try {
			nifs = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e3) {
			e3.printStackTrace();
		}
	    OUT: while(nifs.hasMoreElements()) {
	        NetworkInterface nif = nifs.nextElement();
	        try {
				// If reading these flags throws, the interface is not skipped and its address is
				// still tried.
				if(nif.isLoopback() || nif.isPointToPoint() ||  nif.isVirtual()){
				    continue;
				}
			} catch (SocketException e2) {
				e2.printStackTrace();
			}
	        byte[] mac = null;
			try {
				mac = nif.getHardwareAddress();
			} catch (SocketException e) {
				e.printStackTrace();
			}
	        if (mac != null && mac.length > 0) {
	            StringBuffer sb = new StringBuffer();
	            for (int i=0; i<mac.length; ++i) {
	                if (i != 0) {
	                    sb.append(':');
	                }
	                // Bytes are written in hex without zero padding, so {0x02, 0x00, 0x5e, 0x10,
	                // 0x00, 0x01} becomes '2:0:5e:10:0:1'; the & 0xff stops bytes above 0x7f from
	                // becoming negative ints printed with an ffffff prefix.
	                sb.append(Integer.toHexString(mac[i] & 0xff));
	            }
	            // got the macAddress, break out
	            macAddress = sb.toString();
	            break OUT;
	        }
	    }

	    return macAddress;
	}
	private  String getLocalIpAddress() {
	    // Returns the first non-loopback IPv4 address across all interfaces whether or not they
	    // are up, skipping IPv6; null means none was found or listing the interfaces failed.
	    try {
	        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	        while (en.hasMoreElements()) {
	            NetworkInterface intf = en.nextElement();
	            Enumeration<InetAddress> addressses = intf.getInetAddresses();
	            while (addressses.hasMoreElements()) {
	                InetAddress inetAddress = addressses.nextElement();
	                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    	Log.e("ALLTAG", "GET LOCAP IP ADDRESS FAILED");
	    }
	    return null;
	}
	
	
	/** --------------- 主要工具 --------------**/
	/** 总内存 */
	private  long getmem_TOLAL() {
	    // Only the first line of /proc/meminfo is read, which the kernel writes as the MemTotal
	    // entry in kB.
	    long mem = 0;
	    String status = null;
	    BufferedReader bufferedReader = null;
	    try {
	    	bufferedReader = new BufferedReader(
	                new FileReader("/proc/meminfo"), 8);
	        String memTotal = bufferedReader.readLine();
	        if(null != memTotal){
	        	 status = memTotal;
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }catch (IOException e) {
	        e.printStackTrace();
	    }finally{
	    	if(null != bufferedReader){
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    // Takes the text between ':' and the first 'k' and trims it, so 'MemTotal:        3921336
	    // kB' gives 3921336. If the file could not be read, status is still null and this throws
	    // NullPointerException to the caller.
	    mem = Integer.parseInt(status.substring(status.indexOf(':')+1, status.indexOf('k')).trim());
	    return mem;
	}

	/** 可用内存**/
	private  long getmem_UNUSED(Context mContext) {
	    // availMem is in bytes; dividing by 1024 gives kB, the unit of getmem_TOLAL, so
	    // getRunTimePropoties can subtract one from the other.
	    ActivityManager am = (ActivityManager)mContext.
	    getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(outInfo);
	    return outInfo.availMem/1024;
	}
	
	/** 是否内存不足 **/
	private  boolean getmemState(Context mContext){
		// lowMemory is the system's own flag for available memory having dropped below its
		// low-memory threshold.
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		return memoryInfo.lowMemory;
	}
	/**
	 * Returns the idle ticks accumulated since boot, so only the difference between two calls is
	 * meaningful.
	 */
	private long getIdleCpuTime(){
        /**
            * 从/proc/stat 文件得到一个系统总Cpu的统计信息
        */ 
        BufferedReader br; 
        String totalStr; 
        String[] strArr = null; 
        try { 
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000); 
            totalStr = br.readLine(); 
            br.close(); 
            strArr = totalStr.split(" "); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        // Index 5 is the idle field for the same reason as in getTotalCpuTime: the double space
        // after "cpu" shifts every column by one. If the read failed, strArr is still null and
        // 0 is returned.
        if (null == strArr) {
            return 0;
        }
        return Long.parseLong(strArr[5]); 
	}  
	private long getTotalCpuTime(){
        /**
            * 从/proc/stat 文件得到一个系统总Cpu的统计信息
        */ 
        BufferedReader br; 
        String totalStr; 
        String[] strArr = null; 
        try { 
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000); 
            totalStr = br.readLine(); 
            br.close(); 
            strArr = totalStr.split(" "); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        // Returns 0 when /proc/stat could not be read, which gives the next rate a 0 baseline.
        if (null == strArr) {
            return 0;
        }
        // The line reads 'cpu  user nice system idle iowait irq softirq ...', and the double space
        // makes split(" ") put an empty element at 1, so indices 2 to 8 are user through softirq
        // and later columns are left out. E.g. 'cpu  100 5 50 800 10 2 3' sums to 970.
        return Long.parseLong(strArr[2]) + Long.parseLong(strArr[3]) 
        	+ Long.parseLong(strArr[4]) + Long.parseLong(strArr[6]) 
        	+ Long.parseLong(strArr[5]) + Long.parseLong(strArr[7]) 
        	+ Long.parseLong(strArr[8]); 
	}  
	
	private long getAppCpuTime(){
	    /**
	        * 从/proc/<pid>/stat 文件得到当前进程的Cpu时间
	    */ 
	    BufferedReader br; 
	    String appStr; 
	    String[] strArr = null; 
	    try { 
	        br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + Process.myPid() + "/stat")), 1000); 
	        appStr = br.readLine(); 
	        br.close(); 
	        strArr = appStr.split(" "); 
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	    } 
	    // Split on single spaces, indices 13 to 16 are utime, stime, cutime and cstime in clock
	    // ticks, which holds only while the command name in field 2 contains no space. A failed
	    // read leaves strArr null, and the parse then throws NullPointerException.
	    return Long.parseLong(strArr[13]) + Long.parseLong(strArr[14]) 
	        + Long.parseLong(strArr[15]) + Long.parseLong(strArr[16]); 
	}
	/**
	 * Counters from the previous getRunTimePropoties call; they start at 0, so the deltas of the
	 * first call are totals since boot.
	 */
	private double  totalCpuTime_last = 0.0;
	private double  processCpuTime_last = 0.0;
	private double  idleCpuTime_last = 0.0;
	//重置CPU时间计算
	public boolean flag_first_get_runtime = true;
	/**
	 * 更新运行时数据（内存与CPU使用率）
	 * 调用一次更新一次
	 * 
	 * @param mContext
	 */
	public void getRunTimePropoties(Context mContext){
		double cpuTotalNow = 0.0;
		double cpuAppTotalNow = 0.0;
		double cpuIdleNow = 0.0;
		cpuTotalNow = (double)getTotalCpuTime();
		cpuAppTotalNow = (double)getAppCpuTime();
		cpuIdleNow = (double)getIdleCpuTime();

		// Both terms are in kB; getmem_UNUSED is queried twice, so the two fields can come from
		// slightly different moments.
		totalUsedMem = getmem_TOLAL() - getmem_UNUSED(mContext);
		usableMem = getmem_UNUSED(mContext); 
		isLowMem = getmemState(mContext);
		// Each int cast applies before its division, giving this process's Java heap in kB:
		// 16,777,216 bytes total and 4,194,304 free give 16384 - 4096 = 12288 kB. Native memory is
		// not counted.
		processUsedMem =  (int)Runtime.getRuntime().totalMemory()/1024
		- (int)Runtime.getRuntime().freeMemory()/1024; 

		// Rates compare this call's counters with the previous call's: total going from 970 to
		// 1070, app from 20 to 25 and idle from 800 to 860 gives processCpuRate 5 and totalCpuRate
		// (100 - 60) / 100 * 100 = 40. If no tick passed between calls the divisor is 0, and since
		// these are double divisions the rates become NaN or infinite.
		processCpuRate = 100 * (cpuAppTotalNow  - processCpuTime_last)
				/(cpuTotalNow -  totalCpuTime_last);
		double idel = (cpuIdleNow - idleCpuTime_last);
		totalCpuRate = (cpuTotalNow - totalCpuTime_last - idel)/(cpuTotalNow -  totalCpuTime_last)*100;
		// The counters are saved before the first-call check, so the next call always measures
		// from this point.
		totalCpuTime_last = cpuTotalNow;
		processCpuTime_last = cpuAppTotalNow;
		idleCpuTime_last = cpuIdleNow;
	
		// The first result spans the whole time since boot, so it is replaced by 0; setting the
		// public flag to true again zeros one more reading but leaves the saved counters as they
		// are.
		if(flag_first_get_runtime == true){
			totalCpuRate = 0.0;
			processCpuRate = 0.0;
			flag_first_get_runtime = false;
		}
	}

}
