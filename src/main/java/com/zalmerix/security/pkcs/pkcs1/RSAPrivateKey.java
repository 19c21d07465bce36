package com.zalmerix.security.pkcs.pkcs1;

import com.zalmerix.security.asn1.ASN1IntegerSequence;

import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * A PKCS#1 RSAPrivateKey: version, n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p.
 */
public class RSAPrivateKey extends ASN1IntegerSequence
{
	public RSAPrivateKey()
	{
		super(9);
	}

	public RSAPrivateCrtKeySpec getKeySpec()
	{
		return new RSAPrivateCrtKeySpec(value(1), value(2), value(3), value(4), value(5),
			value(6), value(7), value(8));
	}
}
