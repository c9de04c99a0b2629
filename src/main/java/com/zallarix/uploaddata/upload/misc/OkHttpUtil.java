package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.text.TextUtils;

import upload.uploader.UploadConfig;
import sdk.apm.core.util.ApmLog;

import d.a0;
import d.b0;
import d.c0;
import d.q;
import d.v;
import d.w;
import d.x;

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

    private static x httpClient = null;
    private static HashSet<String> trustedIpSet = new HashSet<>();

    public static boolean isUrlReachable(String url) {
        a0 request = null;
        try {
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);
            request = requestBuilder.a();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return false;
        try {
            d.e_2 call = httpClient.t(request);
            c0 response = call.o();
            return response.h();
        } catch (IOException e) {
            ApmLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            ApmLog.error("OkHttpUtil NoSuchElementException Url:" + url);
        }
        return false;
    }

    public static void init(Context applicationContext) {
        if (httpClient != null)
            return;
        httpClient = new x();
        x.b_2 httpClientBuilder = httpClient.s();
        httpClientBuilder.b(5000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.d(30000L, TimeUnit.MILLISECONDS);
        configSelfSsl(httpClientBuilder);
        httpClient = httpClientBuilder.a();
    }

    public static void initWithTrustedIps(Context applicationContext, String... trustIps) {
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
    public static void configSelfSsl(x.b_2 builder) {
        ApmLog.info("initSelfSslFilter");

        // 使用系统默认的证书信任管理器。
        final X509TrustManager tm = defaultTrustManager();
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
            context.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException e) {
            ApmLog.info("KeyManagementException" + e.getMessage());
            return;
        }
        builder.f(context.getSocketFactory(), tm);

        // 默认校验失败时，仅放行已登记的可信地址
        builder.c(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                boolean isDefaultTrust = d.g0.l.e_2.a.verify(hostname, session);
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

    public static String postForm(String url,
                                  HashMap<String, String> params) {
        q.a_2 formBodyBuilder = new q.a_2();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBodyBuilder.a(entry.getKey(), entry.getValue());
        }
        q formBody = formBodyBuilder.b();

        a0 request = null;
        try {
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);

            requestBuilder.e(formBody);

            request = requestBuilder.a();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return "";
        try {
            d.e_2 call = httpClient.t(request);
            c0 response = call.o();
            if (response.h()) {
                return response.a() != null ? response.a().g() : null;
            } else {
                ApmLog.info("fail " + response.i());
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
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(portHost))
            return false;

        try {
            v mediaType =
                    v.c("application/json;charset=UTF-8");
            ApmLog.debug("postJson url =" + url + "; data =" + portHost);
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);
            b0 body =
                    b0.d(mediaType, portHost);
            requestBuilder.e(body);
            a0 request = requestBuilder.a();

            d.e_2 call = httpClient.t(request);
            c0 response = call.o();
            if (response.h()) {
                return true;
            }
            ApmLog.error("OkHttpUtil, postJson, response fail, " + response.c());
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

    public static String postFormWithCallback(String url, String portHost, ErrorCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(portHost)) {
            callback.onError();
            return null;
        }

        try {
            v mediaType =
                    v.c("application/x-www-form-urlencoded;charset=UTF-8");
            ApmLog.debug("postJson url =" + url + "; data =" + portHost);
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);
            b0 body =
                    b0.d(mediaType, portHost);
            requestBuilder.e(body);
            a0 request = requestBuilder.a();

            d.e_2 call = httpClient.t(request);
            c0 response = call.o();
            if (response.h()) {
                return response.a() != null ? response.a().g() : null;
            }
            callback.onError();
            ApmLog.error("OkHttpUtil, postJson, response fail, " + response.c());
        } catch (IOException e) {
            e.printStackTrace();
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
        if (portIndex > 0)
            processedIp = processedIp.substring(0, portIndex);
        ApmLog.info("OkhttpUtil pusTrustAbleIp:" + processedIp);
        trustedIpSet.add(processedIp);
    }

    private static void logIpAddressError(String ip) {
        ApmLog.error("OkhttpUtil throwIpAddressError " + ip);
    }

    public static void uploadFile(String url, Map<String, String> headers, File file) {
        uploadLogFile(url, headers, file);
    }

    public static void uploadLogFiles(String url, Map<String, String> params, final ArrayList<File> logFiles, final String logDir) {
        w.a_2 builder = new w.a_2();

        builder.e(w.f);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }
        for (File file : logFiles) {
            builder.b("picfiles", file.getName(),
                    b0.c(v.c("application/octet-stream"), file));
        }
        //构建请求体
        w multipartBody = builder.d();

        a0 request = null;
        try {
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);
            requestBuilder.e(multipartBody);

            request = requestBuilder.a();
        } catch (Exception e) {
            ((ApmLog) null).error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null)
            return;
        try {
            d.e_2 call = httpClient.t(request);
            call.l(new d.f_2() {
                @Override
                public void b(d.e_2 call, IOException e) {
                    ((ApmLog) null).error("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                }

                @Override
                public void a(d.e_2 call, c0 response)
                        throws IOException {
                    String responseStr = response.a().g();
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
                                    return;
                                }
                                for (File deleteFile : files) {
                                    deleteFile.delete();
                                }
                            }
                        } else {
                            ((ApmLog) null).error("LogUploader upload crash log fail(" + result + "): " + jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((ApmLog) null).error("LogUploader upload crash log catchJSONExp: " + e.getMessage());
                    }
                }
            });
        } catch (OutOfMemoryError e) {
        } catch (NoSuchElementException e) {
        }
    }

    public static void uploadLogFile(String url, Map<String, String> headers,
                                     final File file) {
        b0 fileRequestBody =
                b0.c(v.c("application/octet-stream"), file);

        a0 request = null;
        try {
            a0.a_2 requestBuilder = new a0.a_2();
            requestBuilder.g(url);
            requestBuilder.e(fileRequestBody);

            request = requestBuilder.a();
        } catch (Exception e) {
            ApmLog.error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
            UploadConfig.isReporting = true;
        }
        if (request == null)
            return;
        try {
            d.e_2 call = httpClient.t(request);
            call.l(new d.f_2() {
                @Override
                public void b(d.e_2 call, IOException e) {
                    ApmLog.error("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                    UploadConfig.isReporting = true;
                }

                @Override
                public void a(d.e_2 call, c0 response)
                        throws IOException {
                    response.a().g();
                    if (response.h()) {
                        ApmLog.info("LogUploader upload crash log success");
                        file.delete();
                        UploadConfig.isReporting = false;
                    } else {
                        ApmLog.error("LogUploader upload crash log fail");
                        UploadConfig.isReporting = true;
                    }
                    ApmLog.warn("isUploadFailed " + UploadConfig.isReporting);
                }
            });
        } catch (OutOfMemoryError e) {
            UploadConfig.isReporting = true;
        } catch (NoSuchElementException e) {
            UploadConfig.isReporting = true;
        }
    }
}
