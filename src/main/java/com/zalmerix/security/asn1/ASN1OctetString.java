/*
 * Holds the contents of an OCTET STRING, set through a constructor, setBufferTo or decode, and
 * writes them back under identifier byte 0x04.
 */
package com.zalmerix.security.asn1;

import java.security.cert.CertificateParsingException;

/**
 * An ASN.1 OCTET STRING.
 */
public class ASN1OctetString extends ASN1Type
{
	private byte[] buffer;

	public ASN1OctetString()
	{
	}

	public ASN1OctetString(byte[] buffer)
	{
		this.buffer = buffer;
	}

	public int tag()
	{
		return 4;
	}

	public byte[] toByteArray()
	{
		// Returns the held array itself, so a caller's changes to it show up in later encodes.
		return buffer;
	}

	public void setBufferTo(byte[] buffer)
	{
		this.buffer = buffer;
	}

	public void decode(ASN1InputStream in)
		throws CertificateParsingException
	{
		buffer = in.readContents(0x04);
	}

	public void encode(ASN1OutputStream out)
	{
		out.writeElement(0x04, buffer);
	}
}
