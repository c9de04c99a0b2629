/*
 * A plain bean with one getter and one setter per field and no checks on any value; numeric fields
 * left unset stay 0. VoiceEngineImpl.StartCall reads only the channel id from it, to tag later
 * device events, and hands the whole object to the service.
 */
package com.zallarix.audio.manager;

/**
 * Parameters of one voice channel, handed to the engine service's startCall. The signal, network
 * and gateway types are chars on the native side; they are kept as ints here and narrowed by
 * AudioClient. asip and dgwParam start empty, never null.
 */
public class VoiceEngineCallParam {

	private int pktVer;
	private int signalType;
	private int netType;
	private int peerUid;
	/**
	 * username and password also start empty, but every setter stores whatever value it gets, null
	 * included.
	 */
	private String username = "";
	private String password = "";
	/**
	 * The one field VoiceEngineImpl keeps: it becomes the channel id of the device events passed
	 * to VoiceEngineCallBack.DeviceResult.
	 */
	private int channelId;
	private int channelsid;
	private int gamesid;
	private String asip = "";
	private int asport;
	private String dgwParam = "";
	private int dgwType;

	public int getPktVer() {
		return pktVer;
	}

	public void setPktVer(int pktVer) {
		this.pktVer = pktVer;
	}

	public int getSignalType() {
		return signalType;
	}

	public void setSignalType(int signalType) {
		this.signalType = signalType;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getPeerUid() {
		return peerUid;
	}

	public void setPeerUid(int peerUid) {
		this.peerUid = peerUid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getChannelId() {
		return channelId;
	}

	/**
	 * Set this before StartCall; a change made afterwards does not reach the id that
	 * VoiceEngineImpl already copied.
	 */
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getChannelsid() {
		return channelsid;
	}

	public void setChannelsid(int channelsid) {
		this.channelsid = channelsid;
	}

	public int getGamesid() {
		return gamesid;
	}

	public void setGamesid(int gamesid) {
		this.gamesid = gamesid;
	}

	public String getAsip() {
		return asip;
	}

	public void setAsip(String asip) {
		this.asip = asip;
	}

	public int getAsport() {
		return asport;
	}

	public void setAsport(int asport) {
		this.asport = asport;
	}

	public String getDgwParam() {
		return dgwParam;
	}

	public void setDgwParam(String dgwParam) {
		this.dgwParam = dgwParam;
	}

	public int getDgwType() {
		return dgwType;
	}

	public void setDgwType(int dgwType) {
		this.dgwType = dgwType;
	}
}
