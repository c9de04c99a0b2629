package app.gif.cache;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import app.gif.loader.MovieHolder;

/**
 * The process's image cache: holds the image loader, which init sets up once for the
 * application, and the decoded GIF movies by key.
 */
public class GifCache {
    private static GifCache instance;

    public ImageLoader imageLoader;

    private Application application;

    /**
     * Capacity 20 counts entries, since sizeOf is not overridden.
     */
    private final LruCache<String, MovieHolder> movies = new LruCache<>(20);

    public static synchronized GifCache getInstance() {
        if (instance == null) {
            instance = new GifCache();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        this.application = application;
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; if it is already set up, its configuration is
        // kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(application));
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        // Null until init; getContext, getBitmap and getFile all need init to have run.
        return application;
    }

    /** The image loader's memory-cached bitmap under key, or null (also for no key). */
    public Bitmap getBitmap(String key) {
        return key == null ? null : imageLoader.getMemoryCache().get(key);
    }

    /** The image loader's disk-cached file of url, or null. */
    public File getFile(String url) {
        return imageLoader.getDiskCache().get(url);
    }

    public MovieHolder get(String key) {
        return movies.get(key);
    }

    public void put(String key, MovieHolder movie) {
        // LruCache.put throws on a null key or movie.
        movies.put(key, movie);
    }

    /** Keeps a movie a background load decoded; a failed decode (null) keeps nothing. */
    public void putLoaded(String key, MovieHolder movie) {
        // The check is needed because LruCache.put throws on a null value.
        if (movie != null) {
            movies.put(key, movie);
        }
    }
}
