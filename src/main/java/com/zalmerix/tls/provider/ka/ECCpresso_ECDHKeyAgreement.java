/*
 * Computes an ECDH secret with the BouncyCastle basic agreement. init loads the private key
 * parameters, doPhase combines them with the peer's public point and stores the resulting
 * x-coordinate, and generateSecret hands back the stored bytes. Both keys must be the provider's
 * own EC key classes, and init must come before doPhase.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.util.BigIntegers;

/**
 * Built-in ECDH on the built-in EC keys: the secret is the x-coordinate of the shared point, as
 * long as the field size.
 */
public final class ECCpresso_ECDHKeyAgreement extends KeyAgreement {
  private final ECDHBasicAgreement agreement = new ECDHBasicAgreement();
  private byte[] secret;

  public void init(Key key, SecureRandom random) throws InvalidKeyException {
    if (!(key instanceof ECCpresso_ECPrivateKey))
      throw new InvalidKeyException("not an EC private key");
    agreement.init(((ECCpresso_ECPrivateKey) key).getKeyParameters());
  }

  public Key doPhase(Key key, boolean lastPhase) throws InvalidKeyException {
    if (!(key instanceof ECCpresso_ECPublicKey))
      throw new InvalidKeyException("not an EC public key");
    // Left-padding to getFieldSize bytes keeps leading zero bytes, so the length is fixed per
    // curve; a 163-bit field always yields 21 bytes.
    secret = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(),
        agreement.calculateAgreement(((ECCpresso_ECPublicKey) key).getKeyParameters()));
    return null;
  }

  public byte[] generateSecret() {
    // Returns the stored array itself on each call, not a copy; it is null until doPhase has run.
    return secret;
  }

  public String getAlgorithm() {
    return "ECDH";
  }
}
