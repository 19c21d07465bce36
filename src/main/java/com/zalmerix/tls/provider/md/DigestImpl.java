/*
 * Wraps a JDK MessageDigest so the provider's MessageDigest type forwards every call to it; each
 * subclass only chooses the algorithm.
 */
package com.zalmerix.tls.provider.md;

import com.zalmerix.tls.provider.MessageDigest;

/**
 * Built-in digest over a JDK digest engine.
 */
class DigestImpl extends MessageDigest {
  private final java.security.MessageDigest md;

  DigestImpl(java.security.MessageDigest md) {
    this.md = md;
  }

  public void update(byte val) {
    md.update(val);
  }

  public void update(byte[] inp) {
    md.update(inp);
  }

  public void update(byte[] inp, int start, int len) {
    md.update(inp, start, len);
  }

  /**
   * The JDK engine resets itself after digest, so the next update starts a new hash.
   */
  public byte[] digest() {
    return md.digest();
  }

  public void reset() {
    md.reset();
  }

  public String getAlgorithm() {
    return md.getAlgorithm();
  }

  public int getDigestLength() {
    return md.getDigestLength();
  }

  public String toString() {
    return md.toString();
  }

  /**
   * Clones the JDK engine, so the copy continues from the current hashed state independently of
   * this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new DigestImpl((java.security.MessageDigest) md.clone());
  }
}
