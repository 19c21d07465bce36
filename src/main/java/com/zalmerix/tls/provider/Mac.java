/*
 * Supplies MACs, preferring a JCE Mac but refusing several providers by name prefix. Otherwise it
 * builds a NullMac, or an HMAC, SSL3 or SSL2 record MAC over this package's MessageDigest. On the
 * JCE path every operation forwards to the held Mac. init must come before update and doFinal, and
 * doFinal or reset starts a new computation.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.tls.provider.mac.HMAC;
import com.zalmerix.tls.provider.mac.NullMac;
import com.zalmerix.tls.provider.mac.SSL2RecordMac;
import com.zalmerix.tls.provider.mac.SSL3RecordMac;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class Mac implements Cloneable {
  private javax.crypto.Mac jceMac;

  private Mac(javax.crypto.Mac jceMac) {
    this.jceMac = jceMac;
  }

  /**
   * The fallback subclasses use this constructor, so jceMac stays null for them.
   */
  protected Mac() {
  }

  public String getAlgorithm() {
    return jceMac.getAlgorithm();
  }

  public static final Mac getInstance(String algo) throws NoSuchAlgorithmException {
    try {
      javax.crypto.Mac jceMac = javax.crypto.Mac.getInstance(algo);
      String providerName = jceMac.getProvider().toString();
      // Any provider whose name starts with one of these prefixes, including the platform's own
      // SunJCE, is refused by throwing, which sends the request to the fallbacks below.
      if (providerName.startsWith("SunJCE")) {
        throw new Exception();
      }
      if (providerName.startsWith("IAIK")) {
        throw new Exception();
      }
      if (providerName.startsWith("JsafeJCE")) {
        throw new Exception();
      }
      if (providerName.startsWith("nCipherKM")) {
        throw new Exception();
      }
      if (providerName.startsWith("BC version")) {
        throw new Exception();
      }
      return new Mac(jceMac);
    } catch (java.lang.Error | java.lang.Exception ignored) {
      try {
        if (algo.equalsIgnoreCase("NullMac")) {
          return new NullMac();
        }
        // Both the HMAC name and the bare digest name select HMAC, and MD5 and SHA-1 both get the
        // same 64.
        if (algo.equalsIgnoreCase("HmacMD5") || algo.equalsIgnoreCase("MD5")) {
          MessageDigest md = MessageDigest.getInstance("MD5");
          return new HMAC(md, 64);
        }
        if (algo.equalsIgnoreCase("HmacSHA1") || algo.equalsIgnoreCase("SHA")) {
          MessageDigest md = MessageDigest.getInstance("SHA");
          return new HMAC(md, 64);
        }
        // The SSL3 and SSL2 names build the matching record MAC over MD5 or SHA.
        if (algo.equalsIgnoreCase("SSL3MAC_SHA")) {
          MessageDigest md = MessageDigest.getInstance("SHA");
          return new SSL3RecordMac(md);
        }
        if (algo.equalsIgnoreCase("SSL3MAC_MD5")) {
          MessageDigest md = MessageDigest.getInstance("MD5");
          return new SSL3RecordMac(md);
        }
        if (algo.equalsIgnoreCase("SSL2MAC_SHA")) {
          MessageDigest md = MessageDigest.getInstance("SHA");
          return new SSL2RecordMac(md);
        }
        if (algo.equalsIgnoreCase("SSL2MAC_MD5")) {
          MessageDigest md = MessageDigest.getInstance("MD5");
          return new SSL2RecordMac(md);
        }
      } catch (java.lang.Throwable e) {
      }
    }
    // This is reached when the fallback matched no name or a fallback construction threw.
    throw new NoSuchAlgorithmException();
  }

  public int getMacLength() {
    return jceMac.getMacLength();
  }

  public void init(Key key) throws InvalidKeyException {
    String algo = getAlgorithm();
    // The key bytes are copied and relabelled with this Mac's algorithm, so a key with a different
    // algorithm label still initialises it.
    byte[] secret = key.getEncoded().clone();
    Key clonedKey = new SecretKeySpec(secret, algo);
    jceMac.init(clonedKey);
  }

  public void update(byte input) throws IllegalStateException {
    jceMac.update(input);
  }

  public void update(byte[] input) throws IllegalStateException {
    jceMac.update(input);
  }

  public void update(byte[] input, int offset, int len) throws IllegalStateException {
    jceMac.update(input, offset, len);
  }

  public byte[] doFinal() throws IllegalStateException {
    return jceMac.doFinal();
  }

  public byte[] doFinal(byte[] input) throws IllegalStateException {
    // Because this goes through this class's update and doFinal, subclass overrides of either are
    // honoured.
    update(input);
    return doFinal();
  }

  public void reset() {
    jceMac.reset();
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy continues independently of this one; it throws CloneNotSupportedException if the
    // JCE Mac cannot be cloned.
    return new Mac((javax.crypto.Mac) jceMac.clone());
  }
}
