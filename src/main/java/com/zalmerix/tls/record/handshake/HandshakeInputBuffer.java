package com.zalmerix.tls.record.handshake;

import java.io.ByteArrayInputStream;

/**
 * The bytes of handshake records that are still to be parsed.
 */
final class HandshakeInputBuffer extends ByteArrayInputStream
{
	HandshakeInputBuffer(byte[] data)
	{
		super(data);
	}

	HandshakeInputBuffer(byte[] data, int offset, int length)
	{
		super(data, offset, length);
	}

	/**
	 * Marks the current position for <code>reset</code>.
	 */
	void mark()
	{
		mark(0);
	}
}
