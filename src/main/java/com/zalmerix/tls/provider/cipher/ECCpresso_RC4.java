/*
 * Supplies RC4 by asking the JDK for ARCFOUR as both the transformation and the key algorithm.
 */
package com.zalmerix.tls.provider.cipher;

import java.security.GeneralSecurityException;

/**
 * Built-in RC4 stream cipher.
 */
public final class ECCpresso_RC4 extends CipherImpl {
  public ECCpresso_RC4() throws GeneralSecurityException {
    super("ARCFOUR", "ARCFOUR");
  }
}
