package com.zalmerix.tls.provider.sig;

import java.security.NoSuchAlgorithmException;

/**
 * Built-in RSA signature (PKCS#1 v1.5): "SHAwithRSA" is SHA1withRSA, "RSA" signs the data as given
 * (the TLS MD5 and SHA-1 hashes), other names are those of the JDK.
 */
public class ECCpresso_RSASignature extends SignatureImpl {
  public ECCpresso_RSASignature(String algorithm) throws NoSuchAlgorithmException {
    super(algorithm.equals("SHAwithRSA") ? "SHA1withRSA" : algorithm.equals("RSA") ? "NONEwithRSA" : algorithm);
  }
}
