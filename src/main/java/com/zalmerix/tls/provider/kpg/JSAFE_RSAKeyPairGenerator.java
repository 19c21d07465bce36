package com.zalmerix.tls.provider.kpg;

import java.security.NoSuchAlgorithmException;

/**
 * Second built-in RSA key pair generator.
 */
public final class JSAFE_RSAKeyPairGenerator extends ECCpresso_RSA_KPG {
  public JSAFE_RSAKeyPairGenerator() throws NoSuchAlgorithmException {
  }
}
