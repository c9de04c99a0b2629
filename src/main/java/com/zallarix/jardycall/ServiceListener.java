/*
 * Relays the engine's audio-service connect and disconnect events to unityServiceListener; while
 * that field is null, the events are dropped.
 */
package com.zallarix.jardycall;

import com.zallarix.audio.manager.VoiceEngineImpl;

public class ServiceListener
{
	/**
	 * Set by JarDYCallMain.AndroidBound before the engine registration.
	 */
	public UnityServiceListener unityServiceListener = null;

	public VoiceEngineImpl.DyAudioServiceListener engineServiceListener = new VoiceEngineImpl.DyAudioServiceListener ()
	{
		@Override
		public void OnAudioServiceConnected()
		{
			if (unityServiceListener != null)
			{
				unityServiceListener.OnAudioServiceConnectedFunc();
			}
		}

		@Override
		public void OnAudioServiceDisconnected()
		{
			if (unityServiceListener != null)
			{
				unityServiceListener.OnAudioServiceDisconnectedFunc();
			}
		}
	};
}
