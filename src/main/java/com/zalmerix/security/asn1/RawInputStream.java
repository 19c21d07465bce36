package com.zalmerix.security.asn1;

import java.security.cert.CertificateParsingException;
import java.util.Arrays;

/**
 * Reads plain bytes, not DER elements, from where an {@link ASN1InputStream} stands.
 */
public class RawInputStream
{
	private ASN1InputStream in;

	public RawInputStream(ASN1InputStream in)
	{
		this.in = in;
	}

	public byte[] readBytes(int count)
		throws CertificateParsingException
	{
		if (count < 0 || count > in.available())
			throw new CertificateParsingException("not enough bytes");
		byte[] bytes = Arrays.copyOfRange(in.buf, in.pos, in.pos + count);
		in.pos += count;
		return bytes;
	}
}
