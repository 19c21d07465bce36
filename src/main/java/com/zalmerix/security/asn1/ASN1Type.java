package com.zalmerix.security.asn1;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;

/**
 * An ASN.1 value that is read from and written to DER.
 */
public abstract class ASN1Type
{
	/**
	 * The universal tag number of this type, e.g. 16 for SEQUENCE.
	 */
	public abstract int tag();

	public abstract void decode(ASN1InputStream in)
		throws CertificateParsingException;

	public abstract void encode(ASN1OutputStream out)
		throws CertificateEncodingException;

	public void decode(byte[] data)
		throws CertificateParsingException
	{
		decode(new DERInputStream(data));
	}

	public byte[] encode()
	{
		ASN1OutputStream out = new ASN1OutputStream();
		try
		{
			encode(out);
		}
		catch (CertificateEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
