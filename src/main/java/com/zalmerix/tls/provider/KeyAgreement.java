/*
 * Wraps a JCE KeyAgreement for the TLS layer, but sends DH, DiffieHellman and ECDH, and any
 * refused provider, to the ECCpresso subclasses instead. On the wrapped path, init and doPhase
 * accept this package's DHPrivateKey and DHPublicKey by rebuilding them as JCE keys through a
 * DiffieHellman KeyFactory; other keys pass straight through. The call order is init, then doPhase
 * with lastPhase true, then generateSecret.
 */
package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.ka.ECCpresso_DHKeyAgreement;
import com.zalmerix.tls.provider.ka.ECCpresso_ECDHKeyAgreement;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.provider.spec.DHPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class KeyAgreement {
  private javax.crypto.KeyAgreement jceKA;

  /**
   * The ECCpresso subclasses use this constructor, so jceKA stays null for them.
   */
  protected KeyAgreement() {
  }

  private KeyAgreement(javax.crypto.KeyAgreement keyAgreement) {
    jceKA = keyAgreement;
  }

  public static final KeyAgreement getInstance(String algo) throws NoSuchAlgorithmException {
    try {
      // The lookup runs before the name checks, so for DH or ECDH both a missing and a present JCE
      // algorithm end in the fallback.
      javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance(algo);
      if (algo.equalsIgnoreCase("DH") || algo.equalsIgnoreCase("DiffieHellman") || algo.equalsIgnoreCase("ECDH")) {
        throw new Exception();
      }
      if (ka.getProvider().toString().startsWith("BC version")) {
        throw new Exception();
      }
      return new KeyAgreement(ka);
    } catch (NoClassDefFoundError | Exception e) {
      try {
        if (algo.equalsIgnoreCase("DiffieHellman") || algo.equalsIgnoreCase("DH"))
          return new ECCpresso_DHKeyAgreement();
        if (algo.equalsIgnoreCase("ECDH"))
          return new ECCpresso_ECDHKeyAgreement();
      } catch (Error | Exception e2) {
      }
      // This is reached for any other algorithm name, or when a fallback constructor throws.
      throw new NoSuchAlgorithmException(algo + Resources.getMessage("66"));
    }
  }

  public void init(Key key, SecureRandom random) throws InvalidKeyException {
    if (key instanceof DHPrivateKey) {
      DHPrivateKey dhPrivateKey = (DHPrivateKey) key;
      // The key is rebuilt from x, p and g so the JCE agreement receives a key type it accepts.
      DHPrivateKeySpec spec = new DHPrivateKeySpec(dhPrivateKey.getX(), dhPrivateKey.getP(),
          dhPrivateKey.getG());
      try {
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("DiffieHellman");
        PrivateKey privateKey = keyFactory.generatePrivate(spec);
        jceKA.init(privateKey, random);
      } catch (NoSuchAlgorithmException e) {
        // A missing DiffieHellman factory and a rejected spec both map to the same
        // InvalidKeyException message.
        throw new InvalidKeyException(Resources.getMessage("92"));
      } catch (InvalidKeySpecException e) {
        throw new InvalidKeyException(Resources.getMessage("92"));
      }
    } else
      jceKA.init(key, random);
  }

  public Key doPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
    if (key instanceof DHPublicKey) {
      DHPublicKey dhPublicKey = (DHPublicKey) key;
      // As in init, y, p and g are turned into a JCE public key before the phase runs.
      DHPublicKeySpec spec = new DHPublicKeySpec(dhPublicKey.getY(), dhPublicKey.getP(),
          dhPublicKey.getG());
      try {
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("DiffieHellman");
        PublicKey publicKey = keyFactory.generatePublic(spec);
        return jceKA.doPhase(publicKey, lastPhase);
      } catch (NoSuchAlgorithmException nsae) {
        throw new InvalidKeyException(Resources.getMessage("92"));
      } catch (InvalidKeySpecException e) {
        throw new InvalidKeyException(Resources.getMessage("92"));
      }
    }
    return jceKA.doPhase(key, lastPhase);
  }

  public byte[] generateSecret() throws IllegalStateException {
    return jceKA.generateSecret();
  }

  public String getAlgorithm() {
    return jceKA.getAlgorithm();
  }
}
