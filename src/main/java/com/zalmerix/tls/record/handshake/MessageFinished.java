/*
 * Holds the verify data of a Finished handshake message: read from a stream as 36 bytes for SSL
 * 3.0 and 12 bytes for any other version, or given directly, and written back unchanged as the
 * body by initMessage.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;

import java.io.IOException;
import java.io.InputStream;

final class MessageFinished extends HandshakeMessage {

  private byte[] data;

  MessageFinished(byte[] data) {
    this.data = data;
  }

  MessageFinished(InputStream in, ProtocolVersion version) {
    try {
      if ( version.equals(ProtocolVersions.SSL30) )
        data = new byte[36];
      else
        data = new byte[12];
      in.read(data);
    } catch (IOException ioe) {}
  }

  void initMessage() {
    initBuffer (data.length);
    try {
      buffer.write (data);
    } catch (IOException ioe) {}
  }

  byte[] getVerifyData() {
    return data;
  }

  int getHandshakeType() {
    return FINISHED;
  }
}
