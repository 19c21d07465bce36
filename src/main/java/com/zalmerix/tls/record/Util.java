/*
 * Static helpers for the wire format: unsigned big-endian integers of 1, 2, 3, 4 or 8 bytes, byte
 * strings preceded by an 8-, 16- or 24-bit length, the unsigned magnitude of a BigInteger, and a
 * hex dump of a record. Reads go through readBytes, which throws EOFException instead of returning
 * short data. Writes build the big-endian bytes in toBytes and then hand them to the stream.
 */
package com.zalmerix.tls.record;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Reading and writing of the big-endian integers and length-prefixed byte
 * strings of the record and handshake messages.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * Returns the next byte, or -1 at the end of the stream.
	 */
	public static int readUInt8(InputStream in) throws IOException
	{
		return in.read();
	}

	public static int readUInt16(InputStream in) throws IOException
	{
		return readUInt(in, 2);
	}

	public static int readUInt24(InputStream in) throws IOException
	{
		return readUInt(in, 3);
	}

	/**
	 * Folds the bytes most significant first: for 0x01 0x02 the value goes from 0x01 to 0x0102 =
	 * 258. Masking with 0xFF stops bytes above 0x7F from sign-extending.
	 */
	private static int readUInt(InputStream in, int length) throws IOException
	{
		int value = 0;
		byte[] bytes = readBytes(in, length);
		for (int i = 0; i < length; i++)
			value = value << 8 | bytes[i] & 0xFF;
		return value;
	}

	/**
	 * Fills the buffer; throws EOFException if the stream ends first.
	 */
	public static void readFully(byte[] buffer, InputStream in) throws IOException
	{
		// The DataInputStream wrapper is made fresh on each call. It keeps no buffer, so no bytes
		// of the underlying stream are held back between calls.
		new DataInputStream(in).readFully(buffer);
	}

	public static byte[] readBytes(InputStream in, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		readFully(bytes, in);
		return bytes;
	}

	public static byte[] readBytesLength16(InputStream in) throws IOException
	{
		// Reads the two-byte length first, then exactly that many bytes; a length of 0 gives an
		// empty array.
		return readBytes(in, readUInt16(in));
	}

	public static byte[] readBytesLength24(InputStream in) throws IOException
	{
		return readBytes(in, readUInt24(in));
	}

	public static byte[] toUInt8(int value)
	{
		return toBytes(value, 1);
	}

	public static byte[] toUInt16(int value)
	{
		return toBytes(value, 2);
	}

	public static byte[] toUInt24(int value)
	{
		return toBytes(value, 3);
	}

	public static byte[] toUInt32(int value)
	{
		return toBytes(value, 4);
	}

	public static byte[] toUInt64(long value)
	{
		return toBytes(value, 8);
	}

	private static byte[] toBytes(long value, int length)
	{
		byte[] bytes = new byte[length];
		// Fills from the last byte backwards, shifting right by 8 each step. Bits above the
		// requested length are dropped, so toUInt16(0x12345) gives 0x23 0x45.
		for (int i = length - 1; i >= 0; i--, value >>= 8)
			bytes[i] = (byte)value;
		return bytes;
	}

	public static void writeUInt8(int value, OutputStream out) throws IOException
	{
		out.write(toUInt8(value));
	}

	public static void writeUInt16(int value, OutputStream out) throws IOException
	{
		out.write(toUInt16(value));
	}

	public static void writeUInt24(int value, OutputStream out) throws IOException
	{
		out.write(toUInt24(value));
	}

	public static void writeBytesLength8(byte[] data, OutputStream out) throws IOException
	{
		// The length goes through toUInt8, which keeps only its low 8 bits.
		writeUInt8(data.length, out);
		out.write(data);
	}

	public static void writeBytesLength16(byte[] data, OutputStream out) throws IOException
	{
		writeUInt16(data.length, out);
		out.write(data);
	}

	public static void writeBytesLength24(byte[] data, OutputStream out) throws IOException
	{
		writeUInt24(data.length, out);
		out.write(data);
	}

	/**
	 * Returns the magnitude of a non-negative number without a sign byte.
	 */
	public static byte[] toUnsignedInteger(BigInteger value)
	{
		byte[] bytes = value.toByteArray();
		// toByteArray adds a leading zero only when the top bit is set; for example, 128 gives
		// 0x00 0x80, and dropping the zero leaves 0x80. A one-byte array, such as the one for
		// zero, is returned unchanged.
		if (bytes[0] != 0 || bytes.length == 1)
			return bytes;
		byte[] magnitude = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, magnitude, 0, magnitude.length);
		return magnitude;
	}

	/**
	 * Prints the content type, the length and the bytes of a record in hex,
	 * <code>digits</code> hex digits a byte.
	 */
	public static void PrintDebugMessage(byte[] data, int digits, int contentType, int length)
	{
		StringBuffer text = new StringBuffer("type " + contentType + ", length " + length + ":");
		for (int i = 0; i < length && i < data.length; i++)
		{
			if (i % 16 == 0)
				text.append('\n');
			// The width comes from digits, so with 2 the byte 0x0a prints as 0a; masking prints
			// bytes as unsigned.
			text.append(' ').append(String.format("%0" + digits + "x", data[i] & 0xFF));
		}
		System.out.println(text);
	}
}
