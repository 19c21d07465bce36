package com.zalmerix.security.openssl;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.spec.DSAPrivateKeySpec;

/**
 * The DSA private key of OpenSSL's "DSA PRIVATE KEY" PEM files: version, p, q, g, y, x.
 */
public class PEMDSAPrivateKey extends ASN1Sequence
{
	private ASN1Integer[] fields = new ASN1Integer[6];

	public DSAPrivateKeySpec getKeySpec()
	{
		return new DSAPrivateKeySpec(value(5), value(1), value(2), value(3));
	}

	private BigInteger value(int i)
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
