/*
 * Holds a signed INTEGER as a BigInteger: decode reads DER contents as two's complement, rejecting
 * empty contents, and encode writes BigInteger's minimal two's-complement bytes, e.g. 128 as 02 02
 * 00 80.
 */
package com.zalmerix.security.asn1;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;

/**
 * An ASN.1 INTEGER.
 */
public class ASN1Integer extends ASN1Type
{
	public static final BigInteger ZERO = BigInteger.ZERO;

	private BigInteger value;

	public ASN1Integer()
	{
	}

	public ASN1Integer(BigInteger value)
	{
		this.value = value;
	}

	public int tag()
	{
		return 2;
	}

	public BigInteger getValue()
	{
		return value;
	}

	/**
	 * The two's-complement bytes of the value.
	 */
	public byte[] toByteArray()
	{
		return value.toByteArray();
	}

	public void decode(ASN1InputStream in)
		throws CertificateParsingException
	{
		byte[] contents = in.readContents(0x02);
		if (contents.length == 0)
			throw new CertificateParsingException("empty INTEGER");
		value = new BigInteger(contents);
	}

	public void encode(ASN1OutputStream out)
	{
		// An instance made without a value must be decoded before encode or toByteArray, since
		// value starts null.
		out.writeElement(0x02, value.toByteArray());
	}
}
