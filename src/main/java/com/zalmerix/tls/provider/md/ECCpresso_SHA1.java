/*
 * Supplies SHA-1 from the JDK; construction fails if no installed provider offers it.
 */
package com.zalmerix.tls.provider.md;

import java.security.NoSuchAlgorithmException;

/**
 * Built-in SHA-1 digest.
 */
public final class ECCpresso_SHA1 extends DigestImpl {
  public ECCpresso_SHA1() throws NoSuchAlgorithmException {
    super(java.security.MessageDigest.getInstance("SHA-1"));
  }
}
