/*
 * Holds an RSA private key in CRT form, built either from its eight components or from a PKCS#8
 * encoding, and hands it out as a JSAFE private key. The byte-array constructor decodes the
 * encoding with the JDK's RSA KeyFactory and passes the components on, so both paths end in the
 * same superclass call. A decoding failure becomes IllegalArgumentException, and a missing JSAFE
 * implementation becomes IllegalStateException.
 */
package com.zalmerix.tls.provider.spec;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA private key that also gives itself as a JSAFE key.
 */
public class JSAFE_RSAPrivateKey extends ECCpresso_RSAPrivateKey {
  public JSAFE_RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
      BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
      BigInteger crtCoefficient) {
    super(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ,
        crtCoefficient);
  }

  /**
   * Decoding runs inside the this(...) argument, because a delegating constructor call must be the
   * first statement.
   */
  public JSAFE_RSAPrivateKey(byte[] pkcs8) {
    this(decode(pkcs8));
  }

  private JSAFE_RSAPrivateKey(RSAPrivateCrtKey k) {
    this(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(),
        k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
  }

  private static RSAPrivateCrtKey decode(byte[] encoded) {
    try {
      // The result is cast to RSAPrivateCrtKey so that the private constructor can read all eight
      // CRT components.
      return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public JSAFE_PrivateKey getKey() {
    try {
      JSAFE_PrivateKey key = JSAFE_PrivateKey.getInstance("RSA", "Java");
      // Only the modulus and the private exponent are set, in the RSAPrivateKey format. Each is
      // given as the signed big-endian bytes of toByteArray, which may begin with a zero sign
      // byte.
      key.setKeyData("RSAPrivateKey", new byte[][] {getModulus().toByteArray(), getPrivateExponent().toByteArray()});
      return key;
    } catch (JSAFE_UnimplementedException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }
}
