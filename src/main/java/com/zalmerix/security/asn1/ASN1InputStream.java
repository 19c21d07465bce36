package com.zalmerix.security.asn1;

import java.security.cert.CertificateParsingException;
import java.util.Arrays;

/**
 * Reads DER elements one after another from a buffer.
 */
public class ASN1InputStream
{
	byte[] buf;
	int pos;

	protected ASN1InputStream(byte[] buf)
	{
		this.buf = buf;
	}

	/**
	 * The identifier byte of the next element, or -1 at the end.
	 */
	public int peekTag()
	{
		return eof() ? -1 : buf[pos] & 0xff;
	}

	public int available()
	{
		return buf.length - pos;
	}

	public boolean eof()
	{
		return pos >= buf.length;
	}

	/**
	 * Reads the next element, which must have the given identifier byte, and returns its contents.
	 */
	public byte[] readContents(int tag)
		throws CertificateParsingException
	{
		if (peekTag() != tag)
			throw new CertificateParsingException("expected tag " + tag + ", found " + peekTag());
		int length = length(pos);
		byte[] contents = Arrays.copyOfRange(buf, pos + headerLength(pos), pos + headerLength(pos) + length);
		pos += headerLength(pos) + length;
		return contents;
	}

	/**
	 * Reads the next element, which must have the given identifier byte, and returns a stream over its contents.
	 */
	public ASN1InputStream readConstructed(int tag)
		throws CertificateParsingException
	{
		return new ASN1InputStream(readContents(tag));
	}

	/**
	 * Reads the next element whatever its tag and returns its whole encoding.
	 */
	public byte[] readElement()
		throws CertificateParsingException
	{
		if (eof())
			throw new CertificateParsingException("no more DER elements");
		int length = length(pos);
		int end = pos + headerLength(pos) + length;
		byte[] element = Arrays.copyOfRange(buf, pos, end);
		pos = end;
		return element;
	}

	/**
	 * Reads a BIT STRING and returns its bits without the count of unused bits.
	 */
	public byte[] readBitString()
		throws CertificateParsingException
	{
		byte[] contents = readContents(0x03);
		if (contents.length == 0)
			throw new CertificateParsingException("empty BIT STRING");
		return Arrays.copyOfRange(contents, 1, contents.length);
	}

	public boolean readBoolean()
		throws CertificateParsingException
	{
		byte[] contents = readContents(0x01);
		if (contents.length != 1)
			throw new CertificateParsingException("bad BOOLEAN");
		return contents[0] != 0;
	}

	private int headerLength(int at)
	{
		int first = buf[at + 1] & 0xff;
		return first < 0x80 ? 2 : 2 + (first & 0x7f);
	}

	/**
	 * The contents length of the element at the given offset, checked against the bytes left.
	 */
	private int length(int at)
		throws CertificateParsingException
	{
		if (at + 1 >= buf.length)
			throw new CertificateParsingException("truncated DER header");
		int first = buf[at + 1] & 0xff;
		long length = first;
		if (first >= 0x80)
		{
			int n = first & 0x7f;
			if (n == 0 || n > 4 || at + 2 + n > buf.length)
				throw new CertificateParsingException("bad DER length");
			length = 0;
			for (int i = 0; i < n; i++)
				length = length << 8 | buf[at + 2 + i] & 0xff;
		}
		if (length > buf.length - at - headerLength(at))
			throw new CertificateParsingException("truncated DER element");
		return (int)length;
	}
}
