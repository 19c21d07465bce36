/*
 * Signs and verifies with BouncyCastle ECDSA over the provider's EC keys. initSign or initVerify
 * prepares the signer and records the curve order. update calls collect all input in a buffer, and
 * sign or verify passes the whole buffer to the signer as one message, converting between r, s and
 * their DER encoding. The buffer is cleared at init, after sign returns and after every verify,
 * whether it succeeds or throws.
 */
package com.zalmerix.tls.provider.sig;

import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;

/**
 * Built-in ECDSA over the data as given (callers pass a SHA-1 digest); signatures are DER
 * SEQUENCE { r, s }.
 */
public final class ECCpresso_ECDSASignature extends Signature {
  private final ECDSASigner signer = new ECDSASigner();
  /**
   * Holds all update input until sign or verify, because ECDSASigner takes the message in a single
   * call.
   */
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  /**
   * Curve order n, which StandardDSAEncoding needs to encode and decode r and s.
   */
  private BigInteger order;

  public void initVerify(PublicKey publicKey) throws InvalidKeyException {
    if (!(publicKey instanceof ECCpresso_ECPublicKey))
      throw new InvalidKeyException("not an EC public key");
    ECKeyParameters key = ((ECCpresso_ECPublicKey) publicKey).getKeyParameters();
    signer.init(false, key);
    // Resetting here drops any bytes left over from an earlier message.
    start(key);
  }

  public void initSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
    if (!(privateKey instanceof ECCpresso_ECPrivateKey))
      throw new InvalidKeyException("not an EC private key");
    ECKeyParameters key = ((ECCpresso_ECPrivateKey) privateKey).getKeyParameters();
    signer.init(true, new ParametersWithRandom(key, random));
    start(key);
  }

  private void start(ECKeyParameters key) {
    order = key.getParameters().getN();
    data.reset();
  }

  public void update(byte b) {
    data.write(b);
  }

  public void update(byte[] b) {
    data.write(b, 0, b.length);
  }

  public void update(byte[] b, int off, int len) {
    data.write(b, off, len);
  }

  public byte[] sign() throws SignatureException {
    // The buffer goes to the signer exactly as collected, with no hashing here.
    BigInteger[] rs = signer.generateSignature(data.toByteArray());
    // Cleared only once signing returns, so the next message under the same key starts empty.
    data.reset();
    try {
      return StandardDSAEncoding.INSTANCE.encode(order, rs[0], rs[1]);
    } catch (IOException e) {
      throw new SignatureException(e.getMessage());
    }
  }

  public boolean verify(byte[] signature) throws SignatureException {
    try {
      // Decoding failures surface as SignatureException, while a well-formed signature that does
      // not match returns false.
      BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(order, signature);
      return signer.verifySignature(data.toByteArray(), rs[0], rs[1]);
    } catch (IOException | IllegalArgumentException e) {
      throw new SignatureException(e.getMessage());
    } finally {
      // Runs on every outcome, so a failed verify leaves no stale data for the next message.
      data.reset();
    }
  }

  public String getAlgorithm() {
    return "ECDSA";
  }
}
