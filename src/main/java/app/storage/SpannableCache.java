/*
 * Caches image-plus-label span entries keyed by image URL. getText registers an entry and returns
 * its label, and getSpannable later turns that label back into a styled SpannableString. values
 * maps URL to entry and keys maps label to URL, so lookup runs label, then URL, then entry.
 */
package app.storage;

import android.content.Context;
import android.text.SpannableString;

import app.span.ImageSpanItem;

public class SpannableCache
        extends TypedCache<SpannableCache.SpannableEntry> {
    public SpannableCache(Context context) {
        super(context, "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", 2);
    }

    /**
     * On a hit the stored name is returned as is; calling again with the same image but a new
     * label still returns the first label.
     */
    protected String resolveText(String text, Object... args) {
        String key = keyOf(args);
        SpannableEntry item = values.get(key);
        if (item != null) return item.getName();
        item = createEntry(args);
        ImageSpanItem spanItem = item.getRichText();
        String name = spanItem.getLabel();
        item.setName(name);
        item.onBind(text);
        values.put(key, item);
        keys.put(name, key);
        return name;
    }

    /**
     * args[0] is the image URL and args[1] the label, both Strings; the span range covers the
     * whole label.
     */
    protected SpannableEntry createEntry(Object... args) {
        SpannableEntry item = new SpannableEntry(context);
        ImageSpanItem spanItem = item.getRichText();
        spanItem.setImageUrl((String) args[0]);
        String label = (String) args[1];
        spanItem.setLabel(label);
        spanItem.setRange(0, label.length());
        return item;
    }

    protected String keyOf(Object... args) {
        return (String) args[0];
    }

    public String getText(String image, String label) {
        return resolveText("", image, label);
    }

    /**
     * Returns null for a name never returned by getText.
     */
    public SpannableString getSpannable(String name) {
        SpannableEntry entry = lookup(name);
        if (entry == null) return null;
        return entry.toSpannable();
    }

    public static class SpannableEntry extends TypedCache.NamedItem {
        private Context context = null;
        private ImageSpanItem text = null;

        public SpannableEntry(Context context) {
            this.context = context;
            this.text = new ImageSpanItem(true);
        }

        public ImageSpanItem getRichText() {
            return this.text;
        }

        /**
         * Builds a new SpannableString on each call, applying the span over the label text.
         */
        public SpannableString toSpannable() {
            String label = this.text.getLabel();
            SpannableString spannable = new SpannableString(label);
            this.text.applySpan(this.context, spannable);
            this.text.clearCache();
            return spannable;
        }
    }

}
