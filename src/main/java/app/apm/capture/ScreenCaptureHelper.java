/*
 * Gates capture behind a static flag and lazily keeps one shared ScreenCapture, so display size
 * comes from the first Activity passed in.
 */
package app.apm.capture;

import android.app.Activity;

public class ScreenCaptureHelper {

  private static boolean enabled;
  public static ScreenCapture capture;

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled) {
    ScreenCaptureHelper.enabled = enabled;
  }

  public static void startCapture(final Activity context, ScreenCapture.Callback callback) {
    if (!enabled) {
      return;
    }
    if (capture == null) {
      capture = new ScreenCapture(context);
    }
    capture.startCapture(context, callback);
  }
}
