package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve private key: the secret scalar.
 */
public interface ECPrivateKey extends ECKey {

    /** The scalar, unsigned big-endian, as long as the point order. */
    byte[] getExp();
}
