/*
 * Wraps an ECPublicKeySpec and converts it into BouncyCastle public key parameters for the
 * agreement and signature code; format and encoding come from the spec.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * EC public key of the built-in provider; its encoding is the X9.62 point.
 */
public class ECCpresso_ECPublicKey implements ECPublicKey {
  private final ECPublicKeySpec spec;

  public ECCpresso_ECPublicKey(ECPublicKeySpec spec) {
    this.spec = spec;
  }

  public ECPublicKeyParameters getKeyParameters() {
    // Pairs the spec's point W with its curve domain, building a new parameters object on each
    // call.
    return new ECPublicKeyParameters(spec.getW(), spec.getECParams().getDomain());
  }

  public String getAlgorithm() {
    return "EC";
  }

  public String getFormat() {
    return spec.getFormat();
  }

  public byte[] getEncoded() {
    return spec.getEncoded();
  }
}
