/*
 * Describes one pager image: its natural and requested sizes, where to show and load it from, its
 * cache key, file and modification time, and a pending-download flag with progress hooks.
 */
package com.zallarix.lib.showlargeimage.showimage;

import java.io.Serializable;

public interface ImageItem extends Serializable{
    int getWidth();

    int getHeight();

    int getRequestedWidth();

    int getRequestedHeight();

    void setRequestedWidth(int w);

    void setRequestedHeight(int h);


    String getSourcePath();

    String getLoadPath();

    boolean needsDownload();
    
    void setPendingDownload(boolean pendingDownload);

    void setProgress(int mProgress);

    void setProgressText(String mProgressText);

    String getCacheKey();

    String getFilePath();

    long getLastModified();

    boolean isSmallImage();
}
