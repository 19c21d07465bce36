/*
 * Fills DigestMac's prefix and finish steps for the SSL 3.0 record MAC, keeping the secret between
 * them for the outer hash.
 */
package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.provider.MessageDigest;

/**
 * SSL 3.0 record MAC: hash(secret + pad_2 + hash(secret + pad_1 + data)), with 48 pad bytes for MD5
 * and 40 for SHA-1.
 */
public final class SSL3RecordMac extends DigestMac implements CryptoLabels {
  /**
   * Stored by prefix during init so that finish can hash it again.
   */
  private byte[] secret;

  public SSL3RecordMac(MessageDigest md) {
    super(md);
  }

  byte[] prefix(byte[] secret) {
    this.secret = secret;
    // A 16-byte digest (MD5) selects the 48-byte pads; any other length selects the 40-byte ones.
    byte[] pad1 = getMacLength() == 16 ? SSL3_IPAD_MD5 : SSL3_IPAD_SHA;
    byte[] prefix = new byte[secret.length + pad1.length];
    System.arraycopy(secret, 0, prefix, 0, secret.length);
    System.arraycopy(pad1, 0, prefix, secret.length, pad1.length);
    return prefix;
  }

  byte[] finish(byte[] inner) {
    md.update(secret);
    md.update(getMacLength() == 16 ? SSL3_OPAD_MD5 : SSL3_OPAD_SHA);
    md.update(inner);
    return md.digest();
  }
}
