/*
 * Runs HttpsURLTrustManager.certificateCallback on a fixed two-certificate chain to check how the
 * requested host is matched against the certificate's name.
 */
package com.zalmerix.net.ssl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

import javax.security.cert.X509Certificate;

import weblogic.security.utils.SSLCertUtility;

import org.junit.jupiter.api.Test;

class HttpsURLTrustManagerTest {

    /**
     * Loads the leaf and its CA from the pki resources, converts them to the javax form and passes
     * the given failure bits and verifier.
     */
    private static boolean trusts(String host, HostnameVerifier verifier, int failureBits) throws Exception {
        java.security.cert.X509Certificate[] certs = new java.security.cert.X509Certificate[2];
        String[] files = { "rsa.pem", "rsa-ca.pem" };
        for (int i = 0; i < certs.length; i++) {
            try (InputStream in = HttpsURLTrustManagerTest.class.getResourceAsStream("/pki/" + files[i])) {
                certs[i] = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
        }
        X509Certificate[] chain = SSLCertUtility.toJavaX509(certs);
        HttpsURLTrustManager tm = new HttpsURLTrustManager();
        return tm.certificateCallback(chain, failureBits, tm.new TrustManagerInfo(host, verifier));
    }

    @Test
    void hostIsCheckedAgainstTheCertificateName() throws Exception {
        // Upper-case LOCALHOST is accepted, so the name is compared without regard to case.
        assertTrue(trusts("LOCALHOST", new HttpsURLHostnameVerifier(), 0));
        // A nonzero failure bit, here 16, makes the callback refuse even a host that matches.
        assertFalse(trusts("localhost", new HttpsURLHostnameVerifier(), 16));
        // An address the certificate's name does not cover is refused by the default verifier.
        assertFalse(trusts("127.0.0.1", new HttpsURLHostnameVerifier(), 0));
        String[] asked = new String[2];
        // A custom verifier is asked with the URL host and the certificate's name, and its true
        // overrides the mismatch.
        assertTrue(trusts("127.0.0.1", (urlHost, certHost) -> {
            asked[0] = urlHost;
            asked[1] = certHost;
            return true;
        }, 0));
        assertArrayEquals(new String[] { "127.0.0.1", "localhost" }, asked);
    }
}
