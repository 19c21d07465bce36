/*
 * Reads and writes DSA domain parameters as a SEQUENCE of the three INTEGERs p, q and g, and hands
 * them out as a DSAParameterSpec built from the current values.
 */
package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.security.cert.CertificateParsingException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

/**
 * DSA domain parameters, Dss-Parms ::= SEQUENCE { p, q, g INTEGER }.
 */
public class DSSParams extends ASN1Sequence
{
	private ASN1Integer p = new ASN1Integer();
	private ASN1Integer q = new ASN1Integer();
	private ASN1Integer g = new ASN1Integer();

	public DSAParams getParams()
	{
		return new DSAParameterSpec(p.getValue(), q.getValue(), g.getValue());
	}

	/**
	 * The fields carry no tags of their own, so their order alone tells p, q and g apart.
	 * Reordering these reads would mix up the parameters.
	 */
	protected void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		p.decode(in);
		q.decode(in);
		g.decode(in);
	}

	protected void encodeContents(ASN1OutputStream out)
	{
		p.encode(out);
		q.encode(out);
		g.encode(out);
	}
}
