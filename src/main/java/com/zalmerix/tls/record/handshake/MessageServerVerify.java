/*
 * The SSL 2.0 SERVER-VERIFY message, whose body is the client's challenge sent back unchanged. It
 * is built from the challenge when sending, or read from a stream when receiving.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SSL 2.0 SERVER-VERIFY message: the client's challenge sent back.
 */
final class MessageServerVerify extends HandshakeMessage
{
	private byte[] challenge;

	MessageServerVerify(byte[] challenge)
	{
		this.challenge = challenge;
	}

	MessageServerVerify(InputStream in) throws IOException
	{
		// The body has no length field, so every byte still available is taken as the challenge.
		challenge = new byte[in.available()];
		Util.readFully(challenge, in);
	}

	void initMessage()
	{
		initBufferVersion2(challenge.length);
		buffer.write(challenge, 0, challenge.length);
	}

	byte[] getChallenge()
	{
		return challenge;
	}

	int getHandshakeType()
	{
		return MessageSSL2Types.MESSAGE_SERVER_VERIFY;
	}

	public int getMessageType()
	{
		// Type 0 marks this as an SSL 2.0 message for the record layer.
		return 0;
	}
}
