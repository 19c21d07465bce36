package com.zalmerix.tls.provider.cipher;

import java.security.GeneralSecurityException;

/**
 * Built-in AES in CBC mode without padding.
 */
public final class ECCpresso_AESCBCNoPad extends CipherImpl {
  public ECCpresso_AESCBCNoPad() throws GeneralSecurityException {
    super("AES/CBC/NoPadding", "AES");
  }
}
