package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.DERInputStream;

import java.security.cert.CertificateParsingException;

/**
 * The keyUsage extension (2.5.29.15).
 */
public class KeyUsage
{
	private int bits;

	KeyUsage(byte[] value)
		throws CertificateParsingException
	{
		byte[] b = new DERInputStream(value).readBitString();
		for (int i = 0; i < b.length && i < 4; i++)
			bits |= (b[i] & 0xff) << 24 - 8 * i;
	}

	/**
	 * The bits left-aligned: digitalSignature is bit 31, decipherOnly bit 23.
	 */
	public int getBits()
	{
		return bits;
	}
}
