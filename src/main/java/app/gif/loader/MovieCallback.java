/*
 * Receives a load's outcome from LoadTask, identified by resource key and cachekey.
 */
package app.gif.loader;

import android.graphics.Movie;

public interface MovieCallback {
    public void onMovieLoaded(String resourceKey, String cachekey, Movie movie);
    public void onLoadFailed(String resourceKey, String cachekey);
}
