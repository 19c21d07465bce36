/*
 * Supplies DigestMac with the key XORed into an inner block as the prefix. It finishes by hashing
 * the outer block followed by the inner digest.
 */
package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MessageDigest;

/**
 * HMAC (RFC 2104) over a digest with the given block length.
 */
public final class HMAC extends DigestMac {
  private final int blockLen;
  private byte[] opad;

  public HMAC(MessageDigest md, int blockLen) {
    super(md);
    this.blockLen = blockLen;
  }

  byte[] prefix(byte[] secret) {
    // Keys longer than blockLen are hashed first, and shorter keys are zero-padded: a 20-byte key
    // with blockLen 64 leaves 44 zero positions.
    if (secret.length > blockLen) {
      md.reset();
      secret = md.digest(secret);
    }
    byte[] ipad = new byte[blockLen];
    opad = new byte[blockLen];
    for (int i = 0; i < blockLen; i++) {
      byte b = i < secret.length ? secret[i] : 0;
      ipad[i] = (byte) (b ^ 0x36);
      opad[i] = (byte) (b ^ 0x5C);
    }
    return ipad;
  }

  byte[] finish(byte[] inner) {
    // opad is set only by prefix, so finish depends on init having run.
    md.update(opad);
    md.update(inner);
    return md.digest();
  }
}
