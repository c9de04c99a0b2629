package com.zallarix.lib.showlargeimage;

import android.content.Context;

/**
 * The library's tiled image view with the two members this module's pages call: whether the
 * image is a local file, and a listener told when the view has its first image (preview or
 * base layer) to draw.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    /** A page's events: its image failed to load, or it is ready to show. */
    public interface PageListener {
        void onLoadFailed();

        void onImageReady();
    }

    private boolean localImage;
    private PageListener previewListener;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public void setIsLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    /**
     * The listener is replaced on each call, and null stops the calls. It is told from onReady, so
     * it is not called before the base view reports ready.
     */
    public void setOnPreviewBigmapDrawed(PageListener listener) {
        this.previewListener = listener;
    }

    @Override
    protected void onReady() {
        // The base view's own ready handling runs before the page hears of it.
        super.onReady();
        if (previewListener != null) {
            previewListener.onImageReady();
        }
    }
}
