package com.zalmerix.tls.provider.interfaces;

import java.security.PrivateKey;

/**
 * An elliptic curve private key.
 */
public interface ECPrivateKey extends PrivateKey {
}
