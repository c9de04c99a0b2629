package app.gif.download;

/**
 * Events of a DownloadTask, called on the thread that runs it.
 */
public interface DownloadListener {
    void onStart(DownloadTask download);

    void onFinish(DownloadTask download);

    /**
     * Called after each read, and only when the response gives its length.
     */
    void onProgress(DownloadTask downloadTask);

    void onError(DownloadTask download, Throwable e);
}
