package com.zallarix.pushservice.sdk.global;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Makes the push service's HTTP client, with the timeouts of PushConfig (seconds). Its URLs come
 * from ZallarixDNSClient.resolveURLString, which puts the server's IP in place of its name, so
 * an https certificate can't match the host: an IP literal is accepted when its certificate is
 * for the name of one of the push servers.
 */
class HttpClientFactory {
    private static final Pattern IP_ADDRESS = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}");

    static OkHttpClient create() {
        return createClient();
    }

    static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(PushConfig.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(PushConfig.dnsTimeout, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session)
                                || IP_ADDRESS.matcher(hostname).matches() && isPushServer(session);
                    }
                })
                .build();
    }

    private static boolean isPushServer(SSLSession session) {
        for (String url : new String[]{PushConfig.pushServerUrl, PushConfig.apsServerUrl, PushConfig.aps4ServerUrl,
                PushConfig.testPushServerUrl, PushConfig.testApsServerUrl, PushConfig.testAps4ServerUrl}) {
            HttpUrl server = HttpUrl.parse(url);
            if (server != null && OkHostnameVerifier.INSTANCE.verify(server.host(), session)) {
                return true;
            }
        }
        return false;
    }
}
