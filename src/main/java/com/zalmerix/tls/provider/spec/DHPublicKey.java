/*
 * Holds a Diffie-Hellman public value y with the group p and g inherited from DHParameters. It has
 * no encoded form, so getFormat and getEncoded return null.
 */
package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Diffie-Hellman public value y = g^x mod p with its group.
 */
public class DHPublicKey extends DHParameters implements PublicKey {
  private final BigInteger y;

  public DHPublicKey(BigInteger y, BigInteger p, BigInteger g) {
    super(p, g);
    this.y = y;
  }

  public BigInteger getY() {
    return y;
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
