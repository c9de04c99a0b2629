package app.share.config;

/**
 * Changing SDK_VERSION changes every checksum made with it.
 */
public class SdkConfig {
  /** Version of this message SDK, sent with each message and part of its checksum. */
  public static final int SDK_VERSION = 1;
}
