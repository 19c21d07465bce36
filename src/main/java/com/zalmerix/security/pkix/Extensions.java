package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;

import java.security.cert.CertificateParsingException;
import java.util.Vector;

/**
 * The extensions of an X.509 v3 certificate.
 */
public class Extensions
{
	private Vector<Extension> extensions = new Vector<Extension>();

	/**
	 * Reads the contents of the [3] tag: a SEQUENCE OF Extension.
	 */
	Extensions(ASN1InputStream in)
		throws CertificateParsingException
	{
		ASN1InputStream list = in.readConstructed(0x30);
		while (!list.eof())
		{
			ASN1InputStream ext = list.readConstructed(0x30);
			Extension e = new Extension();
			e.oid.decode(ext);
			e.critical = ext.peekTag() == 0x01 && ext.readBoolean();
			ASN1OctetString value = new ASN1OctetString();
			value.decode(ext);
			e.value = value.toByteArray();
			extensions.add(e);
		}
	}

	/**
	 * The extension with this OID, or null.
	 */
	public Extension getExtension(String oid)
	{
		for (Extension e : extensions)
			if (e.oid.toString().equals(oid))
				return e;
		return null;
	}

	public BasicConstraints getBasicConstraints()
		throws CertificateParsingException
	{
		Extension e = getExtension("2.5.29.19");
		return e == null ? null : new BasicConstraints(e.value);
	}

	public KeyUsage getKeyUsage()
		throws CertificateParsingException
	{
		Extension e = getExtension("2.5.29.15");
		return e == null ? null : new KeyUsage(e.value);
	}

	public Vector getCriticalExtensionOIDs()
	{
		return oids(true);
	}

	public Vector getNonCriticalExtensionOIDs()
	{
		return oids(false);
	}

	private Vector<ASN1OID> oids(boolean critical)
	{
		Vector<ASN1OID> oids = new Vector<ASN1OID>();
		for (Extension e : extensions)
			if (e.critical == critical)
				oids.add(e.oid);
		return oids;
	}

	/**
	 * One extension: its OID, whether it is critical, and its DER value.
	 */
	public static class Extension
	{
		private ASN1OID oid = new ASN1OID();
		private boolean critical;
		private byte[] value;

		/**
		 * The extension's DER value, the contents of extnValue.
		 */
		public byte[] getValue()
		{
			return value;
		}
	}
}
