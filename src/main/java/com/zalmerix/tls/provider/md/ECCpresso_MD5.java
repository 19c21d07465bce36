/*
 * Supplies MD5 from the JDK; construction fails if no installed provider offers it.
 */
package com.zalmerix.tls.provider.md;

import java.security.NoSuchAlgorithmException;

/**
 * Built-in MD5 digest.
 */
public final class ECCpresso_MD5 extends DigestImpl {
  public ECCpresso_MD5() throws NoSuchAlgorithmException {
    super(java.security.MessageDigest.getInstance("MD5"));
  }
}
