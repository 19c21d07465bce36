package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.DERInputStream;

import java.security.cert.CertificateParsingException;

/**
 * The basicConstraints extension (2.5.29.19).
 */
public class BasicConstraints
{
	private boolean ca;
	private int pathLen;

	BasicConstraints(byte[] value)
		throws CertificateParsingException
	{
		ASN1InputStream in = new DERInputStream(value).readConstructed(0x30);
		ca = in.peekTag() == 0x01 && in.readBoolean();
		pathLen = ca ? Integer.MAX_VALUE : -1;
		if (ca && !in.eof())
		{
			ASN1Integer len = new ASN1Integer();
			len.decode(in);
			pathLen = len.getValue().intValue();
		}
	}

	public boolean isCA()
	{
		return ca;
	}

	/**
	 * The path length constraint; Integer.MAX_VALUE for a CA without one, -1 if not a CA.
	 */
	public int getPathLen()
	{
		return pathLen;
	}
}
