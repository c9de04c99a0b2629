package com.zallarix.audio.audioclient;

/**
 * Version of the audio client's Java layer; AudioClient writes it into the engine log as JAVA_VERSION.
 */
public class BuildConfig {
	public static final String VERSION_NAME = "1.0";
}
