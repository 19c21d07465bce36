package com.zalmerix.security.asn1;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;

/**
 * A SEQUENCE of a fixed number of INTEGERs, such as the key structures of PKCS#1 and OpenSSL.
 */
public abstract class ASN1IntegerSequence extends ASN1Sequence
{
	private ASN1Integer[] fields;

	protected ASN1IntegerSequence(int count)
	{
		fields = new ASN1Integer[count];
	}

	protected BigInteger value(int i)
	{
		return fields[i].getValue();
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = new ASN1Integer();
			fields[i].decode(in);
		}
	}

	protected void encodeContents(ASN1OutputStream out)
	{
		for (ASN1Integer field : fields)
			field.encode(out);
	}
}
