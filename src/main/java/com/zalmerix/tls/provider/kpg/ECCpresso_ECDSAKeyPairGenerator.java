/*
 * Generates EC key pairs on the curve that CurveList returns for ImplicitlyCA, using a
 * BouncyCastle generator. initialize must run before genKeyPair, because it seeds the generator
 * with that curve's domain and the random source. Each generated pair is converted from
 * BouncyCastle parameters into the provider's own specs and EC key classes.
 */
package com.zalmerix.tls.provider.kpg;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.security.KeyPair;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * Built-in EC key pairs on the default curve (sect163k1).
 */
public final class ECCpresso_ECDSAKeyPairGenerator extends KeyPairGenerator {
  /**
   * Looked up once per instance. The generator's domain and both key specs use this same params
   * object, so a pair's keys always refer to one curve.
   */
  private final ECParams params = CurveList.byName("ImplicitlyCA");
  private final ECKeyPairGenerator generator = new ECKeyPairGenerator();

  public ECCpresso_ECDSAKeyPairGenerator() throws ClassNotFoundException {
  }

  /**
   * The key size is not used: keys are on the default curve.
   */
  public void initialize(int keySize, SecureRandom random) {
    // keySize is ignored, and calling initialize again only replaces the random source.
    generator.init(new ECKeyGenerationParameters(params.getDomain(), random));
  }

  public KeyPair genKeyPair() {
    AsymmetricCipherKeyPair pair = generator.generateKeyPair();
    // The private scalar d and the public point Q are wrapped in specs built from the same params.
    ECPrivateKeySpec privateKey = new ECPrivateKeySpec(0, ((ECPrivateKeyParameters) pair.getPrivate()).getD(), params);
    ECPublicKeySpec publicKey = new ECPublicKeySpec(params, ((ECPublicKeyParameters) pair.getPublic()).getQ());
    return new KeyPair(new ECCpresso_ECPublicKey(publicKey), new ECCpresso_ECPrivateKey(privateKey));
  }

  public String getAlgorithm() {
    return "ECDSA";
  }
}
