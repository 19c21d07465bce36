package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER elements one after another.
 */
public class ASN1OutputStream extends ByteArrayOutputStream
{
	/**
	 * Writes an element with the given identifier byte and contents.
	 */
	public void writeElement(int tag, byte[] contents)
	{
		write(tag);
		int n = contents.length;
		if (n < 0x80)
			write(n);
		else
		{
			int bytes = (39 - Integer.numberOfLeadingZeros(n)) / 8;
			write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				write(n >>> 8 * i);
		}
		writeBytes(contents);
	}

	/**
	 * Writes a BIT STRING with no unused bits.
	 */
	public void writeBitString(byte[] bits)
	{
		byte[] contents = new byte[bits.length + 1];
		System.arraycopy(bits, 0, contents, 1, bits.length);
		writeElement(0x03, contents);
	}
}
