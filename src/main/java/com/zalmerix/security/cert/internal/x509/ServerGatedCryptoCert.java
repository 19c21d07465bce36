package com.zalmerix.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The Server Gated Crypto type of a certificate chain, from the extended key usage of its first
 * certificate.
 */
public final class ServerGatedCryptoCert {

    private static final String NETSCAPE_STEP_UP = "2.16.840.1.113730.4.1";
    private static final String MICROSOFT_SGC = "1.3.6.1.4.1.311.10.3.3";

    private final X509Certificate[] chain;

    public ServerGatedCryptoCert(X509Certificate[] chain) {
        this.chain = chain;
    }

    /**
     * Returns 1 for a Netscape step-up certificate, 2 for a Microsoft SGC certificate, 0 for neither.
     * The certificate is read with the JDK's parser, as X509V3CertImpl does not give the extended
     * key usage.
     */
    public int getSGCCertificateType() {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(chain[0].getEncoded()));
            List<String> usage = cert.getExtendedKeyUsage();
            if (usage != null && usage.contains(NETSCAPE_STEP_UP))
                return 1;
            if (usage != null && usage.contains(MICROSOFT_SGC))
                return 2;
        } catch (CertificateException e) {
        }
        return 0;
    }
}
