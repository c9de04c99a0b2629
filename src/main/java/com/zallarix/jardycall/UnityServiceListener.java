/*
 * Callbacks a Unity-side object implements to hear audio-service connect and disconnect events.
 */
package com.zallarix.jardycall;

public interface UnityServiceListener  
{
    public void OnAudioServiceConnectedFunc();
    public void OnAudioServiceDisconnectedFunc();
}
