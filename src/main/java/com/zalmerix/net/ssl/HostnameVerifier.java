package com.zalmerix.net.ssl;

/**
 * Decides whether a server may be reached under a URL host that differs from the name in its certificate.
 */
public interface HostnameVerifier {

    /**
     * @param urlHostname the host of the URL
     * @param certHostname the common name of the server's certificate, or null when it has none
     * @return true to accept the server anyway
     */
    boolean verify(String urlHostname, String certHostname);
}
