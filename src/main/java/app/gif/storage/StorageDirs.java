package app.gif.storage;

import android.content.Context;

import java.io.File;

import app.gif.cache.GifCache;

/**
 * Where the GIF loader keeps its files: the app's external cache directory (its cache directory
 * when there is no external one), and a "gif" folder in it. Both paths end with a separator.
 */
public class StorageDirs {

    public static String getRootDir() {
        // Needs GifCache.init first, or the context is null.
        Context context = GifCache.getInstance().getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath() + File.separator;
    }

    public static String getGifDir() {
        File dir = new File(getRootDir(), "gif");
        // mkdirs also returns false when the folder exists, so its result is not used.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
