/*
 * Computes a Diffie-Hellman secret in three steps. init stores the private key, doPhase raises the
 * peer's y to the stored x modulo the private key's p, and generateSecret returns the result. The
 * peer key's own p and g are never read.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.provider.spec.DHPublicKey;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import org.bouncycastle.util.BigIntegers;

/**
 * Built-in Diffie-Hellman: the secret is y^x mod p with its leading zero bytes stripped
 * (RFC 2246, 8.1.2).
 */
public final class ECCpresso_DHKeyAgreement extends KeyAgreement {
  private DHPrivateKey privateKey;
  private BigInteger secret;

  public void init(Key key, SecureRandom random) throws InvalidKeyException {
    if (!(key instanceof DHPrivateKey))
      throw new InvalidKeyException("not a DH private key");
    privateKey = (DHPrivateKey) key;
  }

  public Key doPhase(Key key, boolean lastPhase) throws InvalidKeyException {
    if (!(key instanceof DHPublicKey))
      throw new InvalidKeyException("not a DH public key");
    secret = ((DHPublicKey) key).getY().modPow(privateKey.getX(), privateKey.getP());
    return null;
  }

  public byte[] generateSecret() {
    // asUnsignedByteArray drops the sign byte that toByteArray would add and keeps no leading
    // zeros. A secret of 255 gives the single byte 0xFF, not two bytes.
    return BigIntegers.asUnsignedByteArray(secret);
  }

  public String getAlgorithm() {
    return "DH";
  }
}
