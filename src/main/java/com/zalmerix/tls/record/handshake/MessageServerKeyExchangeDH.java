/*
 * Holds a Diffie-Hellman server key exchange: prime p, generator g and public value y, each a
 * 16-bit length-prefixed unsigned integer, plus an optional signature. Parsing keeps both the
 * numbers, as a DHPublicKey and DHParameters, and the raw parameter bytes for signature checks.
 * initMessage writes the raw bytes followed by the signature.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPublicKey;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

final class MessageServerKeyExchangeDH extends HandshakeMessage {
  private BigInteger p;
  private BigInteger g;
  private BigInteger y;
  private DHPublicKey key;
  private DHParameters params;
  private byte[] message;
  private byte[] signature;

  MessageServerKeyExchangeDH(byte[] message, byte[] signature) {
    this.message = message;
    this.signature = signature;
  }

  /**
   * The stream's reset position must be the start of p, since the raw bytes are reread from there.
   */
  MessageServerKeyExchangeDH(ByteArrayInputStream in) throws IOException {
    byte[] pBytes = Util.readBytesLength16(in);
    p = new BigInteger(1, pBytes);
    byte[] gBytes = Util.readBytesLength16(in);
    g = new BigInteger(1, gBytes);
    byte[] yBytes = Util.readBytesLength16(in);
    y = new BigInteger(1, yBytes);
    
      // Having read the parameters, reset the input stream and
      // extract the raw bytes for signature verification
      in.reset();
      // The three values plus their three 2-byte length prefixes; e.g. a 128-byte p, 1-byte g and
      // 128-byte y give 263 bytes.
      message = new byte[pBytes.length + gBytes.length + yBytes.length + 6];
      Util.readFully(message, in);
      // With no bytes left, signature stays null.
      if (in.available() > 0) {
         signature = Util.readBytesLength16(in);
      }
      key = new DHPublicKey(y, p, g);
      params = new DHParameters (p, g);
  }

  /**
   * Requires a non-null signature, since its length is part of the buffer size.
   */
  void initMessage() {
    try {
      initBuffer(message.length + signature.length);
      buffer.write (message);
      buffer.write (signature);
    } catch (IOException ioe) {}
  }

  BigInteger getP() {
    return p;
  }
  
  BigInteger getG() {
    return g;
  }
  
  BigInteger getY() {
    return y;
  }
  
  DHPublicKey getDHPublicKey() {
     return key;
  }
  
  DHParameters getDHParameters() {
     return params;
  }
  
  byte[] getDHMessage() {
     return message;
  }

  byte[] getSignature() {
    return signature;
  }

  int getHandshakeType() {
    return SERVER_KEY_EXCHANGE;
  }
}
