package com.zalmerix.tls.record;

/**
 * A message that the record layer sends: alerts, handshake messages and
 * the change cipher spec message.
 */
public interface Message
{
	/**
	 * Returns the record content type, or 0 for an SSL 2.0 message.
	 */
	public int getMessageType();

	public byte[] toByteArray();

	public int getMessageLength();
}
