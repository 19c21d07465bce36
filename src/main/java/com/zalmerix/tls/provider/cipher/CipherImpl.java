/*
 * Adapts a JDK javax.crypto.Cipher, created from a transformation string, to the provider's Cipher
 * type, so each subclass only picks the transformation and the key algorithm name. Checked
 * exceptions from the iv form of init and from doFinal come out as IllegalStateException, and only
 * their message is kept.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.Cipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Built-in cipher over a JDK cipher engine. A secret key given with init(mode, key, iv) is taken
 * under the engine's key algorithm name; stream ciphers ignore the iv.
 */
public class CipherImpl extends Cipher {
  private final javax.crypto.Cipher cipher;
  private final String keyAlgorithm;

  protected CipherImpl(String transformation, String keyAlgorithm) throws GeneralSecurityException {
    cipher = javax.crypto.Cipher.getInstance(transformation);
    this.keyAlgorithm = keyAlgorithm;
  }

  public int getBlockSize() {
    return cipher.getBlockSize();
  }

  public void init(int mode, Key key, byte[] iv) {
    try {
      // The key is rebuilt from its encoded bytes and tagged with keyAlgorithm, whatever algorithm
      // the caller's key reports.
      Key secretKey = new SecretKeySpec(key.getEncoded(), keyAlgorithm);
      // A block size of zero marks a stream cipher such as ARCFOUR, which takes no IV. A null iv
      // also skips the IvParameterSpec.
      if (iv == null || cipher.getBlockSize() == 0)
        cipher.init(mode, secretKey);
      else
        cipher.init(mode, secretKey, new IvParameterSpec(iv));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Passes the key through unchanged, unlike the iv overload, so the key must already suit the
   * engine, for example an RSA key.
   */
  public void init(int mode, Key key, SecureRandom random) throws InvalidKeyException {
    cipher.init(mode, key, random);
  }

  public byte[] update(byte[] input) {
    return update(input, 0, input.length);
  }

  public byte[] update(byte[] input, int offset, int len) {
    byte[] output = cipher.update(input, offset, len);
    // The engine returns null when a call produces no output, for example when a block cipher
    // holds less than one block. Callers get an empty array instead.
    return output == null ? new byte[0] : output;
  }

  public byte[] doFinal(byte[] input, int offset, int len) {
    try {
      return cipher.doFinal(input, offset, len);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }
}
