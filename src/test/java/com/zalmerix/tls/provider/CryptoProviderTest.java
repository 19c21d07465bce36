/*
 * Checks the package's MAC, digest, cipher, key-pair, signature and key-agreement engines against
 * fixed test vectors, against JDK engines that compute the same construction, or by round trips
 * between two parties. Unqualified engine names such as Mac and Cipher resolve to classes in this
 * package, while the JDK engines are written fully qualified and serve only as references. The
 * helpers mac, run, signAndVerify and agree feed data in several pieces or in both directions, so
 * they also test split input, reset after doFinal and symmetry. Keys and data come from one shared
 * SecureRandom, so apart from the fixed vectors only relations between outputs are asserted.
 */
package com.zalmerix.tls.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.provider.spec.DHPublicKey;
import com.zalmerix.tls.provider.spec.GenericKey;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CryptoProviderTest {
  /**
   * One generator shared by every test for keys, ivs, payloads and the random argument of each
   * init call.
   */
  private static final SecureRandom RANDOM = new SecureRandom();
  /**
   * The eight ASCII bytes used as the message in every MAC vector and as the input to the
   * signature tests.
   */
  private static final byte[] DATA = "Hi There".getBytes(StandardCharsets.US_ASCII);

  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  /**
   * Returns the MAC of DATA while checking that split input and reuse give the same result as one
   * whole call.
   */
  private static byte[] mac(String algorithm, byte[] key) throws Exception {
    Mac mac = Mac.getInstance(algorithm);
    mac.init(new SecretKeySpec(key, algorithm));
    // DATA is fed through all three update forms: bytes 0 to 2 by offset, byte 3 on its own, then
    // bytes 4 to 7 as an array.
    mac.update(DATA, 0, 3);
    mac.update(DATA[3]);
    mac.update(Arrays.copyOfRange(DATA, 4, DATA.length));
    byte[] first = mac.doFinal();
    // The second doFinal is given the whole message with no init in between, so it only matches if
    // the first doFinal kept the key and cleared the buffer.
    assertArrayEquals(first, mac.doFinal(DATA), algorithm + ": doFinal leaves the MAC keyed and reset");
    return first;
  }

  @Test
  void macsGiveTheKnownValues() throws Exception {
    // A 20-byte key of 0x0b, cut to its first 16 bytes for the MD5 vector.
    byte[] key = new byte[20];
    Arrays.fill(key, (byte) 0x0b);
    // RFC 2104 and RFC 2202 test case 1
    assertArrayEquals(hex("9294727a3638bb1c13f48ef8158bfc9d"), mac("HmacMD5", Arrays.copyOf(key, 16)));
    assertArrayEquals(hex("b617318655057264e28bc0b6fb378c8ef146be00"), mac("HmacSHA1", key));
    // 80 bytes is longer than the 64-byte SHA-1 block, which takes the key down the hashing
    // branch.
    byte[] longKey = new byte[80];
    Arrays.fill(longKey, (byte) 0xaa);
    // RFC 2202 test case 6: a key longer than the block is hashed first
    Mac hmac = Mac.getInstance("HmacSHA1");
    hmac.init(new SecretKeySpec(longKey, "HmacSHA1"));
    // This vector uses doFinal(byte[]) alone, with no update before it.
    assertArrayEquals(hex("aa4ae5e15272d00e95705637ce8a3b55ed402112"),
        hmac.doFinal("Test Using Larger Than Block-Size Key - Hash Key First".getBytes(StandardCharsets.US_ASCII)));

    // SSL 3.0: the JDK's own SslMac engines compute the same construction
    for (String[] names : new String[][] {{"SSL3MAC_MD5", "SslMacMD5"}, {"SSL3MAC_SHA", "SslMacSHA1"}}) {
      // In each pair the first name is this package's algorithm and the second is the JDK engine
      // that gives the expected value.
      javax.crypto.Mac jdk = javax.crypto.Mac.getInstance(names[1]);
      jdk.init(new SecretKeySpec(key, names[1]));
      assertArrayEquals(jdk.doFinal(DATA), mac(names[0], key), names[0]);
    }
    // SSL 2.0: hash(secret + data + sequence number)
    byte[] seq = {0, 0, 0, 7};
    for (String[] names : new String[][] {{"SSL2MAC_MD5", "MD5"}, {"SSL2MAC_SHA", "SHA-1"}}) {
      // The reference digest sees key, then DATA, then seq through digest(seq), so it expects
      // hash(key || DATA || seq).
      java.security.MessageDigest md = java.security.MessageDigest.getInstance(names[1]);
      md.update(key);
      md.update(DATA);
      Mac ssl2 = Mac.getInstance(names[0]);
      // The key is labelled "RAW" instead of the MAC name, and the Mac is still expected to accept
      // it.
      ssl2.init(new SecretKeySpec(key, "RAW"));
      ssl2.update(DATA);
      ssl2.update(seq);
      assertArrayEquals(md.digest(seq), ssl2.doFinal(), names[0]);
    }
    // A MAC of length 0 must return an empty array, not null, for any input.
    Mac nullMac = Mac.getInstance("NullMac");
    assertEquals(0, nullMac.getMacLength());
    assertEquals(0, nullMac.doFinal(DATA).length);
  }

  @Test
  void digestsGiveTheirLength() throws Exception {
    // SHA-256 yields 32 bytes, 256 bits.
    assertEquals(32, MessageDigest.getInstance("SHA-256").getDigestLength());
  }

  /**
   * Joins what each update returns and never calls doFinal, so bytes a block cipher holds back are
   * lost; the callers size their input to whole blocks for that reason.
   */
  private static byte[] run(Cipher cipher, byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.writeBytes(cipher.update(part));
    }
    return out.toByteArray();
  }

  @Test
  void recordCiphersRoundTripWithTheRecordLayersKeyAndIv() throws Exception {
    // Each entry gives an algorithm and its key length in bytes; AES appears twice to cover
    // 16-byte and 32-byte keys.
    String[][] suites = {{"RC4", "16"}, {"DES", "8"}, {"DESede", "24"}, {"AES", "16"}, {"AES", "32"}};
    for (String[] suite : suites) {
      byte[] key = new byte[Integer.parseInt(suite[1])];
      // The iv is one block long, 16 bytes for AES and 8 for DES and DESede; RC4 is handed 8 bytes
      // as well.
      byte[] iv = new byte[suite[0].equals("AES") ? 16 : 8];
      RANDOM.nextBytes(key);
      RANDOM.nextBytes(iv);
      byte[] fragment = new byte[21];
      // For block ciphers the tail brings the input to 21 + 43 = 64 bytes, a whole number of both
      // 8-byte and 16-byte blocks; RC4 gets 21 + 5 = 26 bytes.
      byte[] tail = new byte[suite[0].equals("RC4") ? 5 : 64 - fragment.length];
      RANDOM.nextBytes(fragment);
      Cipher encrypt = Cipher.getInstance(suite[0]);
      encrypt.init(Cipher.ENCRYPT_MODE, new GenericKey(key, suite[0]), iv);
      // a part shorter than a block, and an empty one, give no output but never null
      byte[] encrypted = run(encrypt, fragment, new byte[0], tail);
      // The output length must equal the input length, so no padding may be added.
      assertEquals(fragment.length + tail.length, encrypted.length, suite[0]);
      Cipher decrypt = Cipher.getInstance(suite[0]);
      decrypt.init(Cipher.DECRYPT_MODE, new GenericKey(key, suite[0]), iv);
      // The whole ciphertext goes through one update, so decryption is not expected to follow the
      // encrypt-side split.
      byte[] decrypted = run(decrypt, encrypted);
      // Only the random fragment is compared, since the tail is left as zero bytes.
      assertArrayEquals(fragment, Arrays.copyOf(decrypted, fragment.length), suite[0]);
      // The first 21 bytes must differ from the plaintext, so a cipher that copies its input fails
      // here.
      assertFalse(Arrays.equals(fragment, Arrays.copyOf(encrypted, fragment.length)), suite[0]);
      if (!suite[0].equals("RC4")) {
        // Encrypting the recovered plaintext with the JDK's CBC engine and the same key and iv
        // must give the exact ciphertext, which fixes the mode and the chaining.
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(suite[0] + "/CBC/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, suite[0]),
            new javax.crypto.spec.IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(decrypted), encrypted, suite[0] + " is CBC with the given iv");
      }
    }
    byte[] plain = "plain".getBytes(StandardCharsets.US_ASCII);
    assertArrayEquals(plain, run(Cipher.getInstance("NullCipher"), plain));
  }

  @Test
  void rsaEncryptsWithPaddingAndRawBothWays() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // A 512-bit modulus with public exponent 65537, so each RSA block is 64 bytes.
    generator.initialize(new RSAParameters(512, 65537), RANDOM);
    KeyPair pair = generator.genKeyPair();
    byte[] secret = new byte[48];
    RANDOM.nextBytes(secret);

    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic(), RANDOM);
    // 48 bytes fit in a 64-byte PKCS#1 block with room for padding.
    byte[] encrypted = cipher.doFinal(secret, 0, secret.length);
    // The same object is initialized again for the other direction, which tests that init replaces
    // the earlier mode and key.
    cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate(), RANDOM);
    assertArrayEquals(secret, cipher.doFinal(encrypted, 0, encrypted.length));

    // The block is exactly the modulus length, and block[0] stays 0, so the value is below 2^504
    // and therefore below any 512-bit modulus.
    byte[] block = new byte[64];
    block[1] = 1;
    System.arraycopy(secret, 0, block, 16, secret.length);
    Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
    // Raw RSA with the private key encrypts and the public key decrypts, the order a raw signature
    // uses.
    raw.init(Cipher.ENCRYPT_MODE, pair.getPrivate(), RANDOM);
    byte[] signed = raw.doFinal(block, 0, block.length);
    raw.init(Cipher.DECRYPT_MODE, pair.getPublic(), RANDOM);
    // The result must come back as all 64 bytes with its leading zero, so raw output is expected
    // to be padded to the modulus length.
    assertArrayEquals(block, raw.doFinal(signed, 0, signed.length));
  }

  /**
   * Signs the SHA-1 digest of DATA in two pieces, verifies it with a fresh instance in one piece,
   * then flips a bit and verifies again with the same verifier.
   */
  private static void signAndVerify(String algorithm, KeyPair pair) throws Exception {
    byte[] data = java.security.MessageDigest.getInstance("SHA-1").digest(DATA);
    Signature signer = Signature.getInstance(algorithm);
    signer.initSign(pair.getPrivate(), RANDOM);
    signer.update(data, 0, 4);
    signer.update(Arrays.copyOfRange(data, 4, data.length));
    byte[] signature = signer.sign();
    Signature verifier = Signature.getInstance(algorithm);
    verifier.initVerify(pair.getPublic());
    verifier.update(data);
    assertTrue(verifier.verify(signature), algorithm);
    // Flips the lowest bit of the first byte; reusing the verifier also needs verify to have reset
    // its state.
    data[0] ^= 1;
    verifier.update(data);
    assertFalse(verifier.verify(signature), algorithm + " refuses a changed message");
  }

  @Test
  void signaturesVerifyAndRefuseAChangedMessage() throws Exception {
    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
    // This uses the int-strength form of initialize instead of an RSAParameters object.
    rsa.initialize(512, RANDOM);
    signAndVerify("SHA1withRSA", rsa.genKeyPair());
    // The DSA key pair comes from the JDK, so the package's SHA1withDSA must accept JDK DSA keys.
    java.security.KeyPairGenerator dsa = java.security.KeyPairGenerator.getInstance("DSA");
    dsa.initialize(1024);
    signAndVerify("SHA1withDSA", dsa.generateKeyPair());
    KeyPairGenerator ec = KeyPairGenerator.getInstance("ECDSA");
    // Strength 0 is also what the ECDH part of the key-agreement test passes.
    ec.initialize(0, RANDOM);
    KeyPair pair = ec.genKeyPair();
    assertEquals("EC", pair.getPublic().getAlgorithm());
    signAndVerify("ECDSA", pair);
  }

  @Test
  void diffieHellmanPartiesAgree() throws Exception {
    // Only the (p, g) group of this JDK key is kept; both of its keys are discarded.
    java.security.KeyPairGenerator jdk = java.security.KeyPairGenerator.getInstance("DH");
    jdk.initialize(1024);
    DHParameterSpec group = ((javax.crypto.interfaces.DHPublicKey) jdk.generateKeyPair().getPublic()).getParams();
    DHParameters params = new DHParameters(group.getP(), group.getG());
    KeyPair[] pairs = new KeyPair[2];
    for (int i = 0; i < 2; i++) {
      // Both parties build their keys from the same params, which a shared secret needs.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("DiffieHellman");
      generator.initialize(params, RANDOM);
      pairs[i] = generator.genKeyPair();
    }
    // Each side combines its own private key with the other's public key, and both results must be
    // equal byte for byte.
    assertArrayEquals(agree("DiffieHellman", pairs[0], pairs[1]), agree("DiffieHellman", pairs[1], pairs[0]));

    // 2^5 mod p: the secret keeps no leading zero bytes
    KeyAgreement small = KeyAgreement.getInstance("DH");
    // The private value is 5 and the peer's public value is 2, both in the same group.
    small.init(new DHPrivateKey(BigInteger.valueOf(5), params.getP(), params.getG()), RANDOM);
    small.doPhase(new DHPublicKey(BigInteger.TWO, params.getP(), params.getG()), true);
    // p is 1024 bits, so a secret padded to p would be 128 bytes; the expected array is the single
    // byte 32.
    assertArrayEquals(new byte[] {32}, small.generateSecret());

    KeyPairGenerator ec = KeyPairGenerator.getInstance("ECDSA");
    ec.initialize(0, RANDOM);
    KeyPair a = ec.genKeyPair();
    KeyPair b = ec.genKeyPair();
    byte[] secret = agree("ECDH", a, b);
    assertEquals(21, secret.length);
    // ECDH must also agree in both directions.
    assertArrayEquals(secret, agree("ECDH", b, a));
  }

  /**
   * One-round agreement: init with the own private key, a single doPhase marked as last, then read
   * the secret.
   */
  private static byte[] agree(String algorithm, KeyPair own, KeyPair peer) throws Exception {
    KeyAgreement agreement = KeyAgreement.getInstance(algorithm);
    agreement.init(own.getPrivate(), RANDOM);
    agreement.doPhase(peer.getPublic(), true);
    return agreement.generateSecret();
  }
}
