package com.zalmerix.tls.provider.interfaces;

import java.security.PublicKey;

/**
 * An elliptic curve public key; its encoding is the X9.62 point.
 */
public interface ECPublicKey extends PublicKey {
}
