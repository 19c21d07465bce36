package com.zalmerix.tls.record.handshake;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A state of the handshake: it handles the next handshake message.
 */
abstract class HandshakeState
{
	HandshakeHandler handler;

	HandshakeState(HandshakeHandler handler)
	{
		this.handler = handler;
	}

	abstract void handle(HandshakeMessage message) throws IOException, GeneralSecurityException;
}
