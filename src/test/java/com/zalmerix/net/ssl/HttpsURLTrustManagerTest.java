package com.zalmerix.net.ssl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class HttpsURLTrustManagerTest {

    /** javax.security.cert.X509Certificate.getInstance finds no implementation in JDK 17: this one wraps a java.security.cert one. */
    private static final class Cert extends X509Certificate {
        private final java.security.cert.X509Certificate c;
        Cert(java.security.cert.X509Certificate c) { this.c = c; }
        public byte[] getEncoded() { try { return c.getEncoded(); } catch (Exception e) { throw new IllegalStateException(e); } }
        public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        public void verify(PublicKey key, String provider) { throw new UnsupportedOperationException(); }
        public String toString() { return c.toString(); }
        public PublicKey getPublicKey() { return c.getPublicKey(); }
        public void checkValidity() { throw new UnsupportedOperationException(); }
        public void checkValidity(Date date) { throw new UnsupportedOperationException(); }
        public int getVersion() { return c.getVersion() - 1; }
        public BigInteger getSerialNumber() { return c.getSerialNumber(); }
        public Principal getIssuerDN() { return c.getIssuerX500Principal(); }
        public Principal getSubjectDN() { return c.getSubjectX500Principal(); }
        public Date getNotBefore() { return c.getNotBefore(); }
        public Date getNotAfter() { return c.getNotAfter(); }
        public String getSigAlgName() { return c.getSigAlgName(); }
        public String getSigAlgOID() { return c.getSigAlgOID(); }
        public byte[] getSigAlgParams() { return c.getSigAlgParams(); }
    }

    private static boolean trusts(String host, HostnameVerifier verifier, int failureBits) throws Exception {
        X509Certificate[] chain = new X509Certificate[2];
        String[] files = { "rsa.pem", "rsa-ca.pem" };
        for (int i = 0; i < chain.length; i++) {
            try (InputStream in = HttpsURLTrustManagerTest.class.getResourceAsStream("/pki/" + files[i])) {
                chain[i] = new Cert((java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        }
        HttpsURLTrustManager tm = new HttpsURLTrustManager();
        return tm.certificateCallback(chain, failureBits, tm.new TrustManagerInfo(host, verifier));
    }

    @Test
    void hostIsCheckedAgainstTheCertificateName() throws Exception {
        assertTrue(trusts("LOCALHOST", new HttpsURLHostnameVerifier(), 0));
        assertFalse(trusts("localhost", new HttpsURLHostnameVerifier(), 16));
        assertFalse(trusts("127.0.0.1", new HttpsURLHostnameVerifier(), 0));
        String[] asked = new String[2];
        assertTrue(trusts("127.0.0.1", (urlHost, certHost) -> {
            asked[0] = urlHost;
            asked[1] = certHost;
            return true;
        }, 0));
        assertArrayEquals(new String[] { "127.0.0.1", "localhost" }, asked);
    }
}
