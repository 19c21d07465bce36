package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.MessageDigest;

import java.security.Key;

/**
 * Built-in MAC made of a digest over a keyed prefix, the data and a keyed finish. After doFinal and
 * reset the MAC is ready for the next message under the same key.
 */
abstract class DigestMac extends Mac {
  final MessageDigest md;
  private final int macLength;
  private byte[] prefix;

  DigestMac(MessageDigest md) {
    this.md = md;
    macLength = md.digest().length;
  }

  /** Returns the bytes that start every MAC under this secret. */
  abstract byte[] prefix(byte[] secret);

  /** Returns the MAC from the digest of prefix and data. */
  abstract byte[] finish(byte[] inner);

  public int getMacLength() {
    return macLength;
  }

  public void init(Key key) {
    prefix = prefix(key.getEncoded().clone());
    reset();
  }

  public void update(byte input) {
    md.update(input);
  }

  public void update(byte[] input) {
    md.update(input);
  }

  public void update(byte[] input, int offset, int len) {
    md.update(input, offset, len);
  }

  public byte[] doFinal() {
    byte[] mac = finish(md.digest());
    reset();
    return mac;
  }

  public void reset() {
    md.reset();
    md.update(prefix);
  }
}
