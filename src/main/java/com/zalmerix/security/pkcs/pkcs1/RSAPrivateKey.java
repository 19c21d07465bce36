package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * A PKCS#1 RSAPrivateKey: version, n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p.
 */
public class RSAPrivateKey extends ASN1Sequence
{
	private ASN1Integer[] fields = new ASN1Integer[9];

	public RSAPrivateCrtKeySpec getKeySpec()
	{
		return new RSAPrivateCrtKeySpec(value(1), value(2), value(3), value(4), value(5),
			value(6), value(7), value(8));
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
