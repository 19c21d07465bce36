/*
 * Presents a DSA public key through the JDK DSAPublicKey interface: y plus p, q and g, gathered
 * into a DSAParameterSpec that serves as the DSAParams. No encoding is given, and getFormat and
 * getEncoded return null.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA public key y with its parameters p, q and g.
 */
public class DSAPublicKeyImpl implements DSAPublicKey {
  private final DSAParams params;
  private final BigInteger y;

  public DSAPublicKeyImpl(BigInteger p, BigInteger q, BigInteger g, BigInteger y) {
    params = new DSAParameterSpec(p, q, g);
    this.y = y;
  }

  public BigInteger getY() {
    return y;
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
