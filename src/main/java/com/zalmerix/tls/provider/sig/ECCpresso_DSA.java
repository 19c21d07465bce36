package com.zalmerix.tls.provider.sig;

import java.security.NoSuchAlgorithmException;

/**
 * Built-in DSA: RAW signs a 20-byte digest made by the caller, SHA1 hashes the data with SHA-1.
 */
public final class ECCpresso_DSA extends SignatureImpl {
  public static final int RAW = 0;
  public static final int SHA1 = 1;

  public ECCpresso_DSA(int mode) throws NoSuchAlgorithmException {
    super(mode == RAW ? "NONEwithDSA" : "SHA1withDSA");
  }
}
