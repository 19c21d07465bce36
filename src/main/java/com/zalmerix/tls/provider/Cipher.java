/*
 * Wraps a JCE cipher obtained through WLCipher for the TLS layer. When that lookup fails or comes
 * from a refused provider, it falls back to the NullCipher, ECCpresso or JSAFE subclasses.
 * getInstance chooses the path, and the JCE wrapper forwards init, update and doFinal to the held
 * cipher, turning checked failures into IllegalStateException. Callers call getInstance, then one
 * init, then any number of updates and a doFinal.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.provider.cipher.ECCpresso_AESCBCNoPad;
import com.zalmerix.tls.provider.cipher.ECCpresso_RC4;
import com.zalmerix.tls.provider.cipher.ECCpresso_RSACipher;
import com.zalmerix.tls.provider.cipher.JSAFE_RSA;
import com.zalmerix.tls.provider.cipher.NullCipher;
import com.zalmerix.tls.provider.cipher.des.ECCpresso_DESCBCNoPad;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import weblogic.jce.WLCipher;

public class Cipher implements CryptoNames {
  /**
   * These equal javax.crypto.Cipher's ENCRYPT_MODE and DECRYPT_MODE, which matters because init
   * passes the mode through unchanged.
   */
  public static final int ENCRYPT_MODE = 1;
  public static final int DECRYPT_MODE = 2;
  private static String UseCryptoProvider;
  /**
   * getInstance sets this only on the JCE path; fallback instances keep "NOTSET" unless their own
   * code changes it.
   */
  private String theTransformation = "NOTSET";

  public String getTransformation() {
    return theTransformation;
  }

  public void setTransformation(String transformation) {
    theTransformation = transformation;
  }

  private javax.crypto.Cipher jceCipher;

  private Cipher(javax.crypto.Cipher cipher) {
    jceCipher = cipher;
  }

  /**
   * The fallback subclasses use this constructor, which leaves jceCipher null, so any method they
   * don't override would throw NullPointerException.
   */
  protected Cipher() {
  }

  public static final Cipher getInstance(String transformation) throws NoSuchAlgorithmException {
    try {
      Cipher handle = null;
      // The returned cipher is discarded; only a thrown exception matters here, and it sends
      // RSA/ECB/PKCS1Padding to the fallback chain.
      if (transformation.equals("RSA/ECB/PKCS1Padding")) {
        WLCipher.getInstance("RSA");
      }
      javax.crypto.Cipher jceCipher;
      // Bare names are matched case-sensitively and widened to CBC without padding, so "AES"
      // becomes "AES/CBC/NoPadding" and callers must supply whole blocks.
      if (transformation.equals("DES") || transformation.equals("DESede") || transformation.equals("AES")) {
        jceCipher = WLCipher.getInstance(transformation + "/CBC/NoPadding");
      } else
        jceCipher = WLCipher.getInstance(transformation);

      // A provider whose name starts with this prefix is refused by throwing, which routes the
      // request into the same fallback as a failed lookup.
      if (jceCipher.getProvider().toString().startsWith("BC version")) {
        throw new IllegalArgumentException();
      }
      handle = new Cipher(jceCipher);
      handle.setTransformation(transformation);
      return handle;
    } catch (Throwable e) {
      try {
        if (transformation.equalsIgnoreCase("NullCipher"))
          return new NullCipher();
        if (transformation.equalsIgnoreCase("RC4"))
          return new ECCpresso_RC4();
        if (transformation.equalsIgnoreCase("DES"))
          return new ECCpresso_DESCBCNoPad("DES");
        if (transformation.equalsIgnoreCase("AES"))
          return new ECCpresso_AESCBCNoPad();
        if (transformation.equalsIgnoreCase("DESede")) {
          return new ECCpresso_DESCBCNoPad("TDES");
        }
        // RSA tries ECCpresso first and then JSAFE; a failure in either constructor is swallowed
        // so the next one can be tried.
        if (transformation.equals("RSA/ECB/PKCS1Padding") || transformation.equals("RSA/ECB/NoPadding")) {
          try {
            return new ECCpresso_RSACipher(transformation);
          } catch (Throwable e1) {
          }
          try {
            return new JSAFE_RSA(transformation);
          } catch (Throwable e2) {
          }
        }
      } catch (Throwable e1) {
      }
      throw new NoSuchAlgorithmException(transformation + Resources.getMessage("84"));
    }
  }

  public int getBlockSize() {
    return jceCipher.getBlockSize();
  }

  public int getOutputSize(int inputLen) {
    return jceCipher.getOutputSize(inputLen);
  }

  public void init(int mode, Key key, byte[] iv) {
    try {
      // A block size of 0 means a stream cipher such as RC4, which takes no IV; for block ciphers
      // a null iv makes IvParameterSpec throw, and that surfaces as IllegalStateException.
      IvParameterSpec ivParam = jceCipher.getBlockSize() == 0 ? null : new IvParameterSpec(iv);
      // The encoded bytes are copied into a new SecretKeySpec, so the cipher holds its own array.
      Key clonedKey = new SecretKeySpec(key.getEncoded().clone(), key.getAlgorithm());
      jceCipher.init(mode, clonedKey, ivParam);
    } catch (Exception e) {
      // initialization failures are reported to the caller
      throw new IllegalStateException(e.getMessage());
    }
  }

  public byte[] update(byte[] input) throws IllegalStateException {
    return update(input, 0, input.length);
  }

  public byte[] update(byte[] input, int offset, int len) throws IllegalStateException {
    byte[] output = jceCipher.update(input, offset, len);
    // JCE returns null when the input does not complete a block, for example 10 bytes fed to
    // AES/CBC/NoPadding; returning an empty array spares callers a null check.
    return output == null ? new byte[0] : output;
  }

  public void init(int mode, Key key, SecureRandom random) throws InvalidKeyException {
    // Unlike the IV overload, this passes the key without copying it and lets InvalidKeyException
    // reach the caller.
    jceCipher.init(mode, key, random);
  }

  public byte[] doFinal(byte[] input, int offset, int len) throws IllegalStateException {
    try {
      return jceCipher.doFinal(input, offset, len);
    } catch (Exception e) {
      // Only the message is kept; under NoPadding, a total length that is not a block multiple
      // ends up here.
      throw new IllegalStateException(e.getMessage());
    }
  }
}
