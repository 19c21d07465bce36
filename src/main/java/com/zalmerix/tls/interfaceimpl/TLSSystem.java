package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A single instance of this class is created to support any number of
 * TLSConnections.  The special case is a single connection.
 * TLSSystem is Serializable.
 * All public interfaces in this system should be thread safe so that
 * multi-threaded servers and clients can communicate with TLSConnections
 * created from a TLSSystem without regard to the number of threads.
 */
public final class TLSSystem
		implements java.io.Serializable, Cloneable {

	/**
	 * These static flags are shared by all instances. Their accessors synchronize on the class.
	 */
	private static boolean certBasicConstBug = false;
	private static boolean HandshakeRollBackBug = false;
	/**
	 * A global secure random number generator that is shared
	 * accross calls.  Only once instance of this class is created
	 * even if multiple TLSSystems are created.
	 */
	private static SecureRandom randomNumberGenerator;

    private TLSSessionDB sessionDB = new SessionDBImpl();
    private Vector enabledCipherSuites = new Vector();
    private Vector authenticatedCipherSuites = new Vector();
    private CertificateSupport certificateSupport;
    private ProtocolVersion helloProtocol;
	private boolean exportLimited = false;
	private boolean strongLimited = true;
    private boolean debugFlag = false;
    private boolean srvGatedCryptoOn = false;
	/**
	 * The default of 16384 is 2^14, the largest length setWriteFragmentLength accepts.
	 */
	private int WRITE_BLOCK_SIZE = 1024 * 16;  // 16K

    private static boolean X509StrictConstraints = false;

    /**
     * Set the TLSSystem to do strict X509V3 path validation.
     * The default setting is false.
     *
     * @param setStrict   the mode of validation wanted
     */

    public synchronized static void setX509StrictConstraints(boolean setStrict){

        TLSSystem.X509StrictConstraints = setStrict;

    }

    /**
     * Get the TLSSystem X509V3 Certificate path validation mode
     *
     * @return    true or false if validation mode is set to strict or not
     */

    public synchronized static boolean getX509StrictConstraints(){

        return X509StrictConstraints;

    }
	/**
	 * Create a system that uses the default CertificateSupport.
	 */
	public TLSSystem()
	{
		this(new CertificateSupport());
	}

	/**
	 * Create a system with a default session database and
	 * default enabled cipher suites.
	 */
	public TLSSystem(CertificateSupport certificateSupport)
	{
		// Field initializers have already run at this point, so the cipher vectors exist before
		// setCertificateSupport rebuilds them. The defaults exportLimited=false and
		// strongLimited=true apply, which means a new system drops Anonymous and NULL suites.
		super();
        setCertificateSupport(certificateSupport);
        sessionDB = new SessionDBImpl();
		helloProtocol = ProtocolVersions.TLS10_WITH_SSL20_HELLO;

	}

	/**
	 * If the certificate support changes, then the cipher suites
	 * are reset so that the cipher suites match the new certificate
	 * support.
	 */
	public void setCertificateSupport(CertificateSupport certificateSupport)
	{
        this.certificateSupport = certificateSupport;
		resetCipherSuiteSupport();
	}

	public CertificateSupport getCertificateSupport()
	{
        return certificateSupport;
	}

	/**
	 * Reset the ciphers and key agreement algorithms depending on
	 * the system state.  The enabled cipher suites are created
	 * from all possible cipher suites based on the strong and
	 * export limited preferences.
     */
	public void resetCipherSuiteSupport()
	{
	
		// The enabled list is rebuilt from every possible suite. Any order or selection made
		// through setEnabledCipherSuites, enableCipherSuite or disableCipherSuite is lost.
		CipherSuiteSupport.reset();
		CipherSuite[] possibleCiphers = CipherSuiteSupport.getCipherSuites();

		enabledCipherSuites.removeAllElements();
		for (int index=0; index<possibleCiphers.length; index++)
		{
			// The strong limit drops suites whose certificate type equals "Anonymous", ignoring
			// case. It also drops suites whose description contains "NULL", and that match is
			// case-sensitive.
			if (strongLimited)
        	    {
				if (possibleCiphers[index].getCertificateType().equalsIgnoreCase(
					"Anonymous"))
				{
					continue;
				}
                	if (possibleCiphers[index].getDescription().indexOf("NULL") !=-1) {
				    continue;
                    }
        	    }

            		// The export limit is applied separately from the strong limit, so both can
            		// remove suites.
            		if (exportLimited &&
				possibleCiphers[index].isExportable()==false)
				continue;

			enabledCipherSuites.addElement(possibleCiphers[index]);
		}

		// When this throws, enabledCipherSuites is already empty and authenticatedCipherSuites
		// keeps its previous contents.
		if (enabledCipherSuites.size() == 0)
			throw new IllegalStateException(Resources.getMessage("82"));

		resetAuthenticatedCipherSuiteSupport();
	}

    public boolean getIsExportedLimited()
    {
        return exportLimited;
    }

	public boolean getIsStrongCipherSuiteLimited()
	{
		return strongLimited;
	}

    public boolean getServerGatedCryptoEnabled()
    {
        return srvGatedCryptoOn;
    }

    public void setIsExportedLimited(boolean limit)
    {
        exportLimited = limit;
		// The flag is changed before the rebuild, so it stays changed even if the rebuild throws
		// IllegalStateException.
		resetCipherSuiteSupport();
    }

    public void setIsStrongCipherSuiteLimited(boolean limit)
    {
        strongLimited = limit;
		resetCipherSuiteSupport();
    }

    public void setServerGatedCryptoEnabled(boolean enable)
    {
        srvGatedCryptoOn = enable;
    }

	/**
	 * The authenticatedCipherSuites vector is always a subset of the
	 * enabledCipherSuites.  They both must be synchronized with the
	 * current certificate support prefernces.  This method sets that
	 * synchronization.
	 */
	private void resetAuthenticatedCipherSuiteSupport()
	{
		authenticatedCipherSuites.removeAllElements();

		boolean rsa = false;
		boolean dsa = false;
		boolean ecdsa = false;
        boolean sgc = false;
        boolean hybrid = false;

        X509Certificate[] certChain;
	    // This chain is reused for the SGC check below. That check runs only when rsa is true, so
	    // the chain is never null there.
	    certChain = certificateSupport.getAuthChain("RSA",0);
		if (certChain != null)
		{
			rsa = true;
		}
		if (certificateSupport.getAuthChain("SHA1withDSA",0) != null)
		{
			dsa = true;
		}
		if (certificateSupport.getAuthChain("ECDSA",0) != null)
		{
			ecdsa = true;
		}
        if (certificateSupport.getAuthChain("HYBRID",0) != null)
		{
			hybrid = true;
		}

        // SGC counts only when an RSA chain exists and SGC is enabled. A certificate type of 0
        // leaves sgc false.
        if ((rsa) && (srvGatedCryptoOn))
        {
            ServerGatedCryptoCert serverCert = new ServerGatedCryptoCert(certChain);
            int sgcType = serverCert.getSGCCertificateType();
            // 0 means the certificate is not a server gated crypto cert
            if (sgcType != 0)
            {
                sgc = true;
            }
        }

		// the numbers are the key agreement algorithm codes of CipherSuite
		for (int i=0;i<enabledCipherSuites.size();i++)
		{
			CipherSuite next = (CipherSuite)enabledCipherSuites.elementAt(i);
			int type = next.getKeyAgreementAlgorithm();

			if (type == 2 && dsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 10 && rsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 4 && dsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 3 && dsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 11 && rsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 5 && ecdsa)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if(type == 12 && hybrid)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);
			}
			else if (type == 1 ||
				type == 9)
			{
				if (exportLimited == false || next.isExportable())
					authenticatedCipherSuites.addElement(next);

			}

            // Server Gated Cryptography cert overrides export requirement.

			else if(type == 6 && rsa)
			{
				if (exportLimited == false || next.isExportable() || sgc)
				  authenticatedCipherSuites.addElement(next);
			}
			else if(type == 7 && rsa)
        		{
        		  // The first RSA certificate's key is cast to RSAPublicKey. A non-RSA key would
        		  // throw ClassCastException.
        		  BigInteger rsaModulus = ((RSAPublicKey)(certificateSupport.getAuthChain("RSA",0)[0]).getPublicKey()).getModulus();
        		  int rsaLength = rsaModulus.bitLength();
        		  //Add it if a 512 bit key exist being used
        		  if (certificateSupport.getRSAExportKey(512) != null || rsaLength <= 512)
        		  {	
        		    if (exportLimited == false || next.isExportable() || sgc)
					authenticatedCipherSuites.addElement(next);
        		}
			}
            // If using 1024 bit export the permit RSA_1024  cipher to be added
			else if(type == 8 && rsa)
			{
			  BigInteger rsaModulus = ((RSAPublicKey)(certificateSupport.getAuthChain("RSA",0)[0]).getPublicKey()).getModulus();
        		  int rsaLength = rsaModulus.bitLength();
        		  //Add it if a 1024 bit key exist being used
        		  if (certificateSupport.getRSAExportKey(1024) != null || rsaLength <= 1024)
        		  {	  
        		    if (exportLimited == false || next.isExportable() || sgc)
				  authenticatedCipherSuites.addElement(next);
        		}

        }

		}
	}

    /**
     * Returns the descriptions of all available cipher suites that are
	 * currently enabled in this system.
     * @return An array of strings contain the names of all ciphers
     * currently enabled.
     */
    public String[] getEnabledCipherSuites()
    {
		// Array order follows vector order, and the first entry is the most preferred.
		String[] enabled = new String[enabledCipherSuites.size()];
		int index = 0;
		Enumeration suites = enabledCipherSuites.elements();
		while (suites.hasMoreElements())
		{
			CipherSuite next = (CipherSuite)suites.nextElement();
			enabled[index++] = next.getDescription();
		}

		return enabled;
    }

    /**
     * The authenticatedCipherSuites are always a subset of the
	 * enabledCipherSuites.
     * @return An array of strings contain the names of all authenticated
     * ciphers currently enabled.
     */
    public String[] getAuthenticatedEnabledCipherSuites()
    {
		String[] enabled = new String[authenticatedCipherSuites.size()];
		int index = 0;
		Enumeration suites = authenticatedCipherSuites.elements();
		while (suites.hasMoreElements())
		{
			CipherSuite next = (CipherSuite)suites.nextElement();
			enabled[index++] = next.getDescription();
		}

		return enabled;
    }

    /**
     * Returns the descriptions of all of the cipher suite names that
     * this implementation supports.
     *
     * @return An array of strings naming the supported ciphers.
     */
    public static String[] getSupportedCipherSuites()
    {
       return CipherSuiteSupport.getCipherSuiteNames();
    }



    /**
     * The cipher suites of the given names.
     * @exception IllegalArgumentException if a name is not supported, or
     * not exportable while the system is export limited
     */
    public Vector toCipherSuites(String[] suiteNames)
		throws IllegalArgumentException
    {
		Vector newSuites = new Vector();
		for (int i=0;i<suiteNames.length;i++)
		{
			try
			{
			    CipherSuite next = CipherSuiteSupport.getCipherSuite(suiteNames[i]);
				// Only the export limit is enforced here. Anonymous or NULL suites can be enabled
				// by name, and duplicate names are kept twice.
				if (exportLimited == true &&
					next.isExportable() == false)
				{
					throw new IllegalArgumentException(Resources.getMessage("45") + suiteNames[i]);
				}
		
				newSuites.addElement(next);
			}
			catch (NoSuchAlgorithmException nse)
			{
				throw new IllegalArgumentException(suiteNames[i] + " " + Resources.getMessage("134"));
			}
		}
		return newSuites;
    }

    /**
     * Restricts all TLSSockets in the system to use only ciphers
     * suites that are enabled.  Names specifying ciphers not currently
     * installed on the system will be rejected, as well as non-exportable
     * ciphers when the system is export limited.
     * Returns all of the suites that are currently
     * enabled on this system.
     *
     * @param suiteNames   Array of names representing the cipher suites
     * to be enabled.
     * @return The system's possibly updated array of enabled cipher
     * suite names.
     * @exception IllegalArgumentException The exception is thrown
	 * if a cipher name in the array is not supported or is not
	 * exportable while the system is export limited.
	 */
    public String[] setEnabledCipherSuites(String[] suiteNames)
		throws IllegalArgumentException
    {

		// Every name is checked before the enabled list is touched, so one bad name throws and
		// leaves the current list unchanged.
		Vector newSuites = toCipherSuites(suiteNames);

		// An empty input array is accepted and leaves no suite enabled.
		enabledCipherSuites.removeAllElements();
		for (int i=0;i<newSuites.size();i++)
		{
			enabledCipherSuites.addElement(newSuites.elementAt(i));
		}

		resetAuthenticatedCipherSuiteSupport();

		return getEnabledCipherSuites();
	}

    /**
     * Enables this cipher suite for use on all new connections created
     * by this <code>TLSSystem</code> and makes it the most preferred
     * suite.  Unknown cipher suite names are ignored.
     * @param cipherSuiteName The name of the cipher suite to enable on this
     * <code>TLSSystem</code>.
     * @return The system's possibly updated array of enabled cipher
     * suite names.
     */
    public String[] enableCipherSuite(String cipherSuiteName)
    {
		// if the suite is already enabled, clean the list first
		// and then add the new single cipher suite.

		// a client connection is allowed the ordered list of cipher
		// suites. This method makes the given suite "most preferred"
		// by removing and reinserting the suite in the first position
		// of the list of enable cipher suites.

		try
		{
			disableCipherSuite(cipherSuiteName);
			CipherSuite cs =
				CipherSuiteSupport.getCipherSuite(cipherSuiteName);
			// Inserting at index 0 makes this the most preferred suite. No export check is made
			// here, unlike in setEnabledCipherSuites.
			enabledCipherSuites.insertElementAt(cs,0);
		}
		catch (NoSuchAlgorithmException nse)
		{
		} // cannot enable bad cipher name

		resetAuthenticatedCipherSuiteSupport();

		return getEnabledCipherSuites();
    }

    /**
     * Removes the cipher suite specified by <code>cipherSuiteName</code>
     * from the <code>Vector</code> of enabled cipher suites, if it is
     * currently enabled in this <code>TLSSystem</code> and is not the
     * only enabled suite.
     * @param cipherSuiteName The name of the cipher suite to disable on this
     * <code>TLSSystem</code>.
     * @return The <code>TLSSystem</code>  possibly updated array of
     * enabled cipher
     * suite names.
     */
    public String[] disableCipherSuite(String cipherSuiteName)
    {
		// at least one suite must remain enabled to guarantee that
		// a connection can establish a handshake.

		boolean canFindCipherName = true;
		try
		{
			CipherSuiteSupport.getCipherSuite(cipherSuiteName);
		}
		catch (NoSuchAlgorithmException nse)
		{
			canFindCipherName = false;
		}
		// The last remaining suite is never removed, so at least one suite stays enabled.
		if (enabledCipherSuites.size() == 1)
		{
			canFindCipherName = false;
		}

		if (canFindCipherName == true)
		{
			// The loop works over a copy because removeElement shifts the live vector.
			CipherSuite[] suites = new CipherSuite[enabledCipherSuites.size()];
			enabledCipherSuites.copyInto(suites);
			for (int i=0;i<enabledCipherSuites.size();i++)
			{
				CipherSuite next = suites[i];
				if (next.getDescription().equals(cipherSuiteName))
				{
					enabledCipherSuites.removeElement(next);
				}
			}
		}

		resetAuthenticatedCipherSuiteSupport();
		return getEnabledCipherSuites();
    }

	/**
	 * In this implementation, we only create one instance of the
	 * secure random number generator.  Multiple access to the
	 * secure random number generator is synchronized on the TLSSystem
	 * class.
	 */
	public static synchronized SecureRandom getRandomNumberGenerator()
	{
		// The generator is created lazily and then shared by every TLSSystem. Setting it to null
		// makes the next call create a new one.
		if (randomNumberGenerator == null)
			randomNumberGenerator = new SecureRandom();

		return randomNumberGenerator;
	}

	/**
	 * Programatically sets a secure random number generator so UA's can
	 * replace the default implementation.
	 */
	public static synchronized void setRandomNumberGenerator(SecureRandom generator)
	{
		randomNumberGenerator = generator;
	}

    public synchronized TLSSessionDB getSessionDB()
    {
		return sessionDB;
    }
    public synchronized void setSessionDB(TLSSessionDB db)
    {
		sessionDB = db;
    }

	/**
	 * Returns a string representation of the <code>HelloProtocol</code>
	 * the system is currently configured to use when initiating
	 * connections.
	 * @return A <code>String</code> value that presents as:
	 * <code>major_version.revision_version</code>.
	 */
    public String getHelloProtocol()
    {
		return helloProtocol.toString();
    }

	/**
	 * Sets the hello protocol version to use for new connections.
	 * @param protocolVersion The <code>String</code> representation of the
	 * protocol.
	 */
    public void setHelloProtocol(String protocolVersion)
		throws IllegalArgumentException
    {
		helloProtocol = new ProtocolVersion(protocolVersion);
    }

	public TLSConnection createClient(InputStream in, OutputStream out,
		Serializable peerID)
	{

		// Each connection gets its own copy of the lists, so later changes here do not affect
		// existing connections. Vector.clone is shallow, so the CipherSuite objects are still
		// shared.
		Vector enabledCiphersSnapShot = (Vector)enabledCipherSuites.clone();
		Vector authCiphersSnapShot =
			(Vector)authenticatedCipherSuites.clone();

		TLSConnectionImpl client =
			new TLSConnectionImpl(in, out, peerID, sessionDB,
			new ProtocolVersion(getHelloProtocol()),
			enabledCiphersSnapShot, authCiphersSnapShot,
			certificateSupport, true, exportLimited, srvGatedCryptoOn);

		if (debugFlag) {
		     client.setDebugFlag();
		}
        	client.setWriteFragmentLength(WRITE_BLOCK_SIZE);
		// These flags are static, so one setting applies to connections from every TLSSystem.
		if (HandshakeRollBackBug)
          	   client.setHandshakeRollBackBug(HandshakeRollBackBug);
		return client;
	}

	public TLSConnection createServer(InputStream in, OutputStream out,
		Serializable peerID)
	{

		Vector enabledCiphersSnapShot = (Vector)enabledCipherSuites.clone();
		Vector authCiphersSnapShot =
			(Vector)authenticatedCipherSuites.clone();

		TLSConnectionImpl server =
			new TLSConnectionImpl(in, out, peerID, sessionDB,
			new ProtocolVersion(getHelloProtocol()),
			enabledCiphersSnapShot, authCiphersSnapShot,
			certificateSupport, false, exportLimited, srvGatedCryptoOn);
		if (debugFlag) {
	            server.setDebugFlag();
                }

        	server.setWriteFragmentLength(WRITE_BLOCK_SIZE);
		if (HandshakeRollBackBug)
		  server.setHandshakeRollBackBug(HandshakeRollBackBug);
		return server;
	}
	public static synchronized void setX509BasicConstraintBug(boolean mode) {

	    certBasicConstBug = mode;

	}
	public static synchronized boolean getX509BasicConstraintBug() {

	    return certBasicConstBug;
	}

	public static synchronized void setHandshakeRollBackBug(boolean mode) {

	      HandshakeRollBackBug = mode;
	}
	public static synchronized boolean getHandshakeRollBackBug() {

	    return HandshakeRollBackBug;
	}
    	/**
    	 * Nothing clears this flag. Once set, every connection created afterwards has debug on.
    	 */
    	public synchronized void setDebugFlag() {
	     debugFlag = true;
        }

	public void setWriteFragmentLength(int writeSize) {
		
		/* The Record Data Length is a uint16 value from zero up to
                   2^14 [i.e., 16384]. */

	        if ((writeSize > 0) && (writeSize < 16385)) {
		  WRITE_BLOCK_SIZE = writeSize;
		}
		else
		{
		System.out.println(Resources.getMessage("253"));
		}

	}
}
