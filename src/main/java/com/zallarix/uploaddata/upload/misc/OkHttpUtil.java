/*
 * Wraps one shared OkHttpClient for the upload code. It offers blocking GET and POST helpers that
 * return a body string or a flag, and asynchronous file uploads whose callbacks delete uploaded
 * files and, for single files, set UploadConfig.isUploadFailed. init must run before any request
 * method, since each one calls httpClient.newCall and the field starts null. init installs TLS
 * with the platform default trust manager plus a hostname verifier. When standard verification
 * fails, the verifier accepts hosts held in trustedIpSet, which addTrustedIp fills with normalised
 * hosts.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.text.TextUtils;

import upload.uploader.UploadConfig;
import app.sysutil.ApmLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    /**
     * Null until init builds it; after that it is reused by every request method.
     */
    private static OkHttpClient httpClient = null;
    /**
     * Holds bare hosts without scheme, port or trailing slash. It is read by the hostname verifier
     * on OkHttp's connection threads.
     */
    private static HashSet<String> trustedIpSet = new HashSet<>();

    /**
     * Sends a GET, the Request.Builder default, on the calling thread. Returns true only for a 2xx
     * status; a malformed URL or an I/O error returns false.
     */
    public static boolean isUrlReachable(String url) {
        Request request = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            request = requestBuilder.build();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return false;
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            // The response is closed first to release the connection. isSuccessful only reads the
            // status code, which is still available.
            response.close();
            return response.isSuccessful();
        } catch (IOException e) {
            ApmLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            ApmLog.error("OkHttpUtil NoSuchElementException Url:" + url);
        }
        return false;
    }

    public static void init(Context applicationContext) {
        // The guard makes init run once; later calls keep the existing client and its settings.
        if (httpClient != null)
            return;
        httpClient = new OkHttpClient();
        OkHttpClient.Builder httpClientBuilder = httpClient.newBuilder();
        // The timeouts are 5 s to connect and 30 s per read.
        httpClientBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        // If configSelfSsl returns early, the builder keeps OkHttp's default TLS and hostname
        // verification.
        configSelfSsl(httpClientBuilder);
        httpClient = httpClientBuilder.build();
    }

    public static void initWithTrustedIps(Context applicationContext, String... trustIps) {
        // Calls init first (a no-op if already done), so trusted hosts can be added even when the
        // client already exists.
        init(applicationContext);
        for (String ip : trustIps) {
            addTrustedIp(ip);
        }
    }

    /**
     * 自定义SSL
     *
     * @param builder
     */
    public static void configSelfSsl(OkHttpClient.Builder builder) {
        ApmLog.info("initSelfSslFilter");

        // 使用系统默认的证书信任管理器。
        final X509TrustManager tm = defaultTrustManager();
        // With no X509 trust manager available, the builder is left unchanged.
        if (tm == null) {
            return;
        }
        TrustManager[] trustManagers = new TrustManager[]{tm};

        SSLContext context;
        try {
            context = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            ApmLog.info("NoSuchAlgorithmException " + e.getMessage());
            return;
        }
        try {
            // The context uses no key managers (no client certificate), the default trust manager
            // and a new SecureRandom.
            context.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException e) {
            ApmLog.info("KeyManagementException" + e.getMessage());
            return;
        }
        // This OkHttp overload takes the trust manager along with the socket factory.
        builder.sslSocketFactory(context.getSocketFactory(), tm);

        // 默认校验失败时，仅放行已登记的可信地址
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // An empty host is rejected without running any check.
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                boolean isDefaultTrust = OkHostnameVerifier.INSTANCE.verify(hostname, session);
                ApmLog.info("okhttp verify default hostname:"
                        + hostname + " isTrust:" + isDefaultTrust);
                if (isDefaultTrust) {
                    return true;
                }
                if (trustedIpSet.contains(hostname)) {
                    ApmLog.info("okhttp verify success in trustAbleIpSet hostname:"
                            + hostname);
                    return true;
                } else {
                    ApmLog.info("okhttp verify failed in trustAbleIpSet hostname:"
                            + hostname);
                    return false;
                }
            }
        });
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trust anchors. The first
     * X509TrustManager is returned, or null on error or if there is none.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            ApmLog.info("NoSuchAlgorithmException " + e.getMessage());
        } catch (KeyStoreException e) {
            ApmLog.info("KeyStoreException " + e.getMessage());
        }
        return null;
    }

    /**
     * Sends a blocking form POST. Returns the body text on 2xx (null if the response has no body).
     * Returns "" if the request cannot be built, the status is not 2xx, or an I/O error occurs.
     */
    public static String postForm(String url,
                                  HashMap<String, String> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBodyBuilder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = formBodyBuilder.build();

        Request request = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            requestBuilder.post(formBody);

            request = requestBuilder.build();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return "";
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body() != null ? response.body().string() : null;
            } else {
                ApmLog.info("fail " + response.message());
            }
        } catch (IOException e) {
            ApmLog.info("excep " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            ApmLog.error("OkHttpUtil NoSuchElementException Url:" + url);
        }
        return "";
    }

    public static boolean postJson(String url, String portHost) {
        // portHost is the JSON body text. An empty URL or body returns false without sending
        // anything.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(portHost))
            return false;

        try {
            MediaType mediaType =
                    MediaType.parse("application/json;charset=UTF-8");
            ApmLog.debug("postJson url =" + url + "; data =" + portHost);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            RequestBody body =
                    RequestBody.create(mediaType, portHost);
            requestBuilder.post(body);
            Request request = requestBuilder.build();

            Call call = httpClient.newCall(request);
            Response response = call.execute();
            response.close();
            // Only a 2xx status returns true. Every caught exception also ends in false.
            if (response.isSuccessful()) {
                return true;
            }
            ApmLog.error("OkHttpUtil, postJson, response fail, " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            ApmLog.error("OkHttpUtil NoSuchElementException Url:" + url
                    + ", portHost:" + portHost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends portHost as a raw body labelled form-urlencoded, on the calling thread. Returns the
     * body text on 2xx and null otherwise. callback is called for empty input, a non-2xx status
     * and IOException, but not for other exceptions. It must be non-null whenever those paths can
     * run.
     */
    public static String postFormWithCallback(String url, String portHost, ErrorCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(portHost)) {
            callback.onError();
            return null;
        }

        try {
            MediaType mediaType =
                    MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
            ApmLog.debug("postJson url =" + url + "; data =" + portHost);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            RequestBody body =
                    RequestBody.create(mediaType, portHost);
            requestBuilder.post(body);
            Request request = requestBuilder.build();

            Call call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body() != null ? response.body().string() : null;
            }
            callback.onError();
            ApmLog.error("OkHttpUtil, postJson, response fail, " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError();
        } catch (NoSuchElementException e) {
            ApmLog.error("OkHttpUtil NoSuchElementException Url:" + url
                    + ", portHost:" + portHost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void addTrustedIp(String ip) {
        String processedIp = ip;
        if (TextUtils.isEmpty(processedIp)) {
            logIpAddressError(processedIp);
            return;
        }
        int startIndex = 0;
        int httpsLength = 8;//"https://".length();
        int httpLength = 7; //"http://".length();
        if (processedIp.startsWith("https://")) {
            if (processedIp.length() <= httpsLength) {
                logIpAddressError(processedIp);
                return;
            }
            startIndex = httpsLength;
            processedIp = processedIp.substring(startIndex);
        }
        if (processedIp.startsWith("http://")) {
            if (processedIp.length() <= httpLength) {
                logIpAddressError(processedIp);
                return;
            }
            startIndex = httpLength;
            processedIp = processedIp.substring(startIndex);
        }
        if (processedIp.endsWith("/")) {
            if (processedIp.length() <= 1) {
                logIpAddressError(processedIp);
                return;
            }
            processedIp = processedIp.substring(0, processedIp.length() - 1);
        }
        int portIndex = processedIp.indexOf(':');
        // Only a ':' after the first character cuts the string; a leading ':' is kept.
        if (portIndex > 0)
            processedIp = processedIp.substring(0, portIndex);
        ApmLog.info("OkhttpUtil pusTrustAbleIp:" + processedIp);
        trustedIpSet.add(processedIp);
    }

    private static void logIpAddressError(String ip) {
        ApmLog.error("OkhttpUtil throwIpAddressError " + ip);
    }

    /**
     * The headers become HTTP request headers; the file goes as a raw octet-stream body.
     */
    public static void uploadFile(String url, Map<String, String> headers, File file) {
        uploadLogFile(url, headers, file);
    }

    /**
     * Builds a multipart form with each param as a text part and each file as a "picfiles" part,
     * then sends it asynchronously. Only a JSON reply whose "ret" is true leads to deletion, of
     * the sent files and then of each direct child of logDir. Failures are only logged, and
     * UploadConfig.isUploadFailed is not touched.
     */
    public static void uploadLogFiles(String url, Map<String, String> params, final ArrayList<File> logFiles, final String logDir) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : logFiles) {
            builder.addFormDataPart("picfiles", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        //构建请求体
        MultipartBody multipartBody = builder.build();

        Request request = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(multipartBody);

            request = requestBuilder.build();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return;
        try {
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ApmLog.error("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // The body is parsed without checking the HTTP status. A non-JSON body or a
                    // missing "ret" ends in JSONException, and nothing is deleted.
                    String responseStr = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        boolean result = jsonObject.getBoolean("ret");
                        if (result) {
                            // 删除对应文件
                            for (File deleteFile : logFiles) {
                                deleteFile.delete();
                            }
                            File file = new File(logDir);
                            if (file.exists()) {
                                File[] files = file.listFiles();
                                if (files == null) {
                                    // listFiles returns null when logDir cannot be listed; the
                                    // callback then ends without deleting its contents.
                                    return;
                                }
                                for (File deleteFile : files) {
                                    deleteFile.delete();
                                }
                            }
                        } else {
                            ApmLog.error("LogUploader upload crash log fail(" + result + "): " + jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApmLog.error("LogUploader upload crash log catchJSONExp: " + e.getMessage());
                    }
                }
            });
        } catch (OutOfMemoryError e) {
        } catch (NoSuchElementException e) {
        }
    }

    /**
     * Posts the file asynchronously, so the method returns before the outcome is known. The
     * callback sets UploadConfig.isUploadFailed to false and deletes the file on 2xx. The flag is
     * set to true on a build error, enqueue error, network failure or non-2xx status. Until the
     * callback runs, readers see the previous value.
     */
    public static void uploadLogFile(String url, Map<String, String> headers,
                                     final File file) {
        RequestBody fileRequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);

        Request request = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            requestBuilder.post(fileRequestBody);

            request = requestBuilder.build();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
            // The flag is set before the early return below, so a request that cannot be built
            // also counts as a failed upload.
            UploadConfig.isUploadFailed = true;
        }
        if (request == null)
            return;
        try {
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ApmLog.error("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                    UploadConfig.isUploadFailed = true;
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // The body is read in full and discarded before the status check. string()
                    // consumes and closes the body.
                    response.body().string();
                    if (response.isSuccessful()) {
                        ApmLog.info("LogUploader upload crash log success");
                        file.delete();
                        UploadConfig.isUploadFailed = false;
                    } else {
                        ApmLog.error("LogUploader upload crash log fail");
                        UploadConfig.isUploadFailed = true;
                    }
                    ApmLog.warn("isUploadFailed " + UploadConfig.isUploadFailed);
                }
            });
        } catch (OutOfMemoryError e) {
            UploadConfig.isUploadFailed = true;
        } catch (NoSuchElementException e) {
            UploadConfig.isUploadFailed = true;
        }
    }
}
