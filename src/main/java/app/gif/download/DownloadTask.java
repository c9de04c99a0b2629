/*
 * Fetches one DownloadRequest with a plain HTTP GET and reports each step to its DownloadListener
 * from the same thread. The body is streamed into the temp file, and only a complete body is
 * renamed to the save path, so a failed run never leaves a partial file at the save path. Other
 * threads can poll getProgress while run is working.
 */
package app.gif.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a request's url with a GET on the calling thread (run blocks): the body goes to the
 * temp path, then moves to the save path. The listener hears start, progress, then finish or error.
 */
public class DownloadTask implements Runnable {
    private final DownloadRequest request;
    private final DownloadListener listener;
    /**
     * Volatile because run writes it and other threads read it. It stays 0 while the length is
     * unknown, until a finished download sets 100.
     */
    private volatile float progress;

    public DownloadTask(Context context, DownloadRequest request, DownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart(this);
        File temp = new File(request.getTempPath());
        try {
            // A temp path with no parent directory makes getParentFile null; the resulting
            // exception lands in the catch below and goes to onError.
            temp.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.getUrl());
                }
                // -1 when the server sends no length, and then no progress events fire. For
                // example, with 50000 of 200000 bytes read, progress is 25.0.
                long total = connection.getContentLength();
                long done = 0;
                // A buffer count of 0 or less still gives one 8 KB block, and 4 gives 32768 bytes.
                byte[] buffer = new byte[8192 * Math.max(1, request.getBufferCount())];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            progress = done * 100f / total;
                            listener.onProgress(this);
                        }
                    }
                }
            } finally {
                // In finally, so the connection is released even when the status check or the copy
                // throws.
                connection.disconnect();
            }
            File saved = new File(request.getSavePath());
            // renameTo reports failure by returning false, so the check turns that into an
            // exception and onFinish is not called.
            if (!temp.renameTo(saved)) {
                throw new IOException("can't move " + temp + " to " + saved);
            }
            progress = 100;
            listener.onFinish(this);
        } catch (Exception e) {
            // Removes the partial or unmoved temp file before the listener hears of the error.
            temp.delete();
            listener.onError(this, e);
        }
    }

    public String getFilePath() {
        return request.getSavePath();
    }

    /** Percent done, 0 to 100. */
    public float getProgress() {
        return progress;
    }
}
