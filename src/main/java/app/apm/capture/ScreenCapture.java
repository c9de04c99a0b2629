/*
 * Starts the system screen-capture consent flow from an Activity. The constructor reads the
 * default display size and, on API 21 and above, obtains the MediaProjectionManager. startCapture
 * then stores the callback and launches the capture intent with request code 111. Below API 21 the
 * callback's onError is the only outcome. getCaptureFile separately resolves a .jpg path under the
 * apm storage directory, creating the folder when needed.
 */
package app.apm.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.sysutil.StorageUtil;

import java.io.File;

public class ScreenCapture {

  private int width;
  private int height;
  private Callback callback;

  private MediaProjectionManager projectionManager;

  public ScreenCapture(Context context) {
    initDisplay(context);
  }

  @TargetApi(19)
  private void initDisplay(final Context context) {
    WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    width = windowManager.getDefaultDisplay().getWidth();
    height = windowManager.getDefaultDisplay().getHeight();
    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    @SuppressLint("WrongConstant") ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
    // Returning here leaves projectionManager null on older APIs; requestCapturePermission checks
    // the same level before using it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    projectionManager = (MediaProjectionManager) context.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
  }

  private void requestCapturePermission(final Context context) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ((Activity)context).startActivityForResult(projectionManager.createScreenCaptureIntent(), 111);
    } else {
      if (callback != null) {
        callback.onError("API小于21无法调用相关方法");
      }
    }
  }

  private void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void startCapture(Context context, Callback callback) {
    setCallback(callback);
    requestCapturePermission(context);
  }

  public interface Callback {
    void onError(String error);
  }

  /**
   * The file is named after the given string; e.g. "ab12" yields QAScreenCapture/ab12.jpg under
   * the apm storage path.
   */
  public static File getCaptureFile(String md5) {
    String path = StorageUtil.getStoragePath("apm") + "/QAScreenCapture";
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
    return new File(file.getPath(), md5 + ".jpg");
  }
}
