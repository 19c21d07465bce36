/*
 * Holds an RSA public key, built either from modulus and exponent or from an X.509
 * SubjectPublicKeyInfo encoding, and hands it out as a JSAFE public key. The encoding is decoded
 * with the JDK's RSA KeyFactory. A decoding error becomes IllegalArgumentException, and a missing
 * JSAFE implementation becomes IllegalStateException.
 */
package com.zalmerix.tls.provider.spec;

import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA public key that also gives itself as a JSAFE key.
 */
public class JSAFE_RSAPublicKey extends ECCpresso_RSAPublicKey {
  public JSAFE_RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
    super(modulus, publicExponent);
  }

  public JSAFE_RSAPublicKey(byte[] subjectPublicKeyInfo) {
    // Decoding happens in the this(...) argument, the only place that can run before the delegated
    // constructor.
    this(decode(subjectPublicKeyInfo));
  }

  private JSAFE_RSAPublicKey(RSAPublicKey key) {
    super(key.getModulus(), key.getPublicExponent());
  }

  private static RSAPublicKey decode(byte[] encoded) {
    try {
      return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public JSAFE_PublicKey getKey() {
    try {
      JSAFE_PublicKey key = JSAFE_PublicKey.getInstance("RSA", "Java");
      // The key data is the modulus first and then the public exponent, each as the signed
      // big-endian bytes of BigInteger.toByteArray.
      key.setKeyData(new byte[][] {getModulus().toByteArray(), getPublicExponent().toByteArray()});
      return key;
    } catch (JSAFE_UnimplementedException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }
}
