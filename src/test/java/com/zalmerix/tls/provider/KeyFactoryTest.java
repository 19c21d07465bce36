/*
 * Checks that KeyFactory builds private and public keys from each encoded form found in the test
 * PKI files, and that every key matches the certificate it belongs to. RSA keys are matched by
 * modulus, DSA by recomputing y = g^x mod p, and EC keys through ecdsaPair, which signs with one
 * key and verifies with the other. Pem.read supplies the DER blocks, and certificates are parsed
 * with X509V3CertImpl for the reference public keys. A KeyFactory.ENC_ constant names the input
 * format, and null is passed for PKCS#8, SubjectPublicKeyInfo and the raw EC point.
 */
package com.zalmerix.tls.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.security.sslplus.EncryptedPrivateKey;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

class KeyFactoryTest {

  /**
   * Parses the first CERTIFICATE block of a PKI file and returns its subject public key.
   */
  private static PublicKey certificateKey(String file) throws Exception {
    return new X509V3CertImpl(Pem.read(file, "CERTIFICATE")).getPublicKey();
  }

  /**
   * Signs a fixed 20-byte value with the private key and verifies it with the public key, so it
   * returns true only if the two keys form a pair.
   */
  private static boolean ecdsaPair(PrivateKey privateKey, PublicKey publicKey) throws Exception {
    // An all-zero 20-byte value, the size of a SHA-1 digest.
    byte[] digest = new byte[20];
    Signature signer = Signature.getInstance("ECDSA");
    signer.initSign(privateKey, new SecureRandom());
    signer.update(digest);
    Signature verifier = Signature.getInstance("ECDSA");
    verifier.initVerify(publicKey);
    verifier.update(digest);
    return verifier.verify(signer.sign());
  }

  @Test
  void privateKeysFromEachEncodingMatchTheirCertificates() throws Exception {
    RSAPublicKey rsa = (RSAPublicKey) certificateKey("rsa.pem");
    PrivateKey pkcs1 = KeyFactory.getInstance("RSA").createPrivateKey(Pem.read("rsa.key", "RSA PRIVATE KEY"),
        KeyFactory.ENC_RSA_PKCS1);
    // A private RSA key matches the certificate when both have the same modulus.
    assertEquals(rsa.getModulus(), ((RSAPrivateKey) pkcs1).getModulus());

    // The client identity file holds an encrypted PKCS#8 block, which is decrypted with the test
    // password before it reaches the factory.
    EncryptedPrivateKey encrypted = new EncryptedPrivateKey();
    encrypted.decode(Pem.read("client-identity.pem", "ENCRYPTED PRIVATE KEY"));
    PrivateKey pkcs8 = KeyFactory.getInstance("RSA").createPrivateKey(encrypted.getPrivateKey("secret"), null);
    assertEquals(((RSAPublicKey) certificateKey("client-identity.pem")).getModulus(),
        ((RSAPrivateKey) pkcs8).getModulus());

    DSAPublicKey dsa = (DSAPublicKey) certificateKey("dsa.pem");
    DSAPrivateKey openssl = (DSAPrivateKey) KeyFactory.getInstance("DSA")
        .createPrivateKey(Pem.read("dsa.key", "DSA PRIVATE KEY"), KeyFactory.ENC_DSA_OPENSSL_DER);
    // The private value x fits the certificate if g^x mod p gives back the public y.
    assertEquals(dsa.getY(), dsa.getParams().getG().modPow(openssl.getX(), dsa.getParams().getP()));

    // an EC certificate's key is named "EC", and that name reaches the built-in factory
    PublicKey ec = certificateKey("ec.pem");
    // The SEC1 bytes are reused below to build the PKCS#8 case, so both paths must accept the same
    // key.
    byte[] sec1 = Pem.read("ec.key", "EC PRIVATE KEY");
    assertTrue(ecdsaPair(KeyFactory.getInstance("ECDSA").createPrivateKey(sec1, KeyFactory.ENC_ECC_SEC1), ec));
    // Wraps the SEC1 bytes in a PrivateKeyInfo under the given algorithm identifier with no
    // parameters.
    byte[] ecPkcs8 = new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.10045.2.1", null), sec1).encode();
    assertTrue(ecdsaPair(KeyFactory.getInstance(ec.getAlgorithm()).createPrivateKey(ecPkcs8, null), ec));
  }

  @Test
  void publicKeysFromSubjectPublicKeyInfoAndTheRawPoint() throws Exception {
    // Each name serves as the file prefix and, upper-cased, as the factory name "RSA" or "DSA".
    for (String name : new String[] {"rsa", "dsa"}) {
      X509V3CertImpl cert = new X509V3CertImpl(Pem.read(name + ".pem", "CERTIFICATE"));
      byte[] spki = cert.getCertificate().getPublicKeyInfo().encode();
      PublicKey key = KeyFactory.getInstance(name.toUpperCase()).createPublicKey(spki, null);
      // The key must encode back to the exact input bytes.
      assertArrayEquals(spki, key.getEncoded());
    }
    SubjectPublicKeyInfo info = new X509V3CertImpl(Pem.read("ec.pem", "CERTIFICATE")).getCertificate().getPublicKeyInfo();
    KeyFactory ec = KeyFactory.getInstance("EC");
    PublicKey fromInfo = ec.createPublicKey(info.encode(), null);
    // getKey gives only the key bits without the algorithm identifier, and the factory must build
    // the same key from them.
    PublicKey fromPoint = ec.createPublicKey(info.getKey(), null);
    assertArrayEquals(fromInfo.getEncoded(), fromPoint.getEncoded());
    PrivateKey privateKey = ec.createPrivateKey(Pem.read("ec.key", "EC PRIVATE KEY"), KeyFactory.ENC_ECC_SEC1);
    // The private key from SEC1 must pair with the key built from the bare point.
    assertTrue(ecdsaPair(privateKey, fromPoint));
  }
}
