/*
 * Gives the TLS layer RSA, DH and ECDSA key-pair generators. It wraps a JCA generator where one is
 * accepted and falls back to the ECCpresso or JSAFE subclasses otherwise. After getInstance,
 * callers call one initialize overload and then genKeyPair; the overloads translate this package's
 * DHParameters and RSAParameters into what the JCA generator takes.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.kpg.ECCpresso_DHKeyPairGenerator;
import com.zalmerix.tls.provider.kpg.ECCpresso_ECDSAKeyPairGenerator;
import com.zalmerix.tls.provider.kpg.ECCpresso_RSA_KPG;
import com.zalmerix.tls.provider.kpg.JSAFE_RSAKeyPairGenerator;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.spec.DHParameterSpec;

public class KeyPairGenerator {
  /**
   * This field is package-private, and the protected constructor used by the fallback subclasses
   * leaves it null.
   */
  java.security.KeyPairGenerator jcaKPG;

  protected KeyPairGenerator() {
  }

  private KeyPairGenerator(java.security.KeyPairGenerator keyPairGenerator) {
    jcaKPG = keyPairGenerator;
  }

  public String getAlgorithm() {
    return jcaKPG.getAlgorithm();
  }

  public static KeyPairGenerator getInstance(String algo) throws NoSuchAlgorithmException {
    try {
      java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance(algo);
      // ECDSA from a provider whose name starts with the refused prefix is rejected; this name
      // check is case-sensitive, unlike the fallback match below.
      if (algo.equals("ECDSA")) {
        if (kpg.getProvider().toString().startsWith("IAIK")) {
          throw new Exception();
        }
      }
      // DH always goes to the ECCpresso generator, even when JCA supplies one.
      if (algo.equalsIgnoreCase("DH") || algo.equalsIgnoreCase("DiffieHellman")) {
        throw new Exception();
      }
      return new KeyPairGenerator(kpg);
    } catch (Throwable e) {
      try {
        if (algo.equalsIgnoreCase("DH") || algo.equalsIgnoreCase("DiffieHellman"))
          return new ECCpresso_DHKeyPairGenerator();
        // RSA_EXPORT shares the RSA fallbacks, trying ECCpresso and then JSAFE.
        if (algo.equalsIgnoreCase("RSA") || algo.equalsIgnoreCase("RSA_EXPORT")) {
          try {
            return new ECCpresso_RSA_KPG();
          } catch (Throwable e2) {
          }
          try {
            return new JSAFE_RSAKeyPairGenerator();
          } catch (Throwable e2) {
          }
        } else if (algo.equalsIgnoreCase("ECDSA")) {
          return new ECCpresso_ECDSAKeyPairGenerator();
        }
      } catch (NoClassDefFoundError | ClassNotFoundException e2) {
      }
      // In the DH and ECDSA branches only missing-class failures are swallowed; other exceptions
      // from those constructors propagate instead of this one.
      throw new NoSuchAlgorithmException(Resources.getMessage("147"));
    }
  }

  public void initialize(DHParameters parameters, SecureRandom random) throws InvalidParameterException {
    try {
      DHParameterSpec dhParameterSpec = new DHParameterSpec(parameters.getP(), parameters.getG());
      jcaKPG.initialize(dhParameterSpec, random);
    } catch (InvalidAlgorithmParameterException e) {
      // The checked exception becomes the unchecked InvalidParameterException, keeping only its
      // message.
      throw new InvalidParameterException(e.getMessage());
    }
  }

  public void initialize(RSAParameters parameters, SecureRandom random) throws InvalidParameterException {
    // Only the modulus size from RSAParameters reaches the generator.
    jcaKPG.initialize(parameters.getModulusBits(), random);
  }

  public void initialize(int keySize, SecureRandom random) {
    jcaKPG.initialize(keySize, random);
  }

  public KeyPair genKeyPair() {
    return jcaKPG.genKeyPair();
  }
}
