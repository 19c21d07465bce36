/*
 * Wraps a JCA MessageDigest, or falls back to the ECCpresso MD5, SHA-1 and MD2 subclasses. The
 * fallback is used when the lookup fails or the provider's name starts with the refused prefix.
 * Wrapped instances forward update, digest and reset to the held digest.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.md.ECCpresso_MD2;
import com.zalmerix.tls.provider.md.ECCpresso_MD5;
import com.zalmerix.tls.provider.md.ECCpresso_SHA1;

import java.security.NoSuchAlgorithmException;

public class MessageDigest {
  private java.security.MessageDigest jsecMD = null;

  private MessageDigest(java.security.MessageDigest jsecMD) {
    this.jsecMD = jsecMD;
  }

  protected MessageDigest() {
  }

  public static MessageDigest getInstance(String algo) throws NoSuchAlgorithmException {
    try {
      java.security.MessageDigest jsecMD = java.security.MessageDigest.getInstance(algo);
      if (jsecMD.getProvider().toString().startsWith("BC version")) {
        throw new NoSuchAlgorithmException();
      }
      return new MessageDigest(jsecMD);
    } catch (NoSuchAlgorithmException nse) {
      try {
        if (algo.equalsIgnoreCase("MD5"))
          return new ECCpresso_MD5();
        // SHA, SHA1 and SHA-1 all map to the same SHA-1 fallback.
        if (algo.equalsIgnoreCase("SHA") || algo.equalsIgnoreCase("SHA1") || algo.equalsIgnoreCase("SHA-1"))
          return new ECCpresso_SHA1();
        if (algo.equalsIgnoreCase("MD2"))
          return new ECCpresso_MD2();
      } catch (NoClassDefFoundError ncdfe) {
      }
      throw new NoSuchAlgorithmException(algo + " " + Resources.getMessage("84"));
    }
  }

  public void update(byte val) {
    jsecMD.update(val);
  }

  public void update(byte[] inp) {
    jsecMD.update(inp);
  }

  public void update(byte[] inp, int start, int len) {
    jsecMD.update(inp, start, len);
  }

  public byte[] digest() {
    return jsecMD.digest();
  }

  public byte[] digest(byte[] inp) {
    update(inp);
    return digest();
  }

  public String toString() {
    return jsecMD.toString();
  }

  /**
   * This is static and needs no instance; it delegates to the JCA comparison.
   */
  public static final boolean isEqual(byte[] digestA, byte[] digestB) {
    return java.security.MessageDigest.isEqual(digestA, digestB);
  }

  public void reset() {
    jsecMD.reset();
  }

  public String getAlgorithm() {
    return jsecMD.getAlgorithm();
  }

  public int getDigestLength() {
    // MD5 and SHA are answered directly as 16 and 20 bytes; any other name, including SHA-1, asks
    // the wrapped digest.
    if (jsecMD.getAlgorithm().equals("MD5"))
      return 16;
    if (jsecMD.getAlgorithm().equals("SHA"))
      return 20;
    return jsecMD.getDigestLength();
  }

  public Object clone() throws CloneNotSupportedException {
    // Fallback subclasses leave jsecMD null; Object.clone then succeeds only if the subclass
    // implements Cloneable.
    if (jsecMD == null)
      return super.clone();
    return new MessageDigest((java.security.MessageDigest) jsecMD.clone());
  }
}
