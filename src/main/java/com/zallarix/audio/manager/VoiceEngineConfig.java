/*
 * Holds one set of integer flags, timeouts and directory strings in mutable fields and lets it
 * cross process boundaries through Android's Parcelable mechanism. The public constructor fills
 * every field with a default, and setters overwrite fields one at a time. writeToParcel flattens
 * all fifteen fields in a fixed order, and readFromParcel reads them back in that same order;
 * CREATOR relies on this when it rebuilds an instance from a Parcel. Getters and setters pass
 * values through with no validation or range checks.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

public final class VoiceEngineConfig implements Parcelable {

	private int uid;
	private String productName;
	private int vad;
	private int useFec;
	private int chatMode;
	private int heartbeatLiveTimeOut;
	private String fileDir;
	private String libDir;
	private int useNs;
	private int useNetDetect;
	private int usePLR;
	private int audioPktTimeOut;
	private int loginTimeout;
	private int cbInterval;
	private int autoSwitchSpeeker;

	/**
	 * Android's Parcel unmarshalling looks this field up by name. createFromParcel delegates to
	 * the private Parcel constructor, and newArray only allocates an array whose slots are all
	 * null.
	 */
	public static final Parcelable.Creator<VoiceEngineConfig> CREATOR = new Creator<VoiceEngineConfig>() {
		public VoiceEngineConfig createFromParcel(Parcel source) {
			return new VoiceEngineConfig(source);
		}

		public VoiceEngineConfig[] newArray(int size) {
			return new VoiceEngineConfig[size];
		}
	};

	/**
	 * The string fields start as "default" rather than null, so writeToParcel never writes a null
	 * string unless a setter stored one. The four timeout and interval fields start at 10000, and
	 * the int flags start at 0 or 1.
	 */
	public VoiceEngineConfig() {
		this.uid = 0;
		this.productName = "default";
		this.vad = 1;
		this.useFec = 1;
		this.chatMode = 0;
		this.heartbeatLiveTimeOut = 10000;
		this.fileDir = "default";
		this.libDir = "default";
		this.useNs = 1;
		this.useNetDetect = 1;
		this.usePLR = 0;
		this.audioPktTimeOut = 10000;
		this.loginTimeout = 10000;
		this.cbInterval = 10000;
		this.autoSwitchSpeeker = 0;
	}

	/**
	 * All state comes from readFromParcel, so the Parcel's read position must sit at the first
	 * value that writeToParcel wrote.
	 */
	private VoiceEngineConfig(Parcel parcel) {
		readFromParcel(parcel);
	}

	public int getAudioPktTimeOut() {
		return audioPktTimeOut;
	}

	public int getAutoSwitchSpeeker() {
		return autoSwitchSpeeker;
	}

	public int getCbInterval() {
		return cbInterval;
	}

	public int getChatMode() {
		return chatMode;
	}

	public String getFileDir() {
		return fileDir;
	}

	public int getHeartbeatLiveTimeOut() {
		return heartbeatLiveTimeOut;
	}

	public String getLibDir() {
		return libDir;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public String getProductName() {
		return productName;
	}

	public int getUid() {
		return uid;
	}

	public int getUseFec() {
		return useFec;
	}

	public int getUseNetDetect() {
		return useNetDetect;
	}

	public int getUseNs() {
		return useNs;
	}

	public int getUsePLR() {
		return usePLR;
	}

	public int getVad() {
		return vad;
	}

	/**
	 * Values are read strictly in sequence with no tags. Adding, removing or reordering a field on
	 * only one side shifts every later value into the wrong field; for example, an extra int
	 * written before productName would make readString consume the wrong bytes. Because this
	 * method is public, it can also refill an existing instance from a Parcel.
	 */
	public void readFromParcel(Parcel parcel) {
		uid = parcel.readInt();
		productName = parcel.readString();
		vad = parcel.readInt();
		useFec = parcel.readInt();
		chatMode = parcel.readInt();
		heartbeatLiveTimeOut = parcel.readInt();
		fileDir = parcel.readString();
		libDir = parcel.readString();
		useNs = parcel.readInt();
		useNetDetect = parcel.readInt();
		usePLR = parcel.readInt();
		audioPktTimeOut = parcel.readInt();
		loginTimeout = parcel.readInt();
		cbInterval = parcel.readInt();
		autoSwitchSpeeker = parcel.readInt();
	}

	public void setAudioPktTimeOut(int audioPktTimeOut) {
		this.audioPktTimeOut = audioPktTimeOut;
	}

	public void setAutoSwitchSpeeker(int autoSwitchSpeeker) {
		this.autoSwitchSpeeker = autoSwitchSpeeker;
	}

	public void setCbInterval(int cbInterval) {
		this.cbInterval = cbInterval;
	}

	public void setChatMode(int chatMode) {
		this.chatMode = chatMode;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setHeartbeatLiveTimeOut(int heartbeatLiveTimeOut) {
		this.heartbeatLiveTimeOut = heartbeatLiveTimeOut;
	}

	public void setLibDir(String libDir) {
		this.libDir = libDir;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUseFec(int useFec) {
		this.useFec = useFec;
	}

	public void setUseNetDetect(int useNetDetect) {
		this.useNetDetect = useNetDetect;
	}

	public void setUseNs(int useNs) {
		this.useNs = useNs;
	}

	public void setUsePLR(int usePLR) {
		this.usePLR = usePLR;
	}

	public void setVad(int vad) {
		this.vad = vad;
	}

	/**
	 * A return of 0 declares that the flattened form carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flag argument is ignored. The order of these writes is the wire format that
	 * readFromParcel must mirror exactly.
	 */
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(uid);
		parcel.writeString(productName);
		parcel.writeInt(vad);
		parcel.writeInt(useFec);
		parcel.writeInt(chatMode);
		parcel.writeInt(heartbeatLiveTimeOut);
		parcel.writeString(fileDir);
		parcel.writeString(libDir);
		parcel.writeInt(useNs);
		parcel.writeInt(useNetDetect);
		parcel.writeInt(usePLR);
		parcel.writeInt(audioPktTimeOut);
		parcel.writeInt(loginTimeout);
		parcel.writeInt(cbInterval);
		parcel.writeInt(autoSwitchSpeeker);
	}
}
