/*
 * Holds a password-encrypted private key as an ASN.1 SEQUENCE of an algorithm identifier and the
 * ciphertext octets. The encrypting constructor runs PBES1 with MD5/DES-CBC over the plain key
 * bytes and stores the PBE parameters in the identifier. getPrivateKey reverses this by rebuilding
 * PBES1 from those stored parameters and the same password.
 */
package com.zalmerix.security.sslplus;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;
import com.zalmerix.security.pkcs.pkcs5.PBES1;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.Random;

public class EncryptedPrivateKey extends ASN1Sequence
{
	/**
	 * Iteration count that the three-argument constructor passes on.
	 */
	public static final int defaultIterationCount = 2048;

	private AlgorithmIdentifier algId;
	private ASN1OctetString encryptedKey;

	public EncryptedPrivateKey()
	{
		algId = new AlgorithmIdentifier();
		encryptedKey = new ASN1OctetString();
	}

	public EncryptedPrivateKey(byte[] key, String passwd, Random rand)
	{
		this(key, passwd, rand, defaultIterationCount);
	}

	/**
	 * rand and iters go straight to PBES1; getPrivateKey later recovers the settings it needs from
	 * the parameters stored in algId.
	 */
	public EncryptedPrivateKey(byte[] key, String passwd, Random rand, int iters)
	{
		PBES1 pbe = new PBES1("MD5/DES-CBC", key, passwd, rand, iters);
		
		try 
		{
			PBEParameter pbep = pbe.getParameters();
			algId = new AlgorithmIdentifier("1.2.840.113549.1.5.3", pbep);
		} 
		catch (CertificateParsingException ignore) {}
			
		encryptedKey = new ASN1OctetString(pbe.getEncryptedMessage());
	}

	public byte[] getPrivateKey(String passwd)
	{
		byte[] ekey = encryptedKey.toByteArray();
		
		// The cast requires the decoded or constructed parameters to be a PBEParameter.
		PBEParameter pbep = (PBEParameter)algId.getParameters();
		PBES1 pbe = new PBES1("MD5/DES-CBC", ekey, passwd, pbep);

		return pbe.getPlainMessage();
	}
	
	/**
	 * Reads the fields in the order encodeContents writes them.
	 */
	public void decodeContents(ASN1InputStream in)
		throws CertificateParsingException
	{
		
		algId.decode(in);
		encryptedKey.decode(in);
	}

	public void encodeContents(ASN1OutputStream out)
		throws CertificateEncodingException
	{
		algId.encode(out);
		encryptedKey.encode(out);
	}
	
}
