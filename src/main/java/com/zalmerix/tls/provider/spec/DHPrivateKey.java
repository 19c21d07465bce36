/*
 * Holds a Diffie-Hellman private exponent x with the group p and g inherited from DHParameters. It
 * has no encoded form, so getFormat and getEncoded return null.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Diffie-Hellman private exponent x with its group.
 */
public class DHPrivateKey extends DHParameters implements PrivateKey {
  private final BigInteger x;

  public DHPrivateKey(BigInteger x, BigInteger p, BigInteger g) {
    super(p, g);
    this.x = x;
  }

  public BigInteger getX() {
    return x;
  }

  public String getAlgorithm() {
    return "DH";
  }

  public String getFormat() {
    return null;
  }

  public byte[] getEncoded() {
    return null;
  }
}
