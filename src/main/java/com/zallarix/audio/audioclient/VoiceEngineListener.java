/*
 * Callback interface through which a voice engine reports events to the app: incoming user data
 * and recordings, request and authentication results, device results, and network, packet and call
 * statistics. Every method gets plain ints, floats, strings or byte arrays from the engine.
 */
package com.zallarix.audio.audioclient;

public interface VoiceEngineListener 
{
	public void UserData(int p1, int codeType, byte[] data, int offset);

	public void RequestStatus(int p1, int statusCode, int reason, String Extra);

	public void HeartBeatStatus(int beat, int p1, int p2);

	public void SpeakingLevelStatus(int p1, int[] p2, float[] p3, int p4);

	public void RecordCall(int p1, byte[] data, int offset1, int offset2);

	public void AuthResult(int result, int authResult);

	public void DeviceResult(int result, int deviceId);

	public void VoiceInfo(String Extra);

	public void AudioPacketRxStatus(int status, int p1);

	public void CallStatistic(int p1, int op, int p2, int p3, String Operator, String iPhoneType);

	public void OppositeNetMonitor(int p1, int netlevel, int delay, float jitter);
	public void NetworkTrafic(int p1, int traficIn, String traficOut);
}
