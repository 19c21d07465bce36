package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1Any;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;

/**
 * An X.509 AlgorithmIdentifier: an algorithm's OID and its optional parameters.
 */
public class AlgorithmIdentifier extends ASN1Sequence
{
	private ASN1OID oid;
	private ASN1Type parameters;

	public AlgorithmIdentifier()
	{
	}

	public AlgorithmIdentifier(String oid, ASN1Type parameters)
		throws CertificateParsingException
	{
		this.oid = new ASN1OID(oid);
		this.parameters = parameters;
	}

	public ASN1OID getOID()
	{
		return oid;
	}

	/**
	 * The parameters: DSSParams for DSA, PBEParameter for pbeWithMD5AndDES-CBC, else the element
	 * as it is (e.g. NULL); null if there are none.
	 */
	public ASN1Type getParameters()
	{
		return parameters;
	}

	/**
	 * The name of the key or signature algorithm as the providers know it, or the OID if there is none.
	 */
	public String getAlgorithm()
	{
		switch (oid.toString())
		{
		case "1.2.840.113549.1.1.1":
			return "RSA";
		case "1.2.840.10040.4.1":
			return "DSA";
		case "1.2.840.10045.2.1":
		case "1.3.132.2.0":
		case "1.2.840.10045.4.1":
			return "ECDSA";
		case "1.2.840.113549.1.1.2":
			return "MD2withRSA";
		case "1.2.840.113549.1.1.4":
			return "MD5withRSA";
		case "1.2.840.113549.1.1.5":
			return "SHA1withRSA";
		case "1.2.840.10040.4.3":
			return "SHA1withDSA";
		default:
			return oid.toString();
		}
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		oid = new ASN1OID();
		oid.decode(in);
		parameters = null;
		if (in.eof())
			return;
		if (in.peekTag() == 0x30 && oid.toString().equals("1.2.840.10040.4.1"))
			parameters = new DSSParams();
		else if (in.peekTag() == 0x30 && oid.toString().equals("1.2.840.113549.1.5.3"))
			parameters = new PBEParameter();
		else
			parameters = new ASN1Any();
		parameters.decode(in);
	}

	protected void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		oid.encode(out);
		if (parameters != null)
			parameters.encode(out);
	}
}
