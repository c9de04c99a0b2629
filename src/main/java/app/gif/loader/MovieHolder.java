/*
 * Carries a decoded Movie between the loader, GifCache and the callbacks.
 */
package app.gif.loader;

import android.graphics.Movie;

public class MovieHolder {
    public Movie movie;

    public MovieHolder(Movie m,int size){
        movie = m;
    }
    
    public MovieHolder(GifDecoder gifDecoder, int size) {
    }

}
