package com.zalmerix.tls.provider.spec;

import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key given by its raw bytes and algorithm name.
 */
public class GenericKey extends SecretKeySpec {
  public GenericKey(byte[] key, String algorithm) {
    super(key, algorithm);
  }
}
