/*
 * Parses an X.509 certificate. It keeps the raw tbsCertificate bytes, reads the version, serial,
 * issuer, validity, subject, public key and extensions out of them, and then reads the outer
 * signature algorithm and signature. Encoding writes back only the raw tbsCertificate, the
 * signature algorithm and the signature, so the signed bytes come out exactly as they were read.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.DERInputStream;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate: the signed tbsCertificate, its fields, the signature algorithm and value.
 */
public class Certificate extends ASN1Sequence
{
	/**
	 * encodeContents writes these bytes back as they are. Changing the parsed fields below
	 * therefore never changes the encoding.
	 */
	private byte[] signedData;
	private int version;
	private BigInteger serialNumber;
	private byte[] issuer;
	private Validity validity;
	private byte[] subject;
	private SubjectPublicKeyInfo publicKeyInfo;
	private Extensions extensions;
	private AlgorithmIdentifier signatureAlgorithmId;
	private byte[] signature;

	/**
	 * The version: 0 for v1, 1 for v2, 2 for v3.
	 */
	public int getVersion()
	{
		return version;
	}

	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}

	/**
	 * The DER encoding of the issuer's Name.
	 */
	public byte[] getIssuer()
	{
		return issuer;
	}

	public Validity getValidity()
	{
		return validity;
	}

	/**
	 * The DER encoding of the subject's Name.
	 */
	public byte[] getSubject()
	{
		return subject;
	}

	public SubjectPublicKeyInfo getPublicKeyInfo()
	{
		return publicKeyInfo;
	}

	/**
	 * The extensions, or null if the certificate has none.
	 */
	public Extensions getExtensions()
	{
		return extensions;
	}

	public AlgorithmIdentifier getSignatureAlgorithmId()
	{
		return signatureAlgorithmId;
	}

	/**
	 * The signature algorithm's name, e.g. "SHA1withRSA", "SHA1withDSA" or "ECDSA".
	 */
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithmId.getAlgorithm();
	}

	public String getSignatureAlgOID()
	{
		return signatureAlgorithmId.getOID().toString();
	}

	public byte[] getSignatureBytes()
	{
		return signature;
	}

	/**
	 * The DER encoding of the tbsCertificate, as it was read.
	 */
	public byte[] getSignedData()
	{
		return signedData;
	}

	public String toString()
	{
		return "Certificate[subject=" + new X500Principal(subject) + ", issuer=" + new X500Principal(issuer)
			+ ", serial=" + serialNumber + ", from " + validity.getStart().getTime()
			+ " to " + validity.getExpiration().getTime() + ", " + getSignatureAlgorithm() + "]";
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		signedData = in.readElement();
		// The header is included in the stored bytes, so a second stream is needed to step into
		// the contents.
		ASN1InputStream tbs = new DERInputStream(signedData).readConstructed(0x30);
		ASN1Integer number = new ASN1Integer();
		version = 0;
		// The explicit [0] tag wraps the version INTEGER. Without it the certificate is v1 and the
		// version stays 0.
		if (tbs.peekTag() == 0xa0)
		{
			number.decode(tbs.readConstructed(0xa0));
			version = number.getValue().intValue();
		}
		// The INTEGER object is reused here, which is harmless because the version was already
		// copied into an int.
		number.decode(tbs);
		serialNumber = number.getValue();
		// The inner signature algorithm is parsed only to move past it. Only the outer one is
		// kept.
		new AlgorithmIdentifier().decode(tbs);
		issuer = readName(tbs);
		validity = new Validity(tbs.readConstructed(0x30));
		subject = readName(tbs);
		publicKeyInfo = new SubjectPublicKeyInfo();
		publicKeyInfo.decode(tbs);
		extensions = null;
		// Any element other than the [3] extensions, such as the unique IDs, is read and dropped.
		// If [3] appears more than once, the last one wins.
		while (!tbs.eof())
		{
			if (tbs.peekTag() == 0xa3)
				extensions = new Extensions(tbs.readConstructed(0xa3));
			else
				tbs.readElement();
		}
		// Reads from the outer stream, after the tbsCertificate element.
		signatureAlgorithmId = new AlgorithmIdentifier();
		signatureAlgorithmId.decode(in);
		signature = in.readBitString();
	}

	protected void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		// No new header is written, because signedData already holds one.
		out.writeBytes(signedData);
		signatureAlgorithmId.encode(out);
		out.writeBitString(signature);
	}

	private static byte[] readName(ASN1InputStream in)
		throws CertificateParsingException
	{
		// Checks for a SEQUENCE before reading, so a wrong element fails with a clear message.
		if (in.peekTag() != 0x30)
			throw new CertificateParsingException("expected a Name");
		byte[] name = in.readElement();
		try
		{
			// Built only to check the encoding, since the constructor throws
			// IllegalArgumentException on a bad Name. The raw bytes are what gets kept.
			new X500Principal(name);
		}
		catch (IllegalArgumentException e)
		{
			throw new CertificateParsingException("bad Name: " + e.getMessage());
		}
		return name;
	}
}
