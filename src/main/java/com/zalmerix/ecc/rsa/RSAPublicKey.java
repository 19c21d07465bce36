/*
 * Holds an RSA modulus and public exponent exactly as given, with no range or null checks;
 * CryptoTransform builds one from a decoded SubjectPublicKeyInfo.
 */
package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * An RSA public key: modulus and public exponent.
 */
public class RSAPublicKey {

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
