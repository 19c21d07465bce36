/*
 * Adapts a JDK java.security.Signature, looked up by algorithm name, to the provider's Signature
 * type, forwarding every method directly. The JDK's order rules apply: initSign or initVerify
 * comes before update, and sign or verify resets the engine for the next message under the same
 * key.
 */
package com.zalmerix.tls.provider.sig;

import com.zalmerix.tls.provider.Signature;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * Built-in signature over a JDK signature engine.
 */
class SignatureImpl extends Signature {
  private final java.security.Signature sig;

  SignatureImpl(String algorithm) throws NoSuchAlgorithmException {
    // The lookup happens once, so a name that no installed provider offers fails at construction
    // instead of at first use.
    sig = java.security.Signature.getInstance(algorithm);
  }

  public void initVerify(PublicKey publicKey) throws InvalidKeyException {
    sig.initVerify(publicKey);
  }

  public void initSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
    sig.initSign(privateKey, random);
  }

  public byte[] sign() throws SignatureException {
    return sig.sign();
  }

  public boolean verify(byte[] signature) throws SignatureException {
    return sig.verify(signature);
  }

  public void update(byte b) throws SignatureException {
    sig.update(b);
  }

  public void update(byte[] data) throws SignatureException {
    sig.update(data);
  }

  public void update(byte[] data, int off, int len) throws SignatureException {
    sig.update(data, off, len);
  }

  public String getAlgorithm() {
    return sig.getAlgorithm();
  }
}
