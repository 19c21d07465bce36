package com.zalmerix.tls.provider.cipher;

import java.security.GeneralSecurityException;

/**
 * Built-in RSA cipher, "RSA/ECB/PKCS1Padding" or "RSA/ECB/NoPadding"; either key may encrypt or
 * decrypt.
 */
public final class ECCpresso_RSACipher extends CipherImpl {
  public ECCpresso_RSACipher(String transformation) throws GeneralSecurityException {
    super(transformation, "RSA");
  }
}
