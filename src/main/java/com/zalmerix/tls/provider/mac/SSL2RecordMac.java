package com.zalmerix.tls.provider.mac;

import com.zalmerix.tls.provider.MessageDigest;

/**
 * SSL 2.0 record MAC: hash(secret + data + sequence number); the caller feeds the data and then the
 * sequence number.
 */
public final class SSL2RecordMac extends DigestMac {
  public SSL2RecordMac(MessageDigest md) {
    super(md);
  }

  byte[] prefix(byte[] secret) {
    return secret;
  }

  byte[] finish(byte[] inner) {
    return inner;
  }
}
