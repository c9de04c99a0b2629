/*
 * Base for caches that store values under an internal key and map a second key, the name, onto it.
 */
package app.storage;

import android.content.Context;

import com.renletra.misc.OrderedMap;

public abstract class TypedCache<T> {
    protected Context context = null;
    protected OrderedMap<String, T> values = null;
    protected OrderedMap<String, String> keys = null;

    protected TypedCache(Context context, String pattern, int group) {
        this.context = context;
        this.values = new OrderedMap<String, T>();
        this.keys = new OrderedMap<String, String>();
    }

    /**
     * Resolves name to internal key to value, returning null when either step misses.
     */
    protected T lookup(String key) {
        if (key == null) return null;
        String guid = keys.get(key);
        if (guid == null) return null;
        return values.get(guid);
    }

    /**
     * A name starts empty; onBind is a no-op hook that subclasses may override to react to the
     * bound text.
     */
    public static abstract class NamedItem {
        private String name = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void onBind(String text) {
        }

    }
}
