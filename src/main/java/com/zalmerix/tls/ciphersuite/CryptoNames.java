package com.zalmerix.tls.ciphersuite;

/**
 * Constants interface of the crypto classes; the code uses the algorithm names as literals.
 */
public interface CryptoNames {
}
