/*
 * Presents a DSA private key through the JDK DSAPrivateKey interface: x plus p, q and g, gathered
 * into a DSAParameterSpec that serves as the DSAParams. No encoding is given, and getFormat and
 * getEncoded return null.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA private key x with its parameters p, q and g.
 */
public class DSAPrivateKeyImpl implements DSAPrivateKey {
  private final DSAParams params;
  private final BigInteger x;

  public DSAPrivateKeyImpl(BigInteger p, BigInteger q, BigInteger g, BigInteger x) {
    params = new DSAParameterSpec(p, q, g);
    this.x = x;
  }

  public BigInteger getX() {
    return x;
  }

  public DSAParams getParams() {
    return params;
  }

  public String getAlgorithm() {
    return "DSA";
  }

  public String getFormat() {
    return null;
  }

  public byte[] getEncoded() {
    return null;
  }
}
