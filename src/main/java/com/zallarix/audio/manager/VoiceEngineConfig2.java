/*
 * Holds a product id, a product name, two directory paths, on/off ints and four millisecond-style
 * timeouts, and carries them between processes as a Parcelable. The no-argument constructor sets
 * defaults, including "/sdcard/" for both directory fields, and setters replace individual values
 * without checks. writeToParcel emits the eleven fields in one fixed order, and readFromParcel,
 * reached through CREATOR and the private constructor, consumes them in that identical order.
 */
package com.zallarix.audio.manager;

import android.os.Parcel;
import android.os.Parcelable;

public final class VoiceEngineConfig2 implements Parcelable {

	private int productId;
	private String productName;
	private String logDir;
	private String libDir;
	private int useNs;
	private int useNetDetect;
	private int autoSwitchSpeeker;
	private int liveTimeOut;
	private int audioPktTimeOut;
    private int loginTimeout;
    private int cbInterval;

	/**
	 * createFromParcel builds the object from the Parcel's current position. newArray returns an
	 * array of nulls for the framework to fill.
	 */
	public static final Parcelable.Creator<VoiceEngineConfig2> CREATOR = new Creator<VoiceEngineConfig2>() {
		public VoiceEngineConfig2 createFromParcel(Parcel source) {
			return new VoiceEngineConfig2(source);
		}

		public VoiceEngineConfig2[] newArray(int size) {
			return new VoiceEngineConfig2[size];
		}
	};

	/**
	 * The directories default to a concrete path rather than a placeholder name, and all four
	 * timeout and interval fields default to 10000.
	 */
	public VoiceEngineConfig2() {

		this.productId = 0;
		this.productName = "default";

		this.logDir = "/sdcard/";
		this.libDir = "/sdcard/";

		this.useNs = 1;
		this.useNetDetect = 1;

		this.autoSwitchSpeeker = 0;

		this.liveTimeOut = 10000;
		this.audioPktTimeOut = 10000;

		this.loginTimeout = 10000;
		this.cbInterval = 10000;
	}

	/**
	 * This constructor is private so that instances from a Parcel are only built through CREATOR.
	 * It depends entirely on readFromParcel for field values.
	 */
	private VoiceEngineConfig2(Parcel parcel) {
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

	public String getLibDir() {
		return libDir;
	}

	public int getLiveTimeOut() {
		return liveTimeOut;
	}

	public String getLogDir() {
		return logDir;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getUseNetDetect() {
		return useNetDetect;
	}

	public int getUseNs() {
		return useNs;
	}

	/**
	 * The read sequence must match writeToParcel one-for-one: productId, then the three strings,
	 * then seven ints. Any change made on only one side misassigns every field after it.
	 */
	public void readFromParcel(Parcel parcel) {
		productId = parcel.readInt();
		productName = parcel.readString();
		logDir = parcel.readString();
		libDir = parcel.readString();
		useNs = parcel.readInt();
		useNetDetect = parcel.readInt();
		autoSwitchSpeeker = parcel.readInt();
		liveTimeOut = parcel.readInt();
		audioPktTimeOut = parcel.readInt();
		loginTimeout = parcel.readInt();
		cbInterval = parcel.readInt();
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

	public void setLibDir(String libDir) {
		this.libDir = libDir;
	}

	public void setLiveTimeOut(int liveTimeOut) {
		this.liveTimeOut = liveTimeOut;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUseNetDetect(int useNetDetect) {
		this.useNetDetect = useNetDetect;
	}

	public void setUseNs(int useNs) {
		this.useNs = useNs;
	}

	/**
	 * Returning 0 means no file descriptors are embedded in the written data.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flag argument is unused. Keep these writes in the same order as readFromParcel.
	 */
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(productId);
		parcel.writeString(productName);
		parcel.writeString(logDir);
		parcel.writeString(libDir);
		parcel.writeInt(useNs);
		parcel.writeInt(useNetDetect);
		parcel.writeInt(autoSwitchSpeeker);
		parcel.writeInt(liveTimeOut);
		parcel.writeInt(audioPktTimeOut);
		parcel.writeInt(loginTimeout);
		parcel.writeInt(cbInterval);
	}
}
