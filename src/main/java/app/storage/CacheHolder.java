/*
 * Creates and holds one SpannableCache bound to the given Context.
 */
package app.storage;

import android.content.Context;

public class CacheHolder {

    private SpannableCache cache;

    public CacheHolder(Context context){
        this.cache = new SpannableCache(context);
    }

    public SpannableCache getCache() {
        return this.cache;
    }

}
