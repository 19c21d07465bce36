/*
 * Implements a MAC that computes nothing: getMacLength is zero, init, update and reset ignore
 * their input, and doFinal returns a new empty array.
 */
package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.Mac;

import java.security.Key;

/**
 * The MAC of the null cipher suite: empty.
 */
public final class NullMac extends Mac {
  public int getMacLength() {
    return 0;
  }

  public void init(Key key) {
  }

  public void update(byte input) {
  }

  public void update(byte[] input) {
  }

  public void update(byte[] input, int offset, int len) {
  }

  public byte[] doFinal() {
    return new byte[0];
  }

  public void reset() {
  }
}
