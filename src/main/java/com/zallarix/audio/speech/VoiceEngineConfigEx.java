/*
 * Holds the voice engine's global settings as plain mutable fields, each with a getter and setter,
 * and is the config that the interface's InitEx receives next to the callback. Text fields start
 * empty, the id and flag start at 0, and dyaLong starts at 100, so an object left unset passes
 * empty strings rather than nulls. Setters store any value given, with no range or null checks.
 */
package com.zallarix.audio.speech;

/**
 * 类描述：语音引擎配置信息
 */
public class VoiceEngineConfigEx {
	/**
	 * Starts empty like the other text fields, so getters return non-null until a setter stores
	 * null.
	 */
	private String username = "";
	/**
	 * 语音产品ID
	 */
	private int productId = 0;
	/**
	 * 语音产品名称
	 */
	private String productName = "";
	/**
	 * 语音引擎日志路径
	 */
	private String logDir = "";
	/**
	 * DYA语音文件根目录
	 */
	private String dyaDir = "";
	/**
	 * DYA临时文件下载目录
	 */
	private String downloadDir = "";
	/**
	 * 语音输入时可录制的最大长度
	 */
	private int dyaLong = 100;
	/**
	 * 是否优先使用其他音频api的标记
	 */
	private int bOtherAudioApiFirst = 0;
	
	public String getDownloadDir() {
		return downloadDir;
	}
	public String getDyaDir() {
		return dyaDir;
	}
	public int getDyaLong() {
		return dyaLong;
	}
	public String getLogDir() {
		return logDir;
	}
	public int getProductId() {
		return productId;
	}
	public String getProductName() {
		return productName;
	}
	public String getUsername() {
		return username;
	}
	public int getbOtherAudioApiFirst() {
		return bOtherAudioApiFirst;
	}
	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}
	public void setDyaDir(String dyaDir) {
		this.dyaDir = dyaDir;
	}
	/**
	 * Replaces the default of 100 as given; zero or negative values are not rejected here.
	 */
	public void setDyaLong(int dyaLong) {
		this.dyaLong = dyaLong;
	}
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setbOtherAudioApiFirst(int bOtherAudioApiFirst) {
		this.bOtherAudioApiFirst = bOtherAudioApiFirst;
	}
	
}
