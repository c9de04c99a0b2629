/*
 * Turns an emoticon id string into an ImageSpan. createSpan parses imageUrl as an integer, takes
 * the current chunk of that id's list from EmoticonPool, decodes it, scales it, and wraps the
 * bitmap aligned to the bottom. Any failure along the way returns null instead of a span.
 */
package app.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.style.ImageSpan;

import app.emoticon.EmoticonPool;
import app.util.BitmapUtils;

import com.renletra.misc.ScreenUtil;

public class ImageSpanItem extends SpanTemplate {
    private String imageUrl = "";
    private String label = "";
    private float scale = 0.5f;

    /**
     * The flag is unused; start and end stay -1 until setRange.
     */
    public ImageSpanItem(boolean flag) {
        super(0);
    }

    @Override
    protected Object createSpan(Context context) {
        ImageSpan imageSpan = null;
        Bitmap bm;
        try {
            String key = imageUrl;
            // A non-numeric key throws NumberFormatException and an unknown id gives a null list;
            // both are caught below and yield null.
            bm = BitmapFactory.decodeByteArray(EmoticonPool.getInstance(context).getEmoticons().get(Integer.valueOf(key)).currentChunk().data,
                    0, EmoticonPool.getInstance(context).getEmoticons().get(Integer.valueOf(key)).currentChunk().data.length);
            if (bm == null) {
                return null;
            }
        } catch (Exception ex) {
            return imageSpan;
        }
        // For example, scale 0.5 with a screen scale of 2 gives 1, so the bitmap is used
        // unchanged; a screen scale of 3 gives 1.5 and the bitmap is resized.
        float de = scale * ScreenUtil.getScale();
        Bitmap bm2;
        if (de == 1) {
            bm2 = bm;
        } else {
            bm2 = BitmapUtils.scale(bm, de);
        }
        imageSpan = new ImageSpan(context, bm2, ImageSpan.ALIGN_BOTTOM);
        return imageSpan;
    }

    public String getLabel() {
        if (label == null) {
            return "";
        } else {
            return label;
        }
    }

    public void setImageUrl(String url) {
        // Replaces every occurrence, so "7.gif" is stored as "7.png".
        if (url.indexOf("gif") != -1) {
            imageUrl = url.replace("gif", "png");
        } else {
            imageUrl = url;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
