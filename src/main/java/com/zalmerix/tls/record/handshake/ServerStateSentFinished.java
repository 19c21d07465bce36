package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The server after its Finished: the client's Finished completes a resumed
 * handshake, and a client hello starts a new handshake.
 */
final class ServerStateSentFinished extends HandshakeState
{
	ServerStateSentFinished(HandshakeHandler handler)
	{
		super(handler);
	}

	void handle(HandshakeMessage message) throws IOException, GeneralSecurityException
	{
		switch (message.getHandshakeType())
		{
		case HandshakeTypes.FINISHED:
			// the handler has checked the verify data
			handler.completeHandshake();
			break;
		case HandshakeTypes.CLIENT_HELLO:
			HandshakeState next = new ServerStateNoHandshake(handler);
			handler.setState(next);
			next.handle(message);
			break;
		default:
			handler.fireAlert(Alert.FATAL, 10);
		}
	}
}
