/*
 * Represents a server hello: protocol version, 32-byte random, session ID, 2-byte cipher suite tag
 * and a compression byte. The stream constructor reads these in that order, discarding the
 * compression byte, and initMessage writes them in the same order, always with compression method
 * 0.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.SessionID;

import java.io.IOException;
import java.io.InputStream;

final class MessageServerHello extends HandshakeMessage {

  private SessionID sessionID;
 
  private int cipherSuiteTag;
  private MessageRandom random;
  private ProtocolVersion protocolVersion;

  MessageServerHello(SessionID sessionID, int cipherSuiteTag, MessageRandom random, ProtocolVersion protocolVersion) {
    this.sessionID = sessionID;
    this.cipherSuiteTag = cipherSuiteTag;
    this.random = random;
    this.protocolVersion = protocolVersion;
  }

  MessageServerHello(InputStream in) throws IOException {

    protocolVersion = new ProtocolVersion(in);
    random = new MessageRandom(in);
    sessionID = new SessionID(in);
    // The suite tag is read high byte first; e.g. bytes 0x00, 0x35 give 0x0035.
    cipherSuiteTag =  in.read() << 8;
    cipherSuiteTag |= in.read();
    // compression method, ignored
    in.read();
  }

  void initMessage() {
    initBuffer (2 + 32 + 32 + 1 + 1);
    try {
      byte[] versionBytes = protocolVersion.toByteArray();
      byte[] randomBytes = random.toByteArray();
      byte[] sessionIDBytes = sessionID.toByteArray();
      buffer.write (versionBytes);
      buffer.write (randomBytes);
      buffer.write (sessionIDBytes);
      // write(int) keeps only the low eight bits, so shifting by 8 writes the high byte first,
      // matching the parser.
      buffer.write (cipherSuiteTag >> 8);
      buffer.write (cipherSuiteTag);
      buffer.write (0);
    } catch (IOException ioe) {}
  } 

  SessionID getSessionID() {
    return sessionID;
  }

  MessageRandom getRandom() {
    return random;
  }

  ProtocolVersion getProtocolVersion() {
    return protocolVersion;
  }

  int getCipherSuiteTag() {
    return cipherSuiteTag;
  }

  int getHandshakeType() { 
    return SERVER_HELLO;
  }
}
