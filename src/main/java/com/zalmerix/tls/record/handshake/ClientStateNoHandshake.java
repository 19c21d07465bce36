package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;

/**
 * The client before a handshake and after one: a hello request from the
 * server starts a new handshake.
 */
final class ClientStateNoHandshake extends HandshakeState
{
	ClientStateNoHandshake(HandshakeHandler handler)
	{
		super(handler);
	}

	void handle(HandshakeMessage message) throws IOException
	{
		if (message.getHandshakeType() == HandshakeTypes.HELLO_REQUEST)
			handler.startHandshake();
		else
			handler.fireAlert(Alert.FATAL, 10);
	}
}
