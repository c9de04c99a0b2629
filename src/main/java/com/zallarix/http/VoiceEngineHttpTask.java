/*
 * Runs audio downloads, file uploads and feedback posts on background threads through one shared
 * VoiceEngineHttpClient, and stores each outcome for the caller to collect later. Download and
 * upload results go into m_httpTaskResults, which is locked on itself and drained oldest first by
 * PollLoadTask. A new download or upload is refused while a result with the same rid is still
 * waiting there. Feedback results go into mResults under PostFeedbackLock and are taken out by rid
 * through PollLoadTaskByRid, or passed straight to an optional callback. Each start method returns
 * a status code at once, and the result appears only when the worker thread finishes.
 */
package com.zallarix.http;

import android.content.Context;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceEngineHttpTask {
	/**
	 * Created lazily by Instance() and returned from then on.
	 */
	private static VoiceEngineHttpTask instance;
	private String TAG = "ALLTAG";
	/**
	 * Holds feedback results only. PostFeedback trims it to MAX_TASK_NUM entries after each add.
	 */
	private ArrayList<HttpTaskResult> mResults = null;
	/**
	 * Zero-length array used only as the monitor that guards mResults between PostFeedback workers
	 * and PollLoadTaskByRid.
	 */
	private final byte[] PostFeedbackLock = new byte[0];

	private VoiceEngineHttpClient m_httpClient = null;
	/**
	 * Holds finished download and upload results in arrival order. Every access synchronizes on
	 * this list itself.
	 */
	private ArrayList<HttpTaskResult> m_httpTaskResults;

	/**
	 * Cap shared by both result lists. PostFeedback drops the oldest entry when the size goes past
	 * 10, and PollLoadTask drops one extra entry when more than 10 remain after a poll.
	 */
	private final int MAX_TASK_NUM = 10;

	public static VoiceEngineHttpTask Instance() {
		if (instance == null) {
			synchronized (VoiceEngineHttpTask.class) {
				instance = new VoiceEngineHttpTask();
			}
		}
		return instance;
	}

	private VoiceEngineHttpTask() {
		if (null == m_httpClient)
			m_httpClient = new VoiceEngineHttpClient();
		if (m_httpTaskResults == null)
			m_httpTaskResults = new ArrayList<HttpTaskResult>();

		if (mResults == null)
			mResults = new ArrayList<HttpTaskResult>();
	}

	/**
	 * Inner result record. type is 1 for download, 2 for upload and stays 0 for feedback.
	 * isFinishTask stays true unless PollLoadTask found more results still queued.
	 */
	public class HttpTaskResult
	{
		private int type = 0;
		private int rid = 0;
		private int perrCode = 0;
		private String str = "";
		private boolean isFinishTask = true;

		public int getPerrCode() {
			return perrCode;
		}
		public int getRid() {
			return rid;
		}
		public String getStr() {
			return str;
		}
		public int getType() {
			return type;
		}
		public boolean isFinishTask() {
			return isFinishTask;
		}
		public void setFinishTask(boolean isFinishTask) {
			this.isFinishTask = isFinishTask;
		}
		public void setPerrCode(int perrCode) {
			this.perrCode = perrCode;
		}
		public void setRid(int rid) {
			this.rid = rid;
		}
		public void setStr(String str) {
			this.str = str;
		}
		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Maps an HTTP status to a LOADTASK code: 200 with isSuccess gives OK, 200 without it gives
	 * OTHER, 404 gives HTTP_REPLYCODE, and any other status gives OTHER.
	 */
	private int parseResponseCode(int code, boolean isSuccess) {
		int errorCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();

		switch (code) {
		case 200:
			if (isSuccess)
				errorCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue();
			else
				errorCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
			break;
		case 404:
			errorCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_HTTP_REPLYCODE.getValue();
			break;
		default:
			errorCode = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
			break;
		}

		return errorCode;
	}

	/**
	 * The rid check sees only finished results still waiting in the list, not downloads that are
	 * running. API_RES_OK means only that the download was queued.
	 */
	public int DownloadAudio(final int t_rid, final int t_type, final String t_purl, final String t_downLoadDir, final String t_saveFileName) {
		int in_retVal = -1;

		boolean isContain = false;
		// check rid whether exist;
		synchronized (m_httpTaskResults) {
			for (HttpTaskResult httpTaskResult : m_httpTaskResults) {
				if (httpTaskResult.getRid() == t_rid) {
					isContain = true;
					break;
				}
			}
		}
		if (isContain) {
			in_retVal = VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();
		} else {
			// thread down load audio
			int nThreadNum = Runtime.getRuntime().availableProcessors();
			// A new pool is built on every call and shut down once its task is queued, so its
			// threads end when the task finishes.
			ExecutorService executer = new ThreadPoolExecutor(nThreadNum, nThreadNum * 2, 1, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			executer.execute(new Runnable() {
				@Override
				public void run() {
					if (m_httpClient != null) {
						// A null result records nothing, so PollLoadTask never reports this rid.
						VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.DownloadFiles(t_purl, t_downLoadDir, t_saveFileName);
						if (result != null)
						{
							HttpTaskResult httpTaskResult = new HttpTaskResult();
							httpTaskResult.setType(1);// 1:download 2:Upload
							httpTaskResult.setRid(t_rid);
							// isSuccess is true here, so a 200 status counts as OK whatever the
							// body holds.
							httpTaskResult.setPerrCode(parseResponseCode(result.responseCode, true));
							httpTaskResult.setStr(result.responseContent);
							// Added from the worker thread under the same lock that callers hold
							// to read and remove on their own thread.
							synchronized (m_httpTaskResults) {
								m_httpTaskResults.add(httpTaskResult);
							}
							LogUtil.d(TAG, "Download file resultCode:" + result.responseCode + " content:" + result.responseContent);
						}

					}else {
						LogUtil.e(TAG, "Download file httpClient is null");
					}
				}
			});
			executer.shutdown();
			in_retVal = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		}

		return in_retVal;
	}

	/**
	 * Removes and returns the oldest download or upload result, or null when the list is empty.
	 * Example: with 12 queued, the first is returned, 11 remain, and since 11 is more than 10 the
	 * next one is dropped unreported, leaving 10. The returned result has isFinishTask false
	 * whenever others remain, telling the caller to poll again.
	 */
	public HttpTaskResult PollLoadTask() {
		HttpTaskResult httpTaskResult = null;
		synchronized (m_httpTaskResults) {
		if (m_httpTaskResults != null && m_httpTaskResults.size() > 0) {
			httpTaskResult = m_httpTaskResults.get(0);
			m_httpTaskResults.remove(0);
			if (m_httpTaskResults.size() > 0)
				httpTaskResult.setFinishTask(false);

			if(m_httpTaskResults.size()>MAX_TASK_NUM)
				m_httpTaskResults.remove(0);
		}
		}		
		
		return httpTaskResult;
	}
	
	/**
	 * Removes every feedback result with this rid and returns the last one found, or null if there
	 * is none. The whole scan holds PostFeedbackLock, so it cannot race with PostFeedback adding
	 * entries.
	 */
	public HttpTaskResult PollLoadTaskByRid(int rid)
	{
		HttpTaskResult httpTaskResult = null;
		if (mResults == null) return httpTaskResult;
		if (mResults.size() <= 0) return httpTaskResult;
		
		// removes every result with this rid and returns the last one
		synchronized (PostFeedbackLock)
		{
			Iterator<HttpTaskResult> iterator = mResults.iterator();
			while(iterator.hasNext())
			{
				HttpTaskResult lResult = iterator.next();
				if (lResult.getRid() == rid) {
					iterator.remove();
					LogUtil.d(TAG, "PollLoadTaskByRid remove one resule;");
					httpTaskResult = lResult;
				}
			}
		}
		
		return httpTaskResult;
	}

	/**
	 * Always returns API_RES_OK, whatever the request's outcome. The outcome comes only through
	 * the callback or PollLoadTaskByRid.
	 */
	public int PostFeedback(final int rid, final String t_purl, final Map<String, String> t_headerMap, final Map<String, String> t_paramMap,
			final Context context, final VoiceEngineImpl.HttpsResultCallback callback) {
		int nThreadNum = Runtime.getRuntime().availableProcessors();
		ExecutorService executer = new ThreadPoolExecutor(nThreadNum, nThreadNum * 2, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executer.execute(new Runnable() {
			@Override
			public void run() {
				if (m_httpClient != null) {
					VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.PostFeedback(t_purl, t_headerMap, t_paramMap, context);
					if (result != null)
					{
						synchronized (PostFeedbackLock) {
							// With a negative rid the post is still sent, but nothing is stored
							// and the callback is not called.
							if(rid>=0)
							{
								HttpTaskResult httpTaskResult = new HttpTaskResult();
								httpTaskResult.setRid(rid);
								// Feedback is marked OK whatever the HTTP status, unlike downloads
								// and uploads, which go through parseResponseCode.
								httpTaskResult.setPerrCode(VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue());
								httpTaskResult.setStr(result.responseContent);
								mResults.add(httpTaskResult);
								LogUtil.d(TAG, "postFeedBack resultCode:" + result.responseCode + " content:" + result.responseContent);
								if(callback != null)
								{
									// Runs on the worker thread while PostFeedbackLock is held. It
									// receives the same object that stays in mResults.
									callback.OnResult(httpTaskResult);
								}
							}
							
							if (mResults.size() > MAX_TASK_NUM)
								mResults.remove(0);
						}						
					}

				}else {
					LogUtil.e(TAG, "postFeedBack file httpClient is null");
				}
			}
		});
		executer.shutdown();

		return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
	}

	/**
	 * Follows the same rid check and queued-worker pattern as DownloadAudio, with results tagged
	 * type 2.
	 */
	public int UploadFiles(final int t_rid, final String t_purl, final Map<String, String> t_headerMap, final Map<String, String> t_paramMap, final Map<String, File> t_fileMap)
	{
		int in_retVal = -1;

		boolean isContain = false;
		synchronized (m_httpTaskResults) {
			for (HttpTaskResult httpTaskResult : m_httpTaskResults) {
				if (httpTaskResult.getRid() == t_rid) {
					isContain = true;
					break;
				}
			}
		}
		if (isContain) {
			in_retVal = VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();
		} else {

			// thread upload audio
			int nThreadNum = Runtime.getRuntime().availableProcessors();
			ExecutorService executer = new ThreadPoolExecutor(nThreadNum, nThreadNum * 2, 1, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			executer.execute(new Runnable() {
				@Override
				public void run() {
					if (m_httpClient != null) {
						VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.UploadFiles(t_purl, t_headerMap, t_paramMap, t_fileMap);
						if (result != null)
						{
							HttpTaskResult httpTaskResult = new HttpTaskResult();
							httpTaskResult.setType(2);// 1:download 2:Upload
							httpTaskResult.setRid(t_rid);
							// isSuccess is false first, so a 200 status alone gives OTHER. Only
							// the body check below can raise it to OK.
							httpTaskResult.setPerrCode(parseResponseCode(result.responseCode, false));
							
							String tmp = result.responseContent;
							// A body starting with "0" counts as success, and its first two
							// characters are dropped. For example, "0,abc" with status 200 stores
							// "abc" and OK. Any other body leaves str empty.
							if(tmp!=null && tmp.startsWith("0"))
							{
								httpTaskResult.setStr(result.responseContent.substring(2));
								httpTaskResult.setPerrCode(parseResponseCode(result.responseCode, true));
							}
							
							synchronized (m_httpTaskResults) {
								m_httpTaskResults.add(httpTaskResult);
							}
							LogUtil.d(TAG, "Upload file resultCode:" + result.responseCode + " content:" + result.responseContent);
						}

					}else {
						LogUtil.e(TAG, "Upload file httpClient is null");
					}
				}
			});
			executer.shutdown();
			in_retVal = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		}

		return in_retVal;
	}
}
