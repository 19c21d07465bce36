/*
 * Generates RSA key pairs by delegating to the JDK RSA KeyPairGenerator, which either initialize
 * overload must configure before genKeyPair. One overload takes the modulus size and public
 * exponent from RSAParameters; the other takes only a key size and leaves the exponent to the JDK.
 */
package com.zalmerix.tls.provider.kpg;

import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Built-in RSA key pairs.
 */
public class ECCpresso_RSA_KPG extends KeyPairGenerator {
  private final java.security.KeyPairGenerator kpg;

  public ECCpresso_RSA_KPG() throws NoSuchAlgorithmException {
    kpg = java.security.KeyPairGenerator.getInstance("RSA");
  }

  public void initialize(RSAParameters parameters, SecureRandom random) {
    try {
      // The int exponent is widened to BigInteger; for example, 2048 bits with exponent 65537
      // requests exactly that exponent.
      kpg.initialize(new RSAKeyGenParameterSpec(parameters.getModulusBits(),
          BigInteger.valueOf(parameters.getPublicExponent())), random);
    } catch (InvalidAlgorithmParameterException e) {
      // This method declares no checked exceptions, so the failure is rethrown unchecked, keeping
      // only the message.
      throw new InvalidParameterException(e.getMessage());
    }
  }

  public void initialize(int keySize, SecureRandom random) {
    kpg.initialize(keySize, random);
  }

  public KeyPair genKeyPair() {
    return kpg.genKeyPair();
  }

  public String getAlgorithm() {
    return "RSA";
  }
}
