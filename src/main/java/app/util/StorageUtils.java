/*
 * Reports free bytes on external storage as available blocks times block size, using long
 * arithmetic, or 0 when StatFs throws.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

	public static long availableStorage() {
		
		String state = Environment.getExternalStorageDirectory().toString();

		try {

			StatFs stat = new StatFs(state);

			return (long) stat.getAvailableBlocks() * stat.getBlockSize();

		} catch (RuntimeException e) {
			return 0;
		}
	}	
	
}
