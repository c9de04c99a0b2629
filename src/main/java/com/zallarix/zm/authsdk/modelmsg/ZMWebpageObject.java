/*
 * Webpage media object that holds a URL, checks it, and copies it into or out of a Bundle under
 * one key.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import app.share.util.Logger2;

public class ZMWebpageObject implements ZMMediaMessage.IMediaObject {
	/**
	 * 网页链接
	 */
	public String webpageUrl;
	private static final int LENGTH_LIMIT = 10 * 1024;

	public ZMWebpageObject() {
	}

	@Override
	public boolean checkArgs() {
		// A valid URL is non-empty and shorter than LENGTH_LIMIT (10240 chars); exactly 10240
		// fails because of >=.
		if (TextUtils.isEmpty(webpageUrl) || webpageUrl.length() >= LENGTH_LIMIT) {
			Logger2.logError("ZMWebpageObject,checkArgs fail, webpageUrl is invalid");
			return false;
		}

		return true;
	}

	@Override
	public int type() {
		return 5;
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString(KEY_WEBPAGE_URL, webpageUrl);
	}

	@Override
	public void unserialize(Bundle bundle) {
		// A missing key yields null, which checkArgs then rejects.
		webpageUrl = bundle.getString(KEY_WEBPAGE_URL);
	}
	
	/**
	 * 构造方法
	 * 
	 * @param webpageUrl 网页url的值
	 */
	public ZMWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
	
	private static final String KEY_WEBPAGE_URL = "ZMWebpageObject_webpageUrl";
}
