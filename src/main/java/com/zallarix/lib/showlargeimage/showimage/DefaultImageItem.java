/*
 * Holds one pager image's sizes, locations and download state as a serializable value whose public
 * fields callers fill in directly. The getters derive what to show from localPath or url, what to
 * load from sourceType, and whether a download is still due from pendingDownload plus a gif-cache
 * lookup. The file's modification time is read from disk lazily and then kept.
 */
package com.zallarix.lib.showlargeimage.showimage;

import app.gif.cache.GifCache;
import app.util.UrlUtils;

import java.io.File;

public class DefaultImageItem implements ImageItem {
    public int height;
    public int width;
    public String filePath;
    public String url;
    public String localPath;
    public int sourceType;
    /**
     * Starts false, so needsDownload returns false until setPendingDownload(true) is called.
     */
    public boolean pendingDownload = false;
    /**
     * Zero means "not read yet"; getLastModified fills it on first use.
     */
    public long lastModified;
    /**
     * Zero means unset; loadBigImage in the adapter then falls back to the stored width and
     * height.
     */
    public int requestedHeight;
    public int requestedWidth;

    public String cacheKey;

    @Override
    public void setRequestedHeight(int requestedHeight) {
        this.requestedHeight = requestedHeight;
    }

    @Override
    public void setRequestedWidth(int requestedWidth) {
        this.requestedWidth = requestedWidth;
    }

    @Override
    public long getLastModified() {
        // Read once and then kept. If the file is absent the value stays 0, so the next call tries
        // again. filePath must be non-null here, because new File(null) throws
        // NullPointerException.
        if (lastModified == 0) {
            File file = new File(filePath);
            if (file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    @Override
    public boolean needsDownload() {
        if (!pendingDownload) {
            return false;
        } else {
            // Only source type 1 consults the gif cache. A download is due while no cached file
            // exists for url. Every other source type reports false.
            if (sourceType == 1) {
                File file = GifCache.getInstance().getFile(this.url);
                if (file == null || !file.exists()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

    }


    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getRequestedHeight() {
        return requestedHeight;
    }

    @Override
    public int getRequestedWidth() {
        return requestedWidth;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public String getSourcePath() {
        // localPath is used when UrlUtils treats it as local; otherwise the remote url is shown.
        if (UrlUtils.isLocalPath(localPath)) {
            return localPath;
        } else {
            return url;
        }
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getLoadPath() {
        // Source type 1 loads straight from localPath, without the local-path check that
        // getSourcePath applies.
        if (sourceType == 1) {
            return localPath;
        } else {
            return getSourcePath();
        }
    }

    @Override
    public void setPendingDownload(boolean downloadComplete) {
        this.pendingDownload = downloadComplete;
    }

    @Override
    public boolean isSmallImage() {
        return false;
    }

    @Override
    public void setProgressText(String text) {

    }

    @Override
    public void setProgress(int progress) {

    }
}
