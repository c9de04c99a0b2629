/*
 * Pairs a character range with a lazily created span and applies it to a SpannableString.
 * Subclasses supply createSpan. getSpan caches the result until clearCache is called. applySpan
 * fills the cache if needed and then sets the span over start to end.
 */
package app.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 一段区域使用某种类型的Span
 */
public abstract class SpanTemplate {
    protected int start = -1;
    protected int end = -1;
    /**
     * Stays null when createSpan returns null, so each getSpan then calls createSpan again.
     */
    private Object cachedSpan = null;

    /**
     * 创建spanItem
     */
    public SpanTemplate(int start) {
    }

    public void clearCache() {
        cachedSpan = null;
    }

    public int getEnd() {
        return end;
    }

    public Object getSpan(Context context) {
        if (cachedSpan == null) {
            cachedSpan = createSpan(context);
        }
        return cachedSpan;
    }

    public int getStart() {
        return start;
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * 创建返回Span，便于扩展
     *
     * @return 返回Span
     */
    protected abstract Object createSpan(Context context);

    /**
     * spannable设置SpanItem效果
     */
    public void applySpan(Context context, SpannableString spannable) {
        if (cachedSpan == null) {
            // Called for its side effect of filling cachedSpan; the return value is unused.
            getSpan(context);
        }
        try {
            spannable.setSpan(cachedSpan, getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
}
