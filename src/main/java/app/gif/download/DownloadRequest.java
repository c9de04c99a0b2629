package app.gif.download;

import java.io.Serializable;

/**
 * One file to download: its key, its url, and where it goes. The file is written to the temp
 * path and moved to the save path when complete. bufferCount is the read buffer in 8 KB blocks.
 */
public abstract class DownloadRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final String url;
    /**
     * Values under 1 count as 1 block in DownloadTask.
     */
    private final int bufferCount;

    public DownloadRequest(String key, String url, int bufferCount) {
        this.key = key;
        this.url = url;
        this.bufferCount = bufferCount;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getBufferCount() {
        return bufferCount;
    }

    public abstract String getSavePath();

    /**
     * The temp file is moved with File.renameTo, which can fail across file systems, so keep both
     * paths on one.
     */
    public abstract String getTempPath();
}
