/*
 * Wraps an ECPrivateKeySpec and converts it into BouncyCastle private key parameters for the
 * agreement and signature code; format and encoding come from the spec.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.tls.provider.interfaces.ECPrivateKey;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

/**
 * EC private key of the built-in provider.
 */
public class ECCpresso_ECPrivateKey implements ECPrivateKey {
  private final ECPrivateKeySpec spec;

  public ECCpresso_ECPrivateKey(ECPrivateKeySpec spec) {
    this.spec = spec;
  }

  public ECPrivateKeyParameters getKeyParameters() {
    // The getExp bytes are read as an unsigned big-endian number, so a first byte of 0x80 or more
    // still gives a positive scalar. A new parameters object is built on each call.
    return new ECPrivateKeyParameters(new BigInteger(1, spec.getExp()), spec.getECParams().getDomain());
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
