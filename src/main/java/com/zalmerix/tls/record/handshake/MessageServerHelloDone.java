package com.zalmerix.tls.record.handshake;

/**
 * The server hello done message, which has no body.
 */
final class MessageServerHelloDone extends HandshakeMessage
{
	void initMessage()
	{
		initBuffer(0);
	}

	int getHandshakeType()
	{
		return SERVER_HELLO_DONE;
	}
}
