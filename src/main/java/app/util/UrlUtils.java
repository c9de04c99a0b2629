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
	
	
	public static boolean isLocalPath(String pathOrURL){
		
		// Null and empty both count as local.
		return TextUtils.isEmpty(pathOrURL) || pathOrURL.startsWith(File.separator);
	}
}
