/*
 * Represents the SSL 2.0 server hello: a session-ID-hit flag, certificate type, protocol version
 * and three 16-bit lengths, then certificate, 3-byte cipher specs and connection ID. The stream
 * constructor parses it and keeps only the cipher suites found in the connection's enabled list.
 * The other constructor takes values for initMessage to serialize in the same order.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

final class MessageServerHelloVersion2 extends HandshakeMessage {

  private int session_ID_hit;
  private int CertificateType;
  private X509Certificate ServerCertificate;  
  /**
   * Default for the sending constructor, which takes no version.
   */
  private ProtocolVersion protocolVersion = new ProtocolVersion(0,2);  
  private CipherSuite[] cipherSuites;  
  private int cipherSuiteTag;  
  private int cipher_spec_length = 0;
  private int cert_length;
  private byte ConnectionID[];    
  MessageServerHelloVersion2(byte[] ConnectionID,
    int session_ID_hit, CipherSuite[] cipherSuites,X509Certificate cert) {
    this.ConnectionID = ConnectionID;
	this.cipherSuites = cipherSuites;
    this.session_ID_hit = session_ID_hit;
    this.ServerCertificate = cert;
  }

  /**
   * Accepts connection ID lengths from 16 to 32 bytes inclusive: 16 and 32 pass, 15 and 33 fail.
   */
  boolean IsValidConnectionID(int length)	{
	if (length > 0x000F && length < 0x0021)
		return true;
	else return false;
  } 
 
  MessageServerHelloVersion2(InputStream in, Vector enabledSuites) throws IOException {  
	this.session_ID_hit = in.read();   
	this.CertificateType = Util.readUInt8(in);   
	protocolVersion = new ProtocolVersion(in);
	int cert_length = Util.readUInt16(in);   
	int cipher_spec_length  = Util.readUInt16(in);
	int ConnectionID_length = Util.readUInt16(in);
	// Checked before any variable-length data is read, so a bad length fails before the
	// certificate is consumed.
	if (!IsValidConnectionID(ConnectionID_length))
		throw new IOException("ConnectionID length invalid");  
	if (cert_length > 0)	{
		try {   
          	byte[] certBytes = new byte[cert_length];   
         	Util.readFully(certBytes, in);   
			ServerCertificate = new X509V3CertImpl(certBytes);    
		}    
		catch (CertificateException ce)    {   
			throw new IOException(ce.getMessage());  
		}
      }  
      // Specs are read three bytes at a time, so a 9-byte list holds three; unknown specs are
      // skipped and only enabled ones are kept, in wire order.
      Vector suites = new Vector (cipher_spec_length/3);  
      for (int i = 0; i < cipher_spec_length; i+=3) {
		  // Cipher specs are always 3 bytes long 
		  try {
			CipherSuite cs =
			CipherSuiteSupport.getCipherSuite (MapCipher.mapCipherToTLS (Util.readUInt24 (in)));
			if (enabledSuites.contains(cs)) {
				suites.addElement (cs);
			}  
		  } catch (NoSuchAlgorithmException nsae) {}
      }  
      cipherSuites = new CipherSuite[suites.size()];
      suites.copyInto(cipherSuites);
	  // The connection ID follows the cipher specs on the wire, so it is read last.
	  this.ConnectionID = new byte[ConnectionID_length];
      Util.readFully(this.ConnectionID, in);
  }
 
  int getHandshakeType() {
    return MessageSSL2Types.MESSAGE_SERVER_HELLO;
  }
  public int getMessageType(){
	  return 0;  
  }

  byte[] getConnectionID() {
    return ConnectionID;
  }
  int getCertificateType() {
	return  CertificateType;
  }
  CipherSuite[] getCipherSuites() {
    return cipherSuites;
  }
  
  public X509Certificate getCertificateChain() {
     return ServerCertificate;
  }
  int getSession_ID_hit() {
	return  session_ID_hit;
  }
  
  void initMessage() {   
	  int MSG_LEN = 1 + 1 + 1 + 2 + 2 + 2 + 2 + ConnectionID.length 
                + cert_length + cipher_spec_length;
    ByteArrayOutputStream cipherSpecs = new ByteArrayOutputStream ();
	byte[] CertByteChain = null;	
    initBufferVersion2 (MSG_LEN);    
	int len = 0;   
    try {
		buffer.write(session_ID_hit);
	    // The certificate-type byte is derived from the hit flag: 1 with no hit, 0 on a hit.
	    if (session_ID_hit != 0)
		    buffer.write(0);
	    else
		    buffer.write(1);    
		// On a hit no certificate and no cipher specs are sent, so both lengths are written as 0
		// and their bodies skipped; otherwise the certificate is encoded and each suite is mapped
		// to its 3-byte SSL 2.0 code.
		if (session_ID_hit == 0)	{
		    CipherSuite[] suites = cipherSuites;
		    CertByteChain = ServerCertificate.getEncoded();	 
			len = CertByteChain.length;
			for (int i = 0; i < suites.length; i++ )
		    {		               
		      Util.writeUInt24 (MapCipher.mapCipherToSSL2 (suites[i].getTag()),cipherSpecs);		    }		    
		}
		buffer.write(protocolVersion.toByteArray());
		Util.writeUInt16 (len,buffer);
        Util.writeUInt16 (cipherSpecs.size(),buffer);
        Util.writeUInt16 (ConnectionID.length,buffer);
        if (len != 0)   buffer.write(CertByteChain);	  
		if (cipherSpecs.size() != 0)   buffer.write(cipherSpecs.toByteArray());
        buffer.write(ConnectionID);    
	}	
	catch (Exception e) {}
  }  
}
