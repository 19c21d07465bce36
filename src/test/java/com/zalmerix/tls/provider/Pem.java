package com.zalmerix.tls.provider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Reads a PEM block of the test certificates and keys.
 */
public final class Pem {
  private Pem() {
  }

  /** The DER bytes of the first block of the given type in src/test/resources/pki/file. */
  public static byte[] read(String file, String type) throws Exception {
    String s = Files.readString(Path.of("src/test/resources/pki", file));
    int start = s.indexOf('\n', s.indexOf("-----BEGIN " + type + "-----"));
    return Base64.getMimeDecoder().decode(s.substring(start, s.indexOf("-----END " + type + "-----", start)));
  }
}
