/*
 * Holds one OkHttpClient used by every request. DownloadFiles builds a GET and streams a
 * successful body to a file. PostFeedback and UploadFiles build a form or multipart body and share
 * execute, which adds any headers and reads the whole answer as text. I/O errors and bad-URL
 * errors are caught and returned inside a fresh VoiceEngineHttpResult.
 */
package com.zallarix.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Blocking HTTP calls for VoiceEngineHttpTask, which runs them on its worker threads. A call that
 * gets no answer comes back with responseCode 0 and the error as content.
 */
public class VoiceEngineHttpClient {
	private static final String TAG = "ALLTAG";
	/**
	 * One shared client, so its connection pool and dispatcher serve all calls.
	 */
	private final OkHttpClient client = new OkHttpClient();

	static class VoiceEngineHttpResult {
		int responseCode;
		String responseContent;
	}

	/**
	 * GETs url into dir/fileName; on success the content is the saved file's path, otherwise the
	 * server's answer.
	 */
	public VoiceEngineHttpResult DownloadFiles(String url, String dir, String fileName) {
		VoiceEngineHttpResult result = new VoiceEngineHttpResult();
		// try-with-resources closes the response on every path, which frees its connection.
		try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
			result.responseCode = response.code();
			if (response.isSuccessful()) {
				File file = new File(dir, fileName);
				// Creates any missing folders; the result of mkdirs is not checked, so a failure
				// shows up as an IOException when the sink opens.
				file.getParentFile().mkdirs();
				try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
					// Streams the body to disk instead of holding it all in memory.
					sink.writeAll(response.body().source());
				}
				result.responseContent = file.getPath();
			} else {
				// A non-2xx answer keeps its status code and carries the server's body as text.
				result.responseContent = response.body().string();
			}
		} catch (IOException | IllegalArgumentException e) {
			LogUtil.e(TAG, "DownloadFiles " + url + ": " + e);
			// 0 is no HTTP status, so it marks that no answer came at all.
			result.responseCode = 0;
			result.responseContent = e.toString();
		}
		return result;
	}

	/** Posts params as a form. */
	public VoiceEngineHttpResult PostFeedback(String url, Map<String, String> headers, Map<String, String> params, Context context) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
		}
		return execute(url, headers, form.build());
	}

	/** Posts params and files as multipart/form-data. */
	public VoiceEngineHttpResult UploadFiles(String url, Map<String, String> headers, Map<String, String> params, Map<String, File> files) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				// Each part takes its map key as the field name and the file's own name as the
				// file name; the file is read only when the request is written.
				body.addFormDataPart(file.getKey(), file.getValue().getName(),
						RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
			}
		}
		return execute(url, headers, body.build());
	}

	private VoiceEngineHttpResult execute(String url, Map<String, String> headers, RequestBody body) {
		VoiceEngineHttpResult result = new VoiceEngineHttpResult();
		try {
			// An invalid url makes Request.Builder throw IllegalArgumentException, which is caught
			// below.
			Request.Builder request = new Request.Builder().url(url).post(body);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					request.addHeader(header.getKey(), header.getValue());
				}
			}
			try (Response response = client.newCall(request.build()).execute()) {
				result.responseCode = response.code();
				result.responseContent = response.body().string();
			}
		} catch (IOException | IllegalArgumentException e) {
			LogUtil.e(TAG, "POST " + url + ": " + e);
			// responseCode stays at its default of 0, the value DownloadFiles sets explicitly.
			result.responseContent = e.toString();
		}
		return result;
	}
}
