package com.zallarix.audio.manager;

/**
 * Channel parameters for startCall2: those of VoiceEngineCallParam plus the per-call engine
 * switches. Defaults as in VoiceEngineConfig: vad and useFec 1, chatMode and usePLR 0.
 */
public class VoiceEngineCallParam2 extends VoiceEngineCallParam {

	private int chatMode = 0;
	/**
	 * As a subclass, an instance can also go to startCall, whose declared type carries none of
	 * these four switches.
	 */
	private int vad = 1;
	private int usePLR = 0;
	private int useFec = 1;

	public int getChatMode() {
		return chatMode;
	}

	public void setChatMode(int chatMode) {
		this.chatMode = chatMode;
	}

	public int getVad() {
		return vad;
	}

	public void setVad(int vad) {
		this.vad = vad;
	}

	public int getUsePLR() {
		return usePLR;
	}

	public void setUsePLR(int usePLR) {
		this.usePLR = usePLR;
	}

	public int getUseFec() {
		return useFec;
	}

	public void setUseFec(int useFec) {
		this.useFec = useFec;
	}
}
