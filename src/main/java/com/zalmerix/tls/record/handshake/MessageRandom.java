/*
 * Holds the random value of hello messages: read as exactly 32 bytes, taken from a given array, or
 * generated as a time prefix followed by random bytes.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class MessageRandom {

  private byte[] randomBytes;

  MessageRandom(InputStream in) throws IOException {
    randomBytes = new byte[32];
    Util.readFully(randomBytes, in);
  }

  MessageRandom(byte[] randomBytes) {
    this.randomBytes = randomBytes;
  }

  MessageRandom() {
    initialize (32);
  }
  
  MessageRandom(int length) {
    initialize (length);
  } 

  byte[] getRandomBytes() {
    return randomBytes;
  }

  /**
   * Produces length bytes in total: four from the current time in whole seconds, the rest from the
   * system generator; e.g. 32 gives 28 random bytes.
   */
  private void initialize (int length) {
    try {
      byte[] randomBytes = new byte[length-4];
      TLSSystem.getRandomNumberGenerator().nextBytes(randomBytes);
      int gmtTime = (int)(System.currentTimeMillis() / 1000L);
      ByteArrayOutputStream bos = new ByteArrayOutputStream (32);
      bos.write(Util.toUInt32(gmtTime));
      bos.write(randomBytes);
      this.randomBytes = bos.toByteArray();
    } catch (IOException ioe) {}
  }

  byte[] toByteArray() {
    return getRandomBytes();
  }

}
