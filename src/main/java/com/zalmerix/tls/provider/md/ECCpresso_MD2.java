/*
 * Supplies MD2 from the JDK; construction fails if no installed provider offers it.
 */
package com.zalmerix.tls.provider.md;

import java.security.NoSuchAlgorithmException;

/**
 * Built-in MD2 digest.
 */
public final class ECCpresso_MD2 extends DigestImpl {
  public ECCpresso_MD2() throws NoSuchAlgorithmException {
    super(java.security.MessageDigest.getInstance("MD2"));
  }
}
