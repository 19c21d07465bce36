package com.zalmerix.security.asn1;

import java.security.cert.CertificateParsingException;

/**
 * Any single DER element (e.g. NULL, or parameters of an unknown algorithm), kept as its bytes.
 */
public class ASN1Any extends ASN1Type
{
	private byte[] element;

	public int tag()
	{
		return element[0] & 0x1f;
	}

	public void decode(ASN1InputStream in)
		throws CertificateParsingException
	{
		element = in.readElement();
	}

	public void encode(ASN1OutputStream out)
	{
		out.writeBytes(element);
	}
}
