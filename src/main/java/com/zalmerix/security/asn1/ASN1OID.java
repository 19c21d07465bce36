/*
 * Converts between a dotted OID string and its DER contents and keeps both: the constructor
 * encodes the string, decode rebuilds the string from contents, and encode writes the stored
 * contents under tag 6.
 */
package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateParsingException;

/**
 * An ASN.1 OBJECT IDENTIFIER; {@link #toString()} gives the dotted form.
 */
public class ASN1OID extends ASN1Type
{
	private String oid;
	private byte[] contents;

	public ASN1OID()
	{
	}

	public ASN1OID(String oid)
		throws CertificateParsingException
	{
		this.oid = oid;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			String[] arcs = oid.split("\\.");
			for (int i = 1; i < arcs.length; i++)
			{
				long arc = Long.parseLong(arcs[i]);
				// The first two arcs merge into one value 40 × first + second, e.g. "1.2.840"
				// yields 42 then 840; a single-arc string writes nothing and is rejected below.
				if (i == 1)
					arc += 40 * Long.parseLong(arcs[0]);
				// Each arc is base 128, most significant group first, with the high bit set on all
				// but the last byte: 840 gives shift 7, then 0x86 and 0x48; 0 gives a single 0x00.
				for (int shift = (63 - Long.numberOfLeadingZeros(arc)) / 7 * 7; shift > 0; shift -= 7)
					out.write((int)(arc >>> shift) & 0x7f | 0x80);
				out.write((int)arc & 0x7f);
			}
		}
		catch (NumberFormatException e)
		{
			throw new CertificateParsingException("bad OID " + oid);
		}
		contents = out.toByteArray();
		if (contents.length == 0)
			throw new CertificateParsingException("bad OID " + oid);
	}

	public int tag()
	{
		return 6;
	}

	public String toString()
	{
		return oid;
	}

	public void decode(ASN1InputStream in)
		throws CertificateParsingException
	{
		contents = in.readContents(0x06);
		StringBuilder sb = new StringBuilder();
		long arc = 0;
		for (int i = 0; i < contents.length; i++)
		{
			// Checked before shifting, so an arc never overflows a long.
			if (arc > Long.MAX_VALUE >> 7)
				throw new CertificateParsingException("OID arc too long");
			arc = arc << 7 | contents[i] & 0x7f;
			if ((contents[i] & 0x80) != 0)
				continue;
			// The merged first value splits back: below 80 gives arcs 0 or 1, e.g. 42 becomes
			// "1.2"; 80 and above fall under arc 2, e.g. 88 becomes "2.8".
			if (sb.length() == 0)
				sb.append(arc < 80 ? arc / 40 : 2).append('.').append(arc < 80 ? arc % 40 : arc - 80);
			else
				sb.append('.').append(arc);
			arc = 0;
		}
		// Empty contents, or a last byte with its high bit set, leave an arc unfinished.
		if (contents.length == 0 || (contents[contents.length - 1] & 0x80) != 0)
			throw new CertificateParsingException("truncated OID");
		oid = sb.toString();
	}

	public void encode(ASN1OutputStream out)
	{
		out.writeElement(0x06, contents);
	}
}
