package app.gif.cache;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The process's image cache: holds the image loader, which init sets up once for the
 * application.
 */
public class GifCache {
    private static GifCache instance;

    public ImageLoader imageLoader;

    public static synchronized GifCache getInstance() {
        if (instance == null) {
            instance = new GifCache();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(application));
        }
    }
}
