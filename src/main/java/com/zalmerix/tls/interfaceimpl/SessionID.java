package com.zalmerix.tls.interfaceimpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A session identifier; two are equal when their bytes are.
 */
public final class SessionID implements Serializable
{
	private byte[] id;

	/**
	 * An empty session id, as a client offers for a new session.
	 */
	public SessionID()
	{
		this(new byte[0]);
	}

	public SessionID(byte[] id)
	{
		this.id = id;
	}

	/**
	 * Reads a length byte and the id.
	 */
	public SessionID(InputStream in) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		id = new byte[data.readUnsignedByte()];
		data.readFully(id);
	}

	public byte[] getID()
	{
		return id;
	}

	public boolean isEmpty()
	{
		return id.length == 0;
	}

	/**
	 * Returns the length byte followed by the id.
	 */
	public byte[] toByteArray()
	{
		byte[] bytes = new byte[id.length + 1];
		bytes[0] = (byte)id.length;
		System.arraycopy(id, 0, bytes, 1, id.length);
		return bytes;
	}

	public boolean equals(Object other)
	{
		return other instanceof SessionID && Arrays.equals(id, ((SessionID)other).id);
	}

	public int hashCode()
	{
		return Arrays.hashCode(id);
	}
}
