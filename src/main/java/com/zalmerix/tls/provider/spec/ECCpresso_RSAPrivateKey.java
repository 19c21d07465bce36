/*
 * Holds an RSA private key with all its CRT values and presents them through the JDK
 * RSAPrivateCrtKey interface. The getters return the stored values as given. getEncoded rebuilds
 * the encoding on each call by passing the eight values to the JDK RSA KeyFactory and encoding the
 * key it returns.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * RSA private key with its CRT values; encoded as PKCS#8.
 */
public class ECCpresso_RSAPrivateKey implements RSAPrivateCrtKey {
  /**
   * The constructor takes the values in the RSAPrivateCrtKeySpec order: n, e, d, p, q, d mod
   * (p-1), d mod (q-1) and q^-1 mod p.
   */
  private final BigInteger modulus, publicExponent, privateExponent;
  private final BigInteger primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;

  public ECCpresso_RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
      BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
      BigInteger crtCoefficient) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
    this.privateExponent = privateExponent;
    this.primeP = primeP;
    this.primeQ = primeQ;
    this.primeExponentP = primeExponentP;
    this.primeExponentQ = primeExponentQ;
    this.crtCoefficient = crtCoefficient;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  public BigInteger getPrivateExponent() {
    return privateExponent;
  }

  public BigInteger getPrimeP() {
    return primeP;
  }

  public BigInteger getPrimeQ() {
    return primeQ;
  }

  public BigInteger getPrimeExponentP() {
    return primeExponentP;
  }

  public BigInteger getPrimeExponentQ() {
    return primeExponentQ;
  }

  public BigInteger getCrtCoefficient() {
    return crtCoefficient;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return "PKCS#8";
  }

  public byte[] getEncoded() {
    try {
      // Each call performs a KeyFactory lookup and returns a newly built array, since nothing is
      // cached.
      return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent,
          privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient)).getEncoded();
    } catch (GeneralSecurityException e) {
      // Any lookup or spec failure yields null instead of an exception, so callers must check the
      // result.
      return null;
    }
  }
}
