/*
 * Checks the hostname verifier of the client from createClient with TLS sessions faked by a
 * dynamic proxy. Each session presents one certificate loaded from a test resource. An IP literal
 * passes only when the certificate names a push server. An ordinary hostname still passes when its
 * own certificate matches it.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {
    /** A TLS session whose server showed the certificate of this test resource (self-signed, one DNS name). */
    private static SSLSession serverShowing(String pem) throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(HttpClientFactoryTest.class.getResourceAsStream("/certs/" + pem));
        // Only getPeerCertificates is answered, and every other method returns null. The test
        // relies on the verifier reading just the peer certificates.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{certificate} : null);
    }

    @Test
    public void aServerReachedByIpMustShowAPushServersCertificate() throws Exception {
        HostnameVerifier verifier = HttpClientFactory.createClient().hostnameVerifier();
        // Passes only if push.service.example is the host of one of the six PushConfig server
        // URLs.
        assertTrue(verifier.verify("10.20.30.40", serverShowing("push.service.example.pem")));
        // Same IP with a certificate for a name no push server uses: refused.
        assertFalse(verifier.verify("10.20.30.40", serverShowing("other.example.pem")));
        // A hostname matching its own certificate passes through OkHttp's standard check, whether
        // or not it is a push server.
        assertTrue(verifier.verify("other.example", serverShowing("other.example.pem")));
    }
}
