/*
 * Holds the identifier bytes of an SSL 2.0 finished message from either side: IsClient 0 makes it
 * the server's finished message, any other value the client's.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;

final class MessageFinishedVersion2 extends HandshakeMessage {
	
	  private byte[] ID;	
	  private int IsClient;  
	  MessageFinishedVersion2(int	IsClient,byte[] id) throws IOException {
	      ID= id;	  
	      this.IsClient = IsClient;	  
	  }	  
	/**
	 * Takes every byte still available on the stream as the identifier, so the stream should hold
	 * only this message body.
	 */
	MessageFinishedVersion2(int IsClient,InputStream in) throws IOException {	 
	      this.IsClient = IsClient;
	      ID = new byte[in.available()];
	      Util.readFully(ID, in);	  
	  }	
	  void initMessage() {	   
		  initBufferVersion2(16);	   
		  try {
			  buffer.write(ID);	 
		  }
		   catch (Exception ioe) {}	 
	   }
	  public int getMessageType() {   	
		  return 0;	   
		  }	
	  byte[] getID() {	        
		  return ID;	
	  }	  
	  int getHandshakeType() {	      
		  if (IsClient==0) return MessageSSL2Types.MESSAGE_SERVER_FINISHED;	   
	      else return MessageSSL2Types.MESSAGE_CLIENT_FINISHED;	  	  
	  }
}
