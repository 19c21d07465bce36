package com.zalmerix.security.openssl;

import com.zalmerix.security.asn1.ASN1IntegerSequence;

import java.security.spec.DSAPrivateKeySpec;

/**
 * The DSA private key of OpenSSL's "DSA PRIVATE KEY" PEM files: version, p, q, g, y, x.
 */
public class PEMDSAPrivateKey extends ASN1IntegerSequence
{
	public PEMDSAPrivateKey()
	{
		super(6);
	}

	public DSAPrivateKeySpec getKeySpec()
	{
		return new DSAPrivateKeySpec(value(5), value(1), value(2), value(3));
	}
}
