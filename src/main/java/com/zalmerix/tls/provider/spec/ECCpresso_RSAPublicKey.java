/*
 * Holds an RSA modulus and public exponent as a JDK RSAPublicKey, built either from the two values
 * or from another RSA public key type. getEncoded builds the bytes on each call through the JDK
 * RSA KeyFactory.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA public key (modulus, public exponent); encoded as an X.509 SubjectPublicKeyInfo.
 */
public class ECCpresso_RSAPublicKey implements RSAPublicKey {
  private final BigInteger modulus;
  private final BigInteger publicExponent;

  public ECCpresso_RSAPublicKey(com.zalmerix.ecc.rsa.RSAPublicKey key) {
    // Copies only the modulus and the exponent, so the new key keeps no link to the other key
    // object.
    this(key.getModulus(), key.getPublicExponent());
  }

  public ECCpresso_RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return "X.509";
  }

  public byte[] getEncoded() {
    try {
      // Each call performs a KeyFactory lookup and returns a newly built array.
      return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, publicExponent)).getEncoded();
    } catch (GeneralSecurityException e) {
      // Any lookup or spec failure yields null instead of an exception, so callers must check the
      // result.
      return null;
    }
  }
}
