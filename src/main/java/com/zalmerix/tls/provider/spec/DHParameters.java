package com.zalmerix.tls.provider.spec;

import java.math.BigInteger;

/**
 * Diffie-Hellman group parameters: the prime modulus p and the generator g.
 */
public class DHParameters {
  private final BigInteger p;
  private final BigInteger g;

  public DHParameters(BigInteger p, BigInteger g) {
    this.p = p;
    this.g = g;
  }

  public BigInteger getP() {
    return p;
  }

  public BigInteger getG() {
    return g;
  }
}
