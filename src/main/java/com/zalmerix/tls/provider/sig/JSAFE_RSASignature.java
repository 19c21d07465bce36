package com.zalmerix.tls.provider.sig;

import java.security.NoSuchAlgorithmException;

/**
 * Second built-in RSA signature, with the names of ECCpresso_RSASignature.
 */
public final class JSAFE_RSASignature extends ECCpresso_RSASignature {
  public JSAFE_RSASignature(String algorithm) throws NoSuchAlgorithmException {
    super(algorithm);
  }
}
