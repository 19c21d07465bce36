package com.zalmerix.net.ssl;

import javax.security.cert.X509Certificate;

/**
 * Decides whether a peer's certificate chain is trusted, after the chain checks.
 */
public interface TrustManager {

    /**
     * @param chain the peer's chain, or null when it sent none
     * @param failureBits the checks that failed: 1 a broken link, 2 a certificate out of its
     *        validity dates, 4 an incomplete or missing chain, 8 a bad signature, 16 no trusted
     *        certificate; 0 when all passed
     * @param callbackRef the object given with the trust manager
     * @return true to trust the chain
     */
    boolean certificateCallback(X509Certificate[] chain, int failureBits, Object callbackRef);
}
