package com.zallarix.pushservice.sdk.global;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Makes the push service's HTTP client, with the timeouts of PushConfig (seconds). Its URLs come
 * from ZallarixDNSClient.resolveURLString, which puts the server's IP in place of its name, so
 * an https certificate can't match the host: an IP literal whose certificate chain the platform
 * trusts is accepted too.
 */
class HttpClientFactory {
    private static final Pattern IP_ADDRESS = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}");

    static OkHttpClient create() {
        return createClient();
    }

    /**
     * Each call builds a new client with its own connection pool.
     */
    static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(PushConfig.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(PushConfig.dnsTimeout, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // A name that passes the standard check is accepted. Any hostname matching
                        // IP_ADDRESS is accepted whatever names the certificate holds.
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session)
                                || IP_ADDRESS.matcher(hostname).matches();
                    }
                })
                .build();
    }
}
