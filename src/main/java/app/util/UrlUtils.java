package app.util;

import android.text.TextUtils;

import java.io.File;

public class UrlUtils {
		
	public static String toFileUri(String url, int localHash){
		
		if(url != null && url.startsWith(File.separator)){
			
			return "file://" + url;
		}
		
		return url;
	}
	
	
	/**
	 * The url's cache key: its md5 in hex (the url itself if it can't be hashed).
	 */
	public static String getUrlKey(String url, int localHash){
		try {
			return HashUtils.md5(url);
		} catch (Exception e) {
			return url;
		}
	}

	public static boolean isLocalPath(String pathOrURL){
		
		// Null and empty both count as local.
		return TextUtils.isEmpty(pathOrURL) || pathOrURL.startsWith(File.separator);
	}
}
