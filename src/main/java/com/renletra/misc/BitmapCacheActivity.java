/*
 * Activity base that keeps bitmaps in a map of soft references keyed by string, so the garbage
 * collector can reclaim them under memory pressure; clearCache empties the map.
 */
package com.renletra.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Stack;

public class BitmapCacheActivity extends Activity {
	private HashMap<String, SoftReference<Bitmap>> bitmapCache;

	public BitmapCacheActivity() {
		new Handler();
		bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		new Stack<>();
		new HashMap<>();
	}

	/**
	 * 清空图片缓存
	 */
	public void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
	}
}
