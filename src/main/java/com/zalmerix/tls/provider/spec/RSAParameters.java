package com.zalmerix.tls.provider.spec;

/**
 * Parameters for generating an RSA key pair: modulus size in bits and public exponent.
 */
public class RSAParameters {
  private final int modulusBits;
  private final int publicExponent;

  public RSAParameters(int modulusBits, int publicExponent) {
    this.modulusBits = modulusBits;
    this.publicExponent = publicExponent;
  }

  public int getModulusBits() {
    return modulusBits;
  }

  public int getPublicExponent() {
    return publicExponent;
  }
}
