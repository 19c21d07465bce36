/*
 * Reads and writes a public key's AlgorithmIdentifier and key bit string. For DSA it rebuilds the
 * public key spec from y in the key bits plus p, q and g from the algorithm's parameters.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPublicKeySpec;

/**
 * An X.509 SubjectPublicKeyInfo: the key's algorithm and the key bits.
 */
public class SubjectPublicKeyInfo extends ASN1Sequence
{
	private AlgorithmIdentifier algId;
	private byte[] key;

	public AlgorithmIdentifier getAlgId()
	{
		return algId;
	}

	/**
	 * The contents of the subjectPublicKey BIT STRING, e.g. a PKCS#1 RSAPublicKey or an EC point.
	 */
	public byte[] getKey()
	{
		return key;
	}

	public DSAPublicKeySpec getDSAKeySpec()
		throws CertificateParsingException
	{
		// AlgorithmIdentifier creates DSSParams only for the DSA OID with SEQUENCE parameters.
		// Absent or other parameters throw here.
		if (!(algId.getParameters() instanceof DSSParams))
			throw new CertificateParsingException("no DSA parameters");
		DSAParams params = ((DSSParams)algId.getParameters()).getParams();
		ASN1Integer y = new ASN1Integer();
		// For DSA the bit string contents are themselves a DER INTEGER, y.
		y.decode(key);
		return new DSAPublicKeySpec(y.getValue(), params.getP(), params.getQ(), params.getG());
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		algId = new AlgorithmIdentifier();
		algId.decode(in);
		key = in.readBitString();
	}

	protected void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		algId.encode(out);
		// writeBitString adds the leading zero unused-bits byte, so key holds whole bytes only.
		out.writeBitString(key);
	}
}
