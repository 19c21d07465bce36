/*
 * Implements a pass-through cipher: both init methods ignore their arguments, and every update or
 * doFinal returns a fresh copy of the requested input range.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.provider.Cipher;

import java.security.Key;
import java.security.SecureRandom;

/**
 * The cipher of the null cipher suite: output equals input.
 */
public final class NullCipher extends Cipher {
  public int getBlockSize() {
    // Zero is what a stream cipher reports, and CipherImpl tests this same value when it decides
    // whether to pass an iv.
    return 0;
  }

  public void init(int mode, Key key, byte[] iv) {
  }

  public void init(int mode, Key key, SecureRandom random) {
  }

  public byte[] update(byte[] input) {
    return input.clone();
  }

  public byte[] update(byte[] input, int offset, int len) {
    byte[] output = new byte[len];
    System.arraycopy(input, offset, output, 0, len);
    return output;
  }

  public byte[] doFinal(byte[] input, int offset, int len) {
    return update(input, offset, len);
  }
}
