package com.renletra.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * One object of the page's script bridge: the page calls it with a JSON string, and the callback
 * runs on the UI thread, since it works on views. The method the page calls is not named in the
 * code that uses this class; it is named here after the callback.
 */
public class JSKit {
    public interface JsCallback {
        void onCall(String json);
    }

    private final Activity activity;
    private final JsCallback callback;

    public JSKit(Activity activity, JsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void onCall(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCall(json);
            }
        });
    }
}
