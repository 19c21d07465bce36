/*
 * After SERVER-HELLO, the SSL 2.0 server recovers the master key with the private key of the
 * certificate it sent and derives the session's keys. It then proves those keys by returning the
 * client's challenge. CLIENT-FINISHED is accepted only once the parameters exist and the message
 * echoes the connection id. The reply carries the session id and completes the handshake.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * The SSL 2.0 server after its SERVER-HELLO: CLIENT-MASTER-KEY is answered
 * with SERVER-VERIFY, and CLIENT-FINISHED with SERVER-FINISHED.
 */
final class ServerStateSentHelloVersion2 extends HandshakeState
{
	/**
	 * The private key matching the certificate sent in SERVER-HELLO, used to recover the client's
	 * master key.
	 */
	private PrivateKey privateKey;

	ServerStateSentHelloVersion2(HandshakeHandler handler, PrivateKey privateKey)
	{
		super(handler);
		this.privateKey = privateKey;
	}

	void handle(HandshakeMessage message) throws IOException, GeneralSecurityException
	{
		switch (message.getHandshakeType())
		{
		case MessageSSL2Types.MESSAGE_CLIENT_MASTER_KEY:
			MessageClientMasterKey masterKey = (MessageClientMasterKey)message;
			masterKey.setClientMasterKey(handler, privateKey);
			// The pending suite comes from the cipher kind the client chose and is set before the
			// security parameters are generated.
			handler.setPendingCipherSuite(CipherSuiteSupport.getCipherSuite(masterKey.getCipherSuiteTag()));
			handler.generateSecurityParameters();
			byte[] random = handler.getClientRandom();
			byte[] challenge = new byte[handler.getChallengeLength()];
			// The challenge is the last getChallengeLength bytes of the client random, for example
			// the last 16 of 32.
			System.arraycopy(random, random.length - challenge.length, challenge, 0, challenge.length);
			handler.write(new MessageServerVerify(challenge));
			handler.flush();
			break;
		case MessageSSL2Types.MESSAGE_CLIENT_FINISHED:
			byte[] id = ((MessageFinishedVersion2)message).getID();
			byte[] connectionID = handler.getServerRandom();
			// Null security parameters mean that CLIENT-MASTER-KEY has not been handled yet. That
			// case is rejected in the same way as a connection id that does not match the server
			// random.
			if (handler.getSecurityParameters() == null
				|| !handler.isEqual(id, 0, id.length, connectionID, 0, connectionID.length))
				handler.fireSSL2ErrorException("Client finished failed");
			// SERVER-FINISHED carries the session id that newSession chose in the previous state.
			handler.write(new MessageFinishedVersion2(0, handler.getPendingSessionID().getID()));
			handler.flush();
			handler.completeHandshake();
			break;
		default:
			handler.fireSSL2ErrorException(Resources.getMessage("137"));
		}
	}
}
