package com.zalmerix.security.sslplus;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;

/**
 * A DSA private key that carries its own parameters, SEQUENCE { Dss-Parms, x INTEGER }, as found
 * inside a PKCS#8 PrivateKeyInfo whose AlgorithmIdentifier has NULL parameters.
 */
public class DSAPrivateKey extends ASN1Sequence
{
	private DSSParams params = new DSSParams();
	private ASN1Integer x = new ASN1Integer();

	public DSAPrivateKeySpec getKey()
	{
		DSAParams p = params.getParams();
		return new DSAPrivateKeySpec(x.getValue(), p.getP(), p.getQ(), p.getG());
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		params.decode(in);
		x.decode(in);
	}

	protected void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		params.encode(out);
		x.encode(out);
	}
}
