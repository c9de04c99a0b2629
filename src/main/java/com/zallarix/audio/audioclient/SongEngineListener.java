/*
 * Callbacks from a song engine carrying recording status codes and song info text.
 */
package com.zallarix.audio.audioclient;

public interface SongEngineListener {
	public void VoiceRecordStatus(int status);   //录音的状态
	public void SongInfo(String msg);
}
