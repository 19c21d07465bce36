package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateParsingException;

/**
 * An {@link ASN1InputStream} over DER bytes, or over one DER element read from an InputStream.
 */
public class DERInputStream extends ASN1InputStream
{
	public DERInputStream(byte[] data)
	{
		super(data);
	}

	/**
	 * Reads exactly one DER element from the stream and leaves the bytes after it unread.
	 */
	public DERInputStream(InputStream in)
		throws CertificateParsingException
	{
		super(readElement(in));
	}

	private static byte[] readElement(InputStream in)
		throws CertificateParsingException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(in.read());
			int first = in.read();
			if (first < 0)
				throw new CertificateParsingException("truncated DER header");
			out.write(first);
			long length = first;
			if (first > 0x80 && first <= 0x84)
			{
				length = 0;
				for (int i = 0; i < (first & 0x7f); i++)
				{
					int b = in.read();
					if (b < 0)
						throw new CertificateParsingException("truncated DER header");
					out.write(b);
					length = length << 8 | b;
				}
			}
			else if (first >= 0x80)
				length = 0;
			if (length > Integer.MAX_VALUE)
				throw new CertificateParsingException("bad DER length");
			out.write(in.readNBytes((int)length));
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new CertificateParsingException(e);
		}
	}
}
