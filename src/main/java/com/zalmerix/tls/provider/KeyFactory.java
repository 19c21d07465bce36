/*
 * Turns encoded key bytes into JCA PrivateKey and PublicKey objects. It uses a JCA KeyFactory when
 * one exists, and the ECCpresso, JSAFE or DSA subclasses otherwise. createPrivateKey picks a
 * decoder by encoding name: PKCS#8 goes straight to the JCA factory, while PKCS#1 RSA and the two
 * DSA forms are first parsed into key specs by the protected decode helpers. Parse and spec
 * failures are swallowed and reported as a null return, so callers must check for null.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.openssl.PEMDSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.tls.provider.kf.DSAKeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_ECKeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_RSAKeyFactory;
import com.zalmerix.tls.provider.kf.JSAFE_RSAKeyFactory;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFactory {
  public static final String ENC_PKCS8 = "pkcs8";
  public static final String ENC_DSA_PKCS8 = "dsa_pkcs8";
  public static final String ENC_RSA_PKCS1 = "rsa_pkcs1";
  public static final String ENC_DSA_OPENSSL_DER = "dsa_openssl_asn1";
  /**
   * No branch of createPrivateKey handles this constant or ENC_ECC_SEC1, so both make it return
   * null.
   */
  public static final String ENC_ECC_RAW = "ecc_raw";
  public static final String ENC_ECC_SEC1 = "ecc_sec1";
  private java.security.KeyFactory jcaKF;

  private KeyFactory(java.security.KeyFactory keyFactory) {
    jcaKF = keyFactory;
  }

  /**
   * The fallback subclasses use this constructor, so jcaKF stays null for them.
   */
  protected KeyFactory() {
  }

  public static final KeyFactory getInstance(String algo) throws NoSuchAlgorithmException {
    try {
      // Only the exact name EC is kept out of JCA; ECDSA and ECDH still try JCA first and reach
      // the ECCpresso factory only if that lookup fails.
      if (algo.equalsIgnoreCase("EC")) {
        throw new NoSuchAlgorithmException();
      }
      java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance(algo);
      return new KeyFactory(keyFactory);
    } catch (Throwable e) {
      try {
        if (algo.equalsIgnoreCase("EC") || algo.equalsIgnoreCase("ECDSA") || algo.equalsIgnoreCase("ECDH")) {
          return new ECCpresso_ECKeyFactory();
        }
        // RSA tries ECCpresso and then JSAFE, swallowing each constructor failure; DSA has a
        // single fallback.
        if (algo.equalsIgnoreCase("RSA")) {
          try {
            return new ECCpresso_RSAKeyFactory();
          } catch (Throwable e1) {
          }
          try {
            return new JSAFE_RSAKeyFactory();
          } catch (Throwable e2) {
          }
        } else if (algo.equalsIgnoreCase("DSA")) {
          return new DSAKeyFactory();
        }
      } catch (Throwable e1) {
      }
      // This is reached when no fallback applies or when both RSA fallbacks failed.
      throw new NoSuchAlgorithmException(algo + " " + Resources.getMessage("84"));
    }
  }

  public PrivateKey createPrivateKey(byte[] encoded, String encoding) {
    try {
      // A null encoding is treated as PKCS#8.
      if (encoding == null || encoding.equals("pkcs8")) {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
        return jcaKF.generatePrivate(spec);
      }
      if (encoding.equals("rsa_pkcs1")) {
        RSAPrivateCrtKeySpec rsa = decodePKCS1RSAPrivateKey(encoded);
        return jcaKF.generatePrivate(rsa);
      }
      if (encoding.equals("dsa_pkcs8")) {
        DSAPrivateKeySpec dsa = decodePKCS8DSAPrivateKey(encoded);
        return jcaKF.generatePrivate(dsa);
      }
      if (encoding.equals("dsa_openssl_asn1")) {
        DSAPrivateKeySpec dsa = decodePEMDSAPrivateKey(encoded);
        return jcaKF.generatePrivate(dsa);
      }
    } catch (CertificateParsingException cpe) {
    } catch (InvalidKeySpecException kspec) {
    }
    // Unknown encodings and swallowed parse or spec errors all end here.
    return null;
  }

  /**
   * PKCS#8 wraps the PKCS#1 structure, so the PrivateKeyInfo envelope is decoded first and its raw
   * key is passed to the PKCS#1 decoder.
   */
  protected RSAPrivateCrtKeySpec decodePKCS8RSAPrivateKey(byte[] data) throws CertificateParsingException {
    PrivateKeyInfo info = new PrivateKeyInfo();
    info.decode(data);
    return decodePKCS1RSAPrivateKey(info.getRawKey());
  }

  protected RSAPrivateCrtKeySpec decodePKCS1RSAPrivateKey(byte[] data) throws CertificateParsingException {
    RSAPrivateKey key = new RSAPrivateKey();
    key.decode(data);
    return key.getKeySpec();
  }

  protected DSAPrivateKeySpec decodePKCS8DSAPrivateKey(byte[] data) throws CertificateParsingException {
    PrivateKeyInfo info = new PrivateKeyInfo();
    info.decode(data);
    return info.getDSAKeySpec();
  }

  protected DSAPrivateKeySpec decodePEMDSAPrivateKey(byte[] data) throws CertificateParsingException {
    PEMDSAPrivateKey key = new PEMDSAPrivateKey();
    key.decode(data);
    return key.getKeySpec();
  }

  public PublicKey createPublicKey(byte[] encoded, String encoding) {
    try {
      // The encoding argument is not consulted; the bytes are always read as an X.509
      // SubjectPublicKeyInfo.
      X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
      return jcaKF.generatePublic(spec);
    } catch (InvalidKeySpecException e) {
      return null;
    }
  }

  public PublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {
    try {
      // Only factories that accept RSAPublicKeySpec succeed; others throw InvalidKeySpecException,
      // which becomes null.
      return jcaKF.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    } catch (InvalidKeySpecException e) {
      return null;
    }
  }
}
