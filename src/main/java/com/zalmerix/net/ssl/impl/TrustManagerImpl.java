package com.zalmerix.net.ssl.impl;

import com.zalmerix.net.ssl.TrustManager;

import javax.security.cert.X509Certificate;

/**
 * The default trust manager: trusts a chain only when every check passed.
 */
public class TrustManagerImpl implements TrustManager {

    public boolean certificateCallback(X509Certificate[] chain, int failureBits, Object callbackRef) {
        return failureBits == 0;
    }
}
