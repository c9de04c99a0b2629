/*
 * WebView client built on WVJBWebViewClient. It passes its parent a handler whose request method
 * takes no action. The static sendParamsToJS overloads and callbackToJS have empty bodies, so
 * calling them has no effect.
 */
package com.renletra.misc;

import android.app.Activity;
import android.util.SparseArray;
import android.webkit.WebView;

import org.json.JSONObject;

public class SdkWebViewClient extends WVJBWebViewClient {
	public final static String TAG = SdkWebViewClient.class.getSimpleName();
	public static int mCallbackId = 0;
	
	public SdkWebViewClient(WebView webView) {
		// The handler is given to the parent constructor inline, so every JavaScript request that
		// reaches it returns without calling jsCallback.
		super(webView, new WVJBWebViewClient.WVJBHandler() {
			@Override
			public void request(Object data, WVJBResponseCallback jsCallback) {
				
			}
		});
		
		initCallbackArray();
	}

	private void initCallbackArray() {
		new SparseArray<WVJBResponseCallback>();
	}
	
	public static void sendParamsToJS(String handlerName, Object data, WVJBHandler handler) {
		
	}
	
	public static void sendParamsToJS(String handlerName, WVJBHandler handler) {
		
	}

	public static void sendParamsToJS(Activity activity, String handlerName, Object params, WVJBResponseCallback callback) {
		
	}

	public static void callbackToJS(Activity activity, int callbackId, JSONObject params) {
		
	}
}
