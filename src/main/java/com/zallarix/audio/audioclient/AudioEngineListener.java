/*
 * Callbacks from an audio engine carrying recorded audio buffers with their length, and status
 * messages.
 */
package com.zallarix.audio.audioclient;

public interface AudioEngineListener {
	public void RecordData(byte[] data, int length);   //录音音频数据回调
	public void AudioStatus(String msg);
}
