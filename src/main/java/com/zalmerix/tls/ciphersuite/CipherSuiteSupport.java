/*
 * Keeps a process-wide list of the cipher suites that the installed providers can support, and
 * looks suites up by numeric code, by description, or by reading a code off a stream. reset clears
 * the availability flags, probes the providers for digests, MACs, signatures, key agreements and
 * ciphers, and then rebuilds the list from those flags. It runs once when the class loads and can
 * be called again later. Every public method is synchronized on the class, so a lookup cannot run
 * while the list is being rebuilt.
 */
package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public final class CipherSuiteSupport implements CryptoNames, CipherSuites
{	
	private static final Boolean VALUE = new Boolean(true);

	/**
	 * Set by checkCryptography and read by loadCipherSuites and isCryptoAlgAvail, so they must be
	 * filled before the list is built.
	 */
	static private boolean haveECDSA, haveDSA, haveRSASignature, haveDH, haveECDH,
		haveDESede, haveRSACipher, haveDES, haveRC4, haveAES, haveRSA512Key, haveRSA1024Key;
	/**
	 * The order loadCipherSuites appends in is the order both getCipherSuites and
	 * getCipherSuiteNames return.
	 */
	static private CipherSuite[] cipherSuites = null;

	/**
	 * Fills the flags and the suite list before any lookup can run.
	 */
	static
	{
		reset();
	}
	
	/**
	 * Names come back in the same order as the suite array.
	 */
	public synchronized static String[] getCipherSuiteNames()
	{
		String[] csNames = new String[cipherSuites.length];
		
		for (int ix = 0; ix < csNames.length; ix++)
		{
			csNames[ix] = cipherSuites[ix].getDescription();	
		}

		return csNames;
	}
	
	public synchronized static CipherSuite[] getCipherSuites()
	{
		return cipherSuites;
	}
	
	public synchronized static CipherSuite getCipherSuite(int suiteCode)
    	throws NoSuchAlgorithmException
	{
		// Linear scan in which the first suite with a matching tag wins; a code with no match
		// throws.
		for (int ix = 0; ix < cipherSuites.length; ix++)
		{
			if (suiteCode == (cipherSuites[ix].getTag()))
				return cipherSuites[ix];
		}
		
		throw new NoSuchAlgorithmException();
	}

	public synchronized static boolean isSupported(String desc)
	{
		try {
			// Turns the lookup's exception into a boolean, and the description must match exactly,
			// case included.
			getCipherSuite(desc);
		} catch (NoSuchAlgorithmException unsupported) {
			return false;
		}
		return true;
	}

	public synchronized static CipherSuite getCipherSuite(String desc)
    	throws NoSuchAlgorithmException
	{
		for (int ix = 0; ix < cipherSuites.length; ix++)
		{
			if ((cipherSuites[ix].getDescription()).equals(desc))
				return cipherSuites[ix];
		}
		
		throw new NoSuchAlgorithmException();
	}

	/* 
	 * Parses a cipher suite code from the stream per SSLv2 or SSLv3 semantics.
	 */
	public synchronized static CipherSuite getCipherSuite(InputStream istream, ProtocolVersion version)
    	throws IOException, NoSuchAlgorithmException
	{
		int suiteCode;
		
		// SSL 2.0 codes are three big-endian bytes, so 0x01 0x00 0x80 gives 0x010080; later
		// protocols use two bytes, so 0x00 0x05 gives 5.
		if (version.equals(ProtocolVersions.SSL20))
		{
			suiteCode = istream.read() << 16
					| istream.read() << 8
					| istream.read();
		}
		else
		{					
			suiteCode = istream.read() << 8
					| istream.read();
		}

		// A code that is read correctly but is absent from the current list still throws
		// NoSuchAlgorithmException.
		return getCipherSuite(suiteCode);
	}
	
	/* 
	 * Re-checks the available algorithms and rebuilds the list of cipher suites.
	 */
	public synchronized static void reset()
	{
		// Clearing first means a provider removed since the last call drops its suites, rather
		// than leaving its flag true.
		haveECDSA = false;
		haveRSASignature = false;
		haveDSA = false;
		haveDH = false;
		haveECDH = false;
		haveRSACipher = false;
		haveDES = false;
		haveDESede = false;
		haveRC4 = false;
		haveRSA512Key = false;
		haveRSA1024Key = false;
		haveAES = false;
		
		// Order matters, because loadCipherSuites only reads the flags that checkCryptography has
		// just set.
		checkCryptography();
		loadCipherSuites();
	}
	
	public synchronized static boolean isCryptoAlgAvail(String algo)
	{
		// Only these three names are recognised; any other string, even an algorithm probed below,
		// reports false.
		if (algo.equals("SHA1withDSA"))
			return haveDSA;
		else if (algo.equals("ECDSA"))
			return haveECDSA;
		else if (algo.equals("RSA_SIGNATURE"))
			return haveRSASignature;
		
		return false;
	}
	
	private synchronized static void checkCryptography()
	{
		// If any of the four required digests or MACs is missing, the method returns with every
		// flag still false, so loadCipherSuites builds an empty list.
		try {
        	// check on certain reqd algorithms
        	MessageDigest.getInstance("SHA");
        	MessageDigest.getInstance("MD5");
        	Mac.getInstance("HmacSHA1");
        	Mac.getInstance("HmacMD5");
        } 
        catch (NoSuchAlgorithmException ex) 
        {
			return;
        }
        
        // Each probe below sets only its own flag, so one missing algorithm doesn't block the
        // rest.
        try {
        	Signature.getInstance("ECDSA");
			haveECDSA = true;
		} catch (NoSuchAlgorithmException nsa1) {
		}
        
		try {
			Signature.getInstance("SHA1withDSA");
			haveDSA = true;
		} catch (NoSuchAlgorithmException nsa2) {
		}
        
        // All three RSA signature variants must exist for the flag to be set.
        try {
        	Signature.getInstance("MD2withRSA");
        	Signature.getInstance("MD5withRSA");
        	Signature.getInstance("SHA1withRSA");
        	haveRSASignature = true;
		} 
        catch (NoSuchAlgorithmException nsa3) {
		}
        
		try 
     	  { 	
	        KeyAgreement.getInstance(
		        "DiffieHellman");
		    haveDH = true;
     	  } 
		catch (NoSuchAlgorithmException  ex) 
     	  {			 
		  }

       	try 
    		{
	    		KeyAgreement.getInstance(
		    	                          "ECDH");
		   	haveECDH = true;
    		} 
    	catch (NoSuchAlgorithmException ex) 
    		{
    		}

        try 
          { 
        	Cipher.getInstance("DESede");
        	haveDESede = true;
          } 
        catch (NoSuchAlgorithmException ex) 
          {
          }

        try 
          { 
        	Cipher.getInstance("DES");
        	haveDES = true;
          } 
        catch (NoSuchAlgorithmException ex) 
          {
          }
       
        try 
          { 
        	Cipher.getInstance("AES");
        	haveAES = true;
          } 
        catch (NoSuchAlgorithmException ex) 
          {
          }

        try 
          { 
        	Cipher.getInstance("RC4");
            haveRC4 = true;
          } 
        catch (NoSuchAlgorithmException ex) 
          {
          }
        
        // Both padding modes must exist for the flag to be set.
        try {
        	Cipher.getInstance("RSA/ECB/PKCS1Padding");
        	Cipher.getInstance("RSA/ECB/NoPadding");
        	haveRSACipher = true;
        }
        catch (NoSuchAlgorithmException ex1) {
        }

	}

	// Creates the finalized list of ciphersuites (using haveXXX flags)
	private synchronized static void loadCipherSuites()
	{
       	// The append order here becomes the array order, and a suite is added only when its cipher
       	// flag and its key exchange or signature flags are all set. For example, with only RC4,
       	// the RSA cipher and RSA signatures available, the list is RSA RC4-128-MD5, RSA
       	// RC4-128-SHA, RSA EXPORT1024 RC4-56-SHA, RSA EXPORT RC4-40-MD5, RSA NULL-MD5 and RSA
       	// NULL-SHA.
       	Vector v = new Vector();

		if (haveRC4)
		{
			// RC4 Non-Export
			if (haveRSACipher)
			{
				v.addElement(TLS_RSA_WITH_RC4_128_MD5);
				v.addElement(TLS_RSA_WITH_RC4_128_SHA);
			}
			if (haveDH && haveDSA)
				v.addElement(TLS_DHE_DSS_WITH_RC4_128_SHA);
			if (haveECDH && haveECDSA)
				v.addElement(TLS_ECDH_ECDSA_WITH_RC4_128_SHA);
			if (haveECDH && haveRSASignature)
				v.addElement(TLS_ECDH_RSA_WITH_RC4_128_SHA);
		}
		
		// AES
		if (haveAES)
		{
			if (haveRSACipher)
			{
				v.addElement(TLS_RSA_WITH_AES_128_CBC_SHA);
				v.addElement(TLS_RSA_WITH_AES_256_CBC_SHA);
			}
		}
		
		// 3DES Non-Export
		if (haveDESede)
		{
			// handshake with auth
			if (haveRSACipher)
				v.addElement(TLS_RSA_WITH_3DES_EDE_CBC_SHA);
			if (haveDH && haveDSA)
				v.addElement(TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA);
			if (haveDH && haveRSASignature)
				v.addElement(TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA);
			if (haveECDH && haveECDSA)
				v.addElement(TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA);
			if (haveECDH && haveRSASignature)
				v.addElement(TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA);
		}

		// DES Non-Export
		if (haveDES)
		{
			// handshake with auth
			if (haveRSACipher)
				v.addElement(TLS_RSA_WITH_DES_CBC_SHA);
			if (haveDH && haveDSA)
				v.addElement(TLS_DHE_DSS_WITH_DES_CBC_SHA);
			if (haveDH && haveRSASignature)
				v.addElement(TLS_DHE_RSA_WITH_DES_CBC_SHA);
			if (haveECDH && haveECDSA)
				v.addElement(TLS_ECDH_ECDSA_WITH_DES_CBC_SHA);
			if (haveECDH && haveRSASignature)
				v.addElement(TLS_ECDH_RSA_WITH_DES_CBC_SHA);
		}
	
		// RC4 Export
		if (haveRC4)
		{
			// Export RSA suites need both the RSA cipher and RSA signatures, whereas the
			// non-export RSA suites above need only the cipher.
			if (haveRSACipher && haveRSASignature)
				v.addElement(TLS_RSA_EXPORT1024_WITH_RC4_56_SHA);
				
			if (haveDH && haveDSA)
				v.addElement(TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA);
		}

		// DES Export
		if (haveDES)
		{
			if (haveRSACipher && haveRSASignature)
				v.addElement(TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA);
				
			if (haveDH && haveDSA)
				v.addElement(TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA);
		}

		if (haveRC4)
		{
			// RC4 Export Suites
			if (haveRSACipher && haveRSASignature)
				v.addElement(TLS_RSA_EXPORT_WITH_RC4_40_MD5);
			if (haveECDH && haveECDSA)
			{
				v.addElement(TLS_ECDH_ECDSA_EXPORT_WITH_RC4_56_SHA);
				v.addElement(TLS_ECDH_ECDSA_EXPORT_WITH_RC4_40_SHA);
			}
		}

		if (haveDES)
		{
			if (haveDH && haveDSA)
			{
				v.addElement(TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA);
				v.addElement(TLS_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA);
			}
			if (haveDH && haveRSASignature)
			{
				v.addElement(TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA);
				v.addElement(TLS_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA);
			}

		}
				
		if (haveDES)
		{
			// DES Export Suites
			if (haveRSACipher && haveRSASignature)
			{
				v.addElement(TLS_RSA_EXPORT_WITH_DES40_CBC_SHA);
				v.addElement(TLS_RSA_EXPORT_WITH_DES_40_CBC_SHA);
			}
		}


		// NULL Suites
		if (haveRSACipher)
		{
			v.addElement(TLS_RSA_WITH_NULL_MD5);
			v.addElement(TLS_RSA_WITH_NULL_SHA);
			
		}
		if (haveECDH && haveECDSA)
			v.addElement(TLS_ECDH_ECDSA_WITH_NULL_SHA);

		// Anon Suites
		if (haveDH)
		{
			if (haveDESede)
				v.addElement(TLS_DH_anon_WITH_3DES_EDE_CBC_SHA);
			if (haveRC4)
				v.addElement(TLS_DH_anon_WITH_RC4_128_MD5);
			if (haveDES)
				v.addElement(TLS_DH_anon_WITH_DES_CBC_SHA);
		}

		// Anon Export Suites
		if (haveDH)
		{
			if (haveRC4)
				v.addElement(TLS_DH_anon_EXPORT_WITH_RC4_40_MD5);
			if (haveDES)
			{
				v.addElement(TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA);
				v.addElement(TLS_DH_anon_EXPORT_WITH_DES_40_CBC_SHA);
			}
		}

		// An empty vector gives a zero-length array, so every lookup then throws and
		// getCipherSuiteNames returns an empty array.
		cipherSuites = new CipherSuite[v.size()];
		v.copyInto(cipherSuites);
	}
}
