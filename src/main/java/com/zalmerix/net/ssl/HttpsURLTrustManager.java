package com.zalmerix.net.ssl;

import com.zalmerix.net.ssl.impl.TrustManagerImpl;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.cert.X509Certificate;

/**
 * The trust manager of an https connection: the default trust decision, then the URL host against
 * the common name of the server's certificate, asking the hostname verifier on a mismatch.
 * Its callback reference is a TrustManagerInfo.
 */
public class HttpsURLTrustManager extends TrustManagerImpl {

    public boolean certificateCallback(X509Certificate[] chain, int failureBits, Object callbackRef) {
        if (!super.certificateCallback(chain, failureBits, callbackRef))
            return false;
        TrustManagerInfo info = (TrustManagerInfo)callbackRef;
        String certHostname = commonName(chain[0]);
        if (info.hostname.equalsIgnoreCase(certHostname))
            return true;
        return info.verifier.verify(info.hostname, certHostname);
    }

    private static String commonName(X509Certificate cert) {
        String cn = null;
        try {
            java.security.cert.X509Certificate c = (java.security.cert.X509Certificate)CertificateFactory
                .getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            List<Rdn> rdns = new LdapName(c.getSubjectX500Principal().getName()).getRdns();
            for (Rdn rdn : rdns) {
                if (rdn.getType().equalsIgnoreCase("CN"))
                    cn = rdn.getValue().toString();
            }
        } catch (Exception e) {
            return null;
        }
        return cn;
    }

    /**
     * The host of the URL and the hostname verifier of one connection.
     */
    class TrustManagerInfo {

        String hostname;
        HostnameVerifier verifier;

        TrustManagerInfo(String hostname, HostnameVerifier verifier) {
            this.hostname = hostname;
            this.verifier = verifier;
        }
    }
}
