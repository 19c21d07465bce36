/*
 * Encodes the change cipher spec message as record content type 20 with a one-byte body of value
 * 1.
 */
package com.zalmerix.tls.record;

/**
 * The change cipher spec message.
 */
public final class MessageChangeCipherSpec implements Message
{
	public int getMessageType()
	{
		return 20;
	}

	public byte[] toByteArray()
	{
		return new byte[] { 1 };
	}

	public int getMessageLength()
	{
		return 1;
	}
}
