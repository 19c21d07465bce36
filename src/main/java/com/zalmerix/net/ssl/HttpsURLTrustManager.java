package com.zalmerix.net.ssl;

import com.zalmerix.net.ssl.impl.TrustManagerImpl;

import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.cert.X509Certificate;

import weblogic.security.utils.SSLCertUtility;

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
            List<Rdn> rdns = new LdapName(SSLCertUtility.toJavaX509(cert).getSubjectX500Principal().getName()).getRdns();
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
