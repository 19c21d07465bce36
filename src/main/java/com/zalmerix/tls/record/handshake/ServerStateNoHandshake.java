package com.zalmerix.tls.record.handshake;

import java.io.IOException;

/**
 * Placeholder for the server's first handshake state, which is not written
 * yet: a server connection refuses every handshake with handshake_failure.
 */
final class ServerStateNoHandshake extends HandshakeState
{
	ServerStateNoHandshake(HandshakeHandler handler)
	{
		super(handler);
	}

	void handle(HandshakeMessage message) throws IOException
	{
		handler.fireAlert(2, 40);
	}
}
