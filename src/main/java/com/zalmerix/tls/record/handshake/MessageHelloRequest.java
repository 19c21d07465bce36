package com.zalmerix.tls.record.handshake;

/**
 * The hello request message, which has no body.
 */
final class MessageHelloRequest extends HandshakeMessage
{
	void initMessage()
	{
		initBuffer(0);
	}

	int getHandshakeType()
	{
		return HELLO_REQUEST;
	}
}
