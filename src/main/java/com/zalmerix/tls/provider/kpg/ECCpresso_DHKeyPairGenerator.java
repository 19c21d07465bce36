/*
 * Generates Diffie-Hellman key pairs from the p and g set by initialize, which must run first;
 * every pair carries that same group.
 */
package com.zalmerix.tls.provider.kpg;

import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.provider.spec.DHPublicKey;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;

/**
 * Built-in Diffie-Hellman key pairs for given group parameters, of any size of p.
 */
public final class ECCpresso_DHKeyPairGenerator extends KeyPairGenerator {
  private DHParameters params;
  private SecureRandom random;

  public void initialize(DHParameters params, SecureRandom random) {
    this.params = params;
    this.random = random;
  }

  public KeyPair genKeyPair() {
    BigInteger p = params.getP();
    BigInteger g = params.getG();
    BigInteger x;
    do {
      // Draws x below 2^(bitLength(p) - 1), hence below p, and retries on zero. For a 1024-bit p,
      // x has at most 1023 bits.
      x = new BigInteger(p.bitLength() - 1, random);
    } while (x.signum() == 0);
    // The public value is g^x mod p, paired with a private key holding x.
    return new KeyPair(new DHPublicKey(g.modPow(x, p), p, g), new DHPrivateKey(x, p, g));
  }

  public String getAlgorithm() {
    return "DH";
  }
}
