/*
 * Models a private key as an ASN.1 SEQUENCE of a version integer, an algorithm identifier and the
 * key bytes, read by decodeContents and written by encodeContents. getPrivateKey hands the whole
 * re-encoded structure to the provider KeyFactory, with a format chosen from the algorithm name
 * and the identifier's OID. getDSAKeySpec instead reads the key bytes itself and pairs the private
 * value with DSA domain parameters, taken either from the identifier or from the key structure.
 */
package com.zalmerix.security.pkcs.pkcs8;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.asn1.RawInputStream;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.sslplus.DSAPrivateKey;
import com.zalmerix.tls.provider.KeyFactory;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;

public class PrivateKeyInfo extends ASN1Sequence
{
	/**
	 * Starts at zero; decodeContents overwrites it with whatever version the input holds.
	 */
	ASN1Integer version = new ASN1Integer(ASN1Integer.ZERO);
    AlgorithmIdentifier algId;
	ASN1OctetString privateKey;
	
	public PrivateKeyInfo()
	{
		algId = new AlgorithmIdentifier();
		privateKey = new ASN1OctetString();
	}

	/**
	 * The version keeps its zero default, and the key bytes become the OCTET STRING content.
	 */
	public PrivateKeyInfo(AlgorithmIdentifier algId, byte[] key)
	{
		this.algId = algId;	
		privateKey = new ASN1OctetString(key);
	}

	public byte[] getRawKey()
	{
		return privateKey.toByteArray();
	}
	
	public PrivateKey getPrivateKey()
	{
		try 
        { 
        	String algo = algId.getAlgorithm();

       		// The KeyFactory receives the entire encoded SEQUENCE, not just the key octets.
       		byte[] rawkey = encode();
	        
	        KeyFactory keyFactory = KeyFactory.getInstance(algo);
    
	        // For any other algorithm, or an ECDSA OID not matched below, format stays null and
	        // null is passed on to createPrivateKey.
	        String format = null;
	        if (algo.equalsIgnoreCase("DSA"))
				format = "dsa_pkcs8";
        	else if (algo.equalsIgnoreCase("ECDSA"))
        	{
        		String aid = algId.getOID().toString();
				
        		if (aid.equals("1.3.132.2.0"))
        			format = "ecc_raw";
        		else if (aid.equals("1.2.840.10045.2.1"))
        			format = "ecc_sec1";
        	}
	        	
	        return keyFactory.createPrivateKey(rawkey, format);
        }
        catch (NoSuchAlgorithmException ex) 
        {
        	// An algorithm the provider lacks yields null instead of an exception.
        	return null;
        }
	}
	
	public AlgorithmIdentifier getAlgId()
	{
		return algId;
	}
	
	protected void decodeContents(ASN1InputStream in) 
		throws CertificateParsingException
	{
    	version.decode(in);
    	algId.decode(in);
    	
    	if (in.peekTag() == 4)
    		// key wrapped in an OCTET STRING
			privateKey.decode(in);
		else
		{
    		// key stored as plain DER without an enclosing OCTET STRING;
    		// take the remaining bytes as the key
			privateKey = new ASN1OctetString();

			// Reads every byte still reported as available as the raw key content.
			RawInputStream raw = new RawInputStream(in);
			byte[] buf = raw.readBytes(in.available());
			privateKey.setBufferTo(buf);
		}
			
		// Any bytes left over after the key reject the input with a localized parsing error.
		if (!in.eof())
			throw new CertificateParsingException(Resources.getMessage("228"));
    }

    /**
     * Writes the fields in the same order decodeContents reads them, so changing one order without
     * the other breaks round-tripping.
     */
    protected void encodeContents(ASN1OutputStream out) 
    	throws CertificateEncodingException
 	{
		version.encode(out);
    	algId.encode(out);
    	privateKey.encode(out);
	}
	

	/*
	 * This method assumes this PrivateKeyInfo represents a DSS key, and extracts a
	 * DSAPrivateKeySpec from the information in it.
	 */
	public DSAPrivateKeySpec getDSAKeySpec()
	{
		DSAPrivateKeySpec keySpec = null;
		
		try 
		{
			if (algId.getParameters().tag() == 16) 
			{
				// DSA parameters are encoded as a SEQUENCE
				BigInteger p, q, g, x;
				DSSParams params = (DSSParams)algId.getParameters();
				
				DSAParams dsaparams = params.getParams();
				
				// The key octets hold a DER INTEGER with the private value x, and its
				// two's-complement bytes go straight into BigInteger.
				DERInputStream dsaPKey = new DERInputStream(privateKey.toByteArray());
				ASN1Integer decodedX = new ASN1Integer();
				decodedX.decode(dsaPKey);
				x = new BigInteger(decodedX.toByteArray());
				
				p = dsaparams.getP();
				q = dsaparams.getQ();
				g = dsaparams.getG();
				
				keySpec = new DSAPrivateKeySpec(x, p, q, g);
        }
        else if (algId.getParameters().tag() == 5) 
        {
			// NULL parameters: the key structure carries its own parameters
			DERInputStream dsaPKey = new DERInputStream(privateKey.toByteArray());
			DSAPrivateKey privKey = new DSAPrivateKey();
			privKey.decode(dsaPKey);

			keySpec = privKey.getKey();
        }
	    }
	    catch (CertificateParsingException ex) 
	    { 
	    	// A malformed structure yields null; so do parameters whose tag is neither 16 nor 5,
	    	// since keySpec is never assigned then.
	    	keySpec = null; 
	    }
	    
		return keySpec;
	}

}
