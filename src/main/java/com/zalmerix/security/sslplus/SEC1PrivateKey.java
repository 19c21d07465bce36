package com.zalmerix.security.sslplus;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.RawInputStream;

import java.security.cert.CertificateParsingException;

/**
 * A SEC 1 ECPrivateKey: version 1, the private key octets, and the optional [0] curve and [1] public key.
 */
public class SEC1PrivateKey extends ASN1Sequence
{
	private ASN1Integer version = new ASN1Integer();
	private ASN1OctetString privateKey = new ASN1OctetString();
	private byte[] optional;

	/**
	 * The private key as an unsigned big-endian number.
	 */
	public byte[] getRawKey()
	{
		return privateKey.toByteArray();
	}

	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		version.decode(in);
		privateKey.decode(in);
		optional = new RawInputStream(in).readBytes(in.available());
	}

	protected void encodeContents(ASN1OutputStream out)
	{
		version.encode(out);
		privateKey.encode(out);
		out.writeBytes(optional);
	}
}
