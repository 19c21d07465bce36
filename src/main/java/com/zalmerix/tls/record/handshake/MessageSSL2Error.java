/*
 * Carries a 16-bit SSL 2.0 error code, which initMessage writes as the whole message body.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.alert.Alert;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class MessageSSL2Error extends HandshakeMessage {

  private int error;
  /**
   * Defaults to fatal; only the two-argument constructor changes it, so a parsed message always
   * reports fatal.
   */
  private int severity = Alert.FATAL;

  MessageSSL2Error(int error) {
    this.error = error;
  }
  
  MessageSSL2Error(int severity, int error){
	this.severity = severity;
	this.error = error;
  }
  
  MessageSSL2Error(ByteArrayInputStream in) throws IOException {
    this.error = Util.readUInt16(in);
  }

  void initMessage() {
    initBufferVersion2 (2);
    try {
      Util.writeUInt16 (error, buffer);
    } catch (IOException ioe) {}
  }
  
  int getHandshakeType() {
    return MessageSSL2Types.MESSAGE_ERROR;
  }

  int getError() {
    return error;
  }

  int getSeverity() {
    return severity;
  }
  
  public int getMessageType() {
	return 0;  
  }
}
