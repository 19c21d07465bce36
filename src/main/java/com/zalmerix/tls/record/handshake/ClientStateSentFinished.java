/*
 * Handles the server's last handshake messages after the client has sent its finished message,
 * with the branch chosen by the negotiated version. For SSL 3.0 and TLS 1.0, Finished completes
 * the handshake, returns the client to the no-handshake state and may start a second handshake.
 * For SSL 2.0, SERVER-VERIFY is checked against the client's challenge, and SERVER-FINISHED sets
 * the session id and completes the handshake. Any other message raises fatal alert 10 or an SSL
 * 2.0 error.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;

/**
 * The client has sent its Finished (SSL 3.0, TLS 1.0) or CLIENT-FINISHED
 * (SSL 2.0) and waits for the server's.
 */
final class ClientStateSentFinished extends HandshakeState
{
	ClientStateSentFinished(HandshakeHandler handler)
	{
		super(handler);
	}

	void handle(HandshakeMessage message) throws IOException
	{
		if (!handler.getProtocolVersion().equals(ProtocolVersions.SSL20))
		{
			switch (message.getHandshakeType())
			{
			case HandshakeTypes.HELLO_REQUEST:
				// A hello request arriving in this state is ignored, and the state stays
				// unchanged.
				break;
			case HandshakeTypes.FINISHED:
				// the handler has checked the verify data
				handler.completeHandshake();
				// The state is replaced before the possible startHandshake call, so the second
				// handshake begins from the no-handshake state.
				handler.setState(new ClientStateNoHandshake(handler));
				// a Server Gated Crypto certificate asks for a second handshake
				if (handler.getSGCFlags()[HandshakeHandler.SGCFlagDoHandshake])
					handler.startHandshake();
				break;
			default:
				handler.fireAlert(Alert.FATAL, 10);
			}
			return;
		}

		switch (message.getHandshakeType())
		{
		case MessageSSL2Types.MESSAGE_SERVER_VERIFY:
			byte[] challenge = ((MessageServerVerify)message).getChallenge();
			byte[] random = handler.getClientRandom();
			int length = handler.getChallengeLength();
			// The challenge is the tail of the client random. With a 32-byte random and a 16-byte
			// challenge, bytes 16 to 31 of the random are compared with the bytes received.
			if (!handler.isEqual(challenge, 0, challenge.length, random, random.length - length, length))
				handler.fireSSL2ErrorException("Server verify failed");
			break;
		case MessageSSL2Types.MESSAGE_SERVER_FINISHED:
			// SERVER-FINISHED carries the session id, which is set on the pending session before
			// completion.
			handler.setPendingSessionID(new SessionID(((MessageFinishedVersion2)message).getID()));
			handler.completeHandshake();
			handler.setState(new ClientStateNoHandshake(handler));
			break;
		default:
			handler.fireSSL2ErrorException(Resources.getMessage("137"));
		}
	}
}
