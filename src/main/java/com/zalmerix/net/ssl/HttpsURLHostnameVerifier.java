package com.zalmerix.net.ssl;

/**
 * The default hostname verifier: it accepts no mismatch between the URL host and the certificate's name.
 */
public class HttpsURLHostnameVerifier implements HostnameVerifier {

    public boolean verify(String urlHostname, String certHostname) {
        return false;
    }
}
