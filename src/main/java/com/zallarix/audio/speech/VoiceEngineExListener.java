/*
 * Receives conversion output as PCM bytes with a length, and voice ids.
 */
package com.zallarix.audio.speech;

public interface VoiceEngineExListener {

	public void ConvertDyaCallback(int audioId, int oper, byte[] pPcm, int len);
	
	public void VoiceExInfoCallback(String voiceID);
}
