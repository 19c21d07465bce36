/*
 * Holds constant byte arrays shared by the TLS and SSL 3.0 code: ASCII PRF labels, two four-byte
 * Finished sender codes, and four MAC pad blocks built once by pad.
 */
package com.zalmerix.tls.provider;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Labels of the TLS 1.0 PRF, the SSL 3.0 Finished senders and the SSL 3.0 MAC pads.
 */
public interface CryptoLabels {
  byte[] MASTER_SECRET = "master secret".getBytes(StandardCharsets.US_ASCII);
  byte[] CLIENT_FINISHED = "client finished".getBytes(StandardCharsets.US_ASCII);
  byte[] SERVER_FINISHED = "server finished".getBytes(StandardCharsets.US_ASCII);
  byte[] SSL3_CLIENT_FINISHED = {0x43, 0x4C, 0x4E, 0x54};
  byte[] SSL3_SERVER_FINISHED = {0x53, 0x52, 0x56, 0x52};
  byte[] SSL3_IPAD_MD5 = pad(0x36, 48);
  byte[] SSL3_OPAD_MD5 = pad(0x5C, 48);
  byte[] SSL3_IPAD_SHA = pad(0x36, 40);
  byte[] SSL3_OPAD_SHA = pad(0x5C, 40);

  /**
   * Returns a new array of length bytes, each holding the low byte of value; for example,
   * pad(0x36, 48) gives 48 equal bytes.
   */
  private static byte[] pad(int value, int length) {
    byte[] pad = new byte[length];
    Arrays.fill(pad, (byte) value);
    return pad;
  }
}
