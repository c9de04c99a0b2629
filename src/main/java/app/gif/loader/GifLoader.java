/*
 * Loads animated GIFs for GifView. showGif shows a movie already in GifCache at once; otherwise it
 * resets the view and starts one LoadTask per key. The task tries four sources in order: a path
 * derived from the resource key, a hashed file in the GIF cache directory, an app asset, and
 * finally an http or ftp download. Each candidate is decoded with decodeFile or decodeStream.
 * onPostExecute stores the result in GifCache, clears the key from the static pendingUrls and
 * waitingCallbacks, and answers the starting callback plus each non-null queued one. A loaded
 * movie reaches the caller only through those callbacks.
 */
package app.gif.loader;

import android.content.Context;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.view.View;

import app.gif.cache.GifCache;
import app.gif.download.DownloadListener;
import app.gif.download.DownloadRequest;
import app.gif.download.DownloadTask;
import app.gif.storage.StorageDirs;
import app.util.HashUtils;
import app.util.UrlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifLoader {

	/**
	 * Separates folder and name in a resource key of the form folder#name; resolveCachePath splits
	 * on it as a regex, where # matches itself.
	 */
	public static String SEPARATOR= "#";

	/**
	 * Keys with a LoadTask in flight: showGif adds a key and onPostExecute removes it.
	 */
	private static List<String> pendingUrls = new ArrayList<String>();

	/**
	 * Callbacks of requests that arrived while their key was pending, keyed like pendingUrls and
	 * drained in onPostExecute.
	 */
	private static Map<String, List<MovieCallback>> waitingCallbacks = new HashMap<String, List<MovieCallback>>();

	public static void showGif(GifView gifView, View mRefreshAnim, String resId, String cachekey, MovieCallback callback) {
		if (gifView == null || resId == null) {
			return;
		}
		// On a cache hit the movie is shown synchronously, and the callback is not invoked on this
		// path.
		MovieHolder helper = GifCache.getInstance().get(resId);
		if (helper != null) {
			if (mRefreshAnim != null) {
				mRefreshAnim.setVisibility(View.GONE);
			}
			gifView.setMovie(helper.movie);
			return;
		}
		if (mRefreshAnim != null) {
			mRefreshAnim.setVisibility(View.VISIBLE);
		}
		gifView.reset();
		// A null resId has already returned, so t is always resId, the same key the task caches
		// under.
		String t = resId == null ? cachekey : resId;
		// One load per key at a time: a second request while one is pending returns after reset()
		// and is called back when the pending load finishes.
		if(pendingUrls.contains(t)){
			List<MovieCallback> waiting = waitingCallbacks.get(t);
			if (waiting == null) {
				waiting = new ArrayList<MovieCallback>();
				waitingCallbacks.put(t, waiting);
			}
			waiting.add(callback);
			return;
		}
		pendingUrls.add(t);
		String assetsUrl = UrlUtils.toFileUri(cachekey, 1);
		// Arguments map to fileName=cachekey, url=assetsUrl, cacheKey=resId and pendingKey=t;
		// notifyCallback=true also makes decodeFile use the Movie decoder.
		LoadTask loadTask = new LoadTask(gifView.getContext(), true, resId, cachekey, assetsUrl, resId, t, null);
		loadTask.callback = callback;
		loadTask.execute(true);
	}

	/**
	 * The result field is shared with the download listener so onFinish can hand back the decoded
	 * file; the Context is held weakly so a queued task does not keep it alive.
	 */
	static class LoadTask extends AsyncTask<Boolean, Void, MovieHolder> {
		MovieHolder result = null;
		WeakReference<Context> contextRef;
		String url;
		String fileName;
		String cacheKey,pendingKey;
		MovieCallback callback;
		boolean notifyCallback = false;

		ProgressListener progressListener;

		@Override
		protected MovieHolder doInBackground(Boolean... params) {
			try {
				// First candidate: a folder#name key maps to a file under the storage root, and
				// any other key is used as a path itself.
				String smpath= resolveCachePath(resourceKey);
				File sm = new File(smpath);
				result = decodeFile(sm, notifyCallback);
				if (null != result) {
					GifCache.getInstance().putLoaded(resourceKey, result);
					return result;
				}
				// Second candidate: fileName turned into a hashed file in the GIF cache directory
				// by getCachePath.
				String path = getCachePath(fileName);
				File localGifFile = new File(path);
				result = decodeFile(localGifFile, notifyCallback);
				if (null != result) {
					GifCache.getInstance().putLoaded(resourceKey, result);
					return result;
				} else {
					// The asset step is skipped once the Context has been collected.
					if (this.contextRef.get() != null) {
						// a missing asset must not stop the download below
						try {
							result = decodeStream(contextRef.get().getAssets().open(url));
						} catch (IOException e) {
							result = null;
						}
						if (null != result) {
							GifCache.getInstance().putLoaded(resourceKey, result);
							return result;
						}
					}

					if (!url.startsWith("http://") && !url.startsWith("ftp://")) {
						return result;
					}

					// The entry gets the cache file's name, which getSavePath reuses after
					// dropping a leading dot.
					DownloadEntry entry = new DownloadEntry(resourceKey, url, 1);
					entry.fileName = localGifFile.getName();
					DownloadListener downloadListener = new DownloadListener() {

						@Override
						public void onStart(DownloadTask download) {
						}

						@Override
						public void onFinish(DownloadTask download) {
							result = decodeFile(new File(download.getFilePath()), notifyCallback);
							GifCache.getInstance().putLoaded(resourceKey, result);
						}

						@Override
						public void onProgress(DownloadTask downloadTask) {
							if (progressListener != null) {
								progressListener.onProgress(fileName, null, (int) downloadTask.getProgress(), 100);
							}
						}

						@Override
						public void onError(DownloadTask download, Throwable e) {
						}
					};
					DownloadTask downloadTask = new DownloadTask(GifCache.getInstance().getContext(), entry, downloadListener);
					// run() is called directly on this worker thread, and the final return hands
					// back whatever onFinish has put in result by then.
					downloadTask.run();

				}
			} catch (Exception e) {
				// Any failure, a malformed key included, ends the load with null, which
				// onPostExecute reports as a failure.
				e.printStackTrace();
				return null;
			}
			return result;
		}

		  /**
		   * Example: emoji#smile becomes root + ".emoji" + separator + "smile.gif". Parts after a
		   * second # are ignored, and a key with nothing after # throws into the catch in
		   * doInBackground.
		   */
		  private String resolveCachePath(String resId) {
	            if (!resId.contains(SEPARATOR)) return resId;
	            String[] mapping = resId.split(SEPARATOR);
	            String folder = mapping[0];
	            String name = mapping[1];
	            StringBuffer sb = new StringBuffer();
	            sb.append(StorageDirs.getRootDir()).append(".").append(folder).append(File.separator).append(name).append(".gif");
	            return sb.toString();
	        }

		@Override
		protected void onPostExecute(MovieHolder result) {
			super.onPostExecute(result);
			if (result != null) {
				GifCache.getInstance().put(cacheKey, result);
			}
			pendingUrls.remove(pendingKey);
			List<MovieCallback> waiting = waitingCallbacks.remove(pendingKey);
			if (notifyCallback) {
				answer(callback, result);
			}
			if (waiting != null) {
				for (MovieCallback c : waiting) {
					if (c != null) {
						answer(c, result);
					}
				}
			}

		}

		/**
		 * A holder without a movie counts as a failure; the second argument passed on is fileName,
		 * the cachekey given to showGif.
		 */
		private void answer(MovieCallback callback, MovieHolder result) {
			if (result == null || result.movie == null) {
				callback.onLoadFailed(resourceKey, fileName);
			} else {
				callback.onMovieLoaded(resourceKey, fileName, result.movie);
			}
		}

		public LoadTask(Context context, boolean notifyCallback, String resId, String fileName, String assetsUrl, String cacheKey,String pendingKey,
				ProgressListener progressListener) {
			this.notifyCallback = notifyCallback;
			this.resourceKey = resId;
			this.fileName = fileName;
			this.url = assetsUrl;
			this.cacheKey=cacheKey;
			this.pendingKey=pendingKey;
			this.progressListener = progressListener;
			this.contextRef = new WeakReference<Context>(context);
		}

		String resourceKey;
	}

	/**
	 * The flag picks the decoder: true uses android.graphics.Movie, false uses GifDecoder.
	 */
	public static MovieHolder decodeFile(File sm, boolean gif) {
		if (gif) {
			return decodeMovie(sm);
		} else {
			return decodeGifFile(sm);
		}
	}

	public static MovieHolder decodeMovie(File sm) {
		MovieHolder helper = null;
		Movie movie = null;
		int size = 0;
		if (null != sm && sm.exists() && sm.isFile()) {
			InputStream is = null;
			BufferedInputStream bis = null;
			try {
				is = new FileInputStream(sm);
				// Buffer and mark cover twice the reported byte count so the decoder can reset to
				// the start; a 40,000-byte file gives an 80,000-byte buffer, also recorded as the
				// holder size.
				size = is.available() * 2;
				bis = new BufferedInputStream(is, size);
				bis.mark(size);
				movie = Movie.decodeStream(bis);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != bis) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
				}
				try {
					if (null != is) {
						is.close();
						is = null;
					}
				} catch (Exception e) {
				}
			}
		}
		if (null != movie) {
			helper = new MovieHolder(movie, size);
		}
		return helper;
	}

	/**
	 * Returns null for a missing or non-regular file; the holder size is three times the bytes
	 * available.
	 */
	public static MovieHolder decodeGifFile(File gifFile) {
		MovieHolder helper = null;
		GifDecoder decoder = null;
		int size = 0;
		if (null != gifFile && gifFile.exists() && gifFile.isFile()) {
			InputStream is = null;
			try {
				is = new FileInputStream(gifFile);
				size = is.available();
				decoder = new GifDecoder(is);
				decoder.decode();
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		if (null != decoder) {
			helper = new MovieHolder(decoder, 3 * size);
		}
		return helper;
	}

	/**
	 * Same buffering as decodeMovie, applied to a caller's stream, which is closed here in every
	 * case.
	 */
	public static MovieHolder decodeStream(InputStream stream) {
		MovieHolder helper = null;
		Movie movie = null;
		int size = 0;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = stream;
			size = stream.available() * 2;
			bis = new BufferedInputStream(is, size);
			bis.mark(size);
			movie = Movie.decodeStream(bis);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != bis) {
					bis.close();
					bis = null;
				}
			} catch (Exception e) {
			}
			try {
				if (null != is) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
			}
		}
		if (null != movie) {
			helper = new MovieHolder(movie, size);
		}
		return helper;
	}

	public static String getCachePath(String resId) {
		return buildCachePath(resId, null, false);
	}

	/**
	 * Save and temp paths differ only by the temp_ prefix, keeping a partial download apart from
	 * the final file.
	 */
	static class DownloadEntry extends DownloadRequest {
		private static final long serialVersionUID = 1L;
		public String fileName;

		public DownloadEntry(String resId, String url, int bufferCount) {
			super(resId, url, bufferCount);
		}

		@Override
		public String getSavePath() {
			return buildCachePath(this.getKey(), fileName, false);
		}

		@Override
		public String getTempPath() {
			return buildCachePath(this.getKey(), fileName, true);
		}
	}

	/**
	 * Local paths pass through untouched. Other keys become gifDir + "." + md5(key) + ".gif", or
	 * gifDir + "." + the given name with one leading dot dropped; temporary files get temp_ after
	 * the dot. If hashing throws, the raw key is used before .gif.
	 */
	private static String buildCachePath(String resId, String cachekey, boolean isTemp) {
		String rId = resId;
		String encodeUrl = rId;
		if (UrlUtils.isLocalPath(resId)) {
			encodeUrl = resId;
			return encodeUrl;
		}
		if (cachekey == null) {
			try {
				encodeUrl = HashUtils.md5(rId);
			} catch (Exception e) {
			}
			encodeUrl += ".gif";
		} else {
			encodeUrl = cachekey;
		}
		if (encodeUrl.startsWith(".")) {
			encodeUrl = encodeUrl.substring(1);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(StorageDirs.getGifDir());
		if (isTemp) {
			sb.append(".").append("temp_");
		} else {
			sb.append(".");
		}
		sb.append(encodeUrl);
		return sb.toString();
	}

	/**
	 * posIndex carries a percentage and totalSize is 100; LoadTask passes fileName and a null
	 * view.
	 */
	public interface ProgressListener {
		void onProgress(String url, View view, int posIndex, int totalSize);
	}
}
