package com.zalmerix.security.asn1;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;

/**
 * An ASN.1 SEQUENCE whose subclasses read and write its contents.
 */
public abstract class ASN1Sequence extends ASN1Type
{
	public int tag()
	{
		return 16;
	}

	public void decode(ASN1InputStream in)
		throws CertificateParsingException
	{
		decodeContents(in.readConstructed(0x30));
	}

	public void encode(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		ASN1OutputStream contents = new ASN1OutputStream();
		encodeContents(contents);
		out.writeElement(0x30, contents.toByteArray());
	}

	/**
	 * Reads the fields from a stream that holds the contents of the SEQUENCE alone.
	 */
	protected abstract void decodeContents(ASN1InputStream in)
		throws CertificateParsingException;

	protected abstract void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException;
}
