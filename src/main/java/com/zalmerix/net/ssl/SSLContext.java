/*
 * Wraps a TLSSystem, which holds certificates, trust settings and cipher-suite state, behind a
 * configuration API, and hands out socket factories built on that system. Each construction first
 * runs a static license check whose result decides whether export-limited cipher suites apply.
 * Methods that change local keys or authentication chains call resetCipherSuiteSupport afterwards.
 * The RNG, basic-constraint, handshake rollback and strict-constraint setters act on static
 * TLSSystem state, so they affect every context.
 */
package com.zalmerix.net.ssl;

import com.bea.utils.misc.ProcessException;
import com.bea.utils.misc.ProcessManager;
import com.zalmerix.net.ssl.impl.SessionDBWrapper;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.impl.SSLServerSocketFactoryImpl;
import javax.net.ssl.impl.SSLSocketFactoryImpl;
import javax.security.cert.X509Certificate;

import weblogic.security.utils.SSLCertUtility;

public final class SSLContext {

    TLSSystem system;
    
    /**
     * License level shared by all contexts; only getLicenseLevel writes it.
     */
    private static int wlsLicense;
    
    private static final int LICENSE_NOT_CHECKED = -1;
    private static final int LICENSE_NONE        = 0;
    private static final int LICENSE_DOMESTIC    = 1;
    private static final int LICENSE_EXPORT      = 2;

    private static final String PRODUCT    = "WebLogic Platform";
    private static final String RELEASE    = "8.1";
    private static final String DOMESTIC   = "SSL/Domestic";
    private static final String EXPORT     = "SSL/Export";


    public SSLContext() {

        // Runs on every construction. A failed check throws RuntimeException here, so a context is
        // created only after a domestic or export level is set.
        getLicenseLevel();

        system = new TLSSystem();
        // Default trusted certificates are installed before any caller-supplied ones can be added.
        system.getCertificateSupport().installDefaultTrustedCertificates();
        this.setIsStrongCipherSuiteLimited(false);
        
        // Export level turns on the export limit; domestic turns it off.
        if(wlsLicense == LICENSE_EXPORT) {
        	
        	this.setIsExportedLimited(true);
        
        } else if(wlsLicense == LICENSE_DOMESTIC) {
        
        	this.setIsExportedLimited(false);
        
        } 
    }

    /**
     * The protocol is applied after construction, so the license check and default trust setup
     * still run first.
     */
    public static SSLContext getInstance(String helloProtocol) {
        SSLContext context = new SSLContext();
        context.setHelloProtocol(helloProtocol);
        return context;
    }

    public void setHelloProtocol(String protocol)
    throws IllegalArgumentException {
        system.setHelloProtocol(protocol);
    }

    public void setTrustManager(TrustManager tm) {
        system.getCertificateSupport().setTrustManager(tm);
    }

    /**
     * The callback reference is stored beside the trust manager; HttpsClient passes its host name
     * and verifier info object here.
     */
    public void setTrustManager(TrustManager tm, Object callbackRef) {
        system.getCertificateSupport().setTrustManager(tm);
        system.getCertificateSupport().setCertificateCallbackRef(callbackRef);
    }

    public void disableDefaultTrustedCertificates() {
        system.getCertificateSupport().disableDefaultTrustedCertificates();
    }

    public void addRSAExportKey(KeyPair keyPair)
    throws InvalidKeyException, NoSuchAlgorithmException {
        system.getCertificateSupport().addRSAExportKey(keyPair);
        // Cipher support is recomputed because the available key material changed.
        system.resetCipherSuiteSupport();
    }

    public KeyPair generateRSAExportKey(int keySize, SecureRandom rng)
    throws NoSuchAlgorithmException {
        return system.getCertificateSupport().generateRSAExportKey(keySize, rng);
    }

    public void addAuthChain(X509Certificate[] certChain, byte[] pkcs8) {
		java.security.cert.X509Certificate[] javaChain = null;
	 	// Converts from javax.security.cert to java.security.cert. Any conversion failure becomes
	 	// an IllegalArgumentException that keeps only the original message.
	 	try {
            javaChain = SSLCertUtility.toJavaX509(certChain);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        };
        system.getCertificateSupport().addAuthChain(javaChain, pkcs8);
    }

    public void addAuthChain(X509Certificate certs[], PrivateKey pk) {
		java.security.cert.X509Certificate[] javaChain = null;
		try {
            javaChain = SSLCertUtility.toJavaX509(certs);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        };
        system.getCertificateSupport().addAuthChain(javaChain, pk);
        system.resetCipherSuiteSupport();
    }

    public void removeAuthChain(X509Certificate cert) {
		java.security.cert.X509Certificate javaCert = null;
		try {
            javaCert = SSLCertUtility.toJavaX509(cert);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        };
        system.getCertificateSupport().removeAuthChain(javaCert);
        system.resetCipherSuiteSupport();
    }

    public void addTrustedCertificate(X509Certificate trustedCert)
    throws CertificateException {
		java.security.cert.X509Certificate javaCert = null;
		try {
            // Conversion failures surface as CertificateException carrying only the original
            // message.
            javaCert = SSLCertUtility.toJavaX509(trustedCert);
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        };
        system.getCertificateSupport().addTrustedCertificate(javaCert);
    }

    public final void loadLocalIdentity(java.io.InputStream keyIn,
            char[] password) throws KeyManagementException {
        system.getCertificateSupport().loadLocalIdentity(keyIn, password);
        // Recomputed because a new identity can change which cipher suites have usable keys.
        system.resetCipherSuiteSupport();
    }

    public final void loadTrustedCertificates(java.io.InputStream certificateIn)
    throws java.security.KeyManagementException {
        system.getCertificateSupport().loadTrustedCertificates(certificateIn);
    }

    public void setRNG(java.security.SecureRandom rng) {
        // Static on TLSSystem, so the generator applies to all contexts, not only this one.
        TLSSystem.setRandomNumberGenerator(rng);
    }

    public void setSessionDB(com.zalmerix.net.ssl.SessionDB db) {
        system.setSessionDB(new SessionDBWrapper(db));
    }

    public void setIsExportedLimited(boolean flag) {
        system.setIsExportedLimited(flag);
    }

    public void setIsStrongCipherSuiteLimited(
            boolean isStrongCipherSuiteLimited) {
        system.setIsStrongCipherSuiteLimited(isStrongCipherSuiteLimited);
    }

    public void setServerGatedCryptoEnabled(boolean flag) {
        system.setServerGatedCryptoEnabled(flag);
    }

    public String getHelloProtocol() {
        return system.getHelloProtocol();
    }

    public X509Certificate[] getAuthChain(String signature, int symmAlg) {
        return SSLCertUtility.toJavaX509(system.getCertificateSupport().getAuthChain(signature, symmAlg));
    }

    public final SSLSocketFactory getSocketFactory() {
        // Each call builds a new factory on this context's system.
        return new SSLSocketFactoryImpl(system);
    }

    public final SSLServerSocketFactory getServerSocketFactory() {
        return new SSLServerSocketFactoryImpl(system);
    }

    public void setX509BasicConstraintBug(boolean value) {
        // Static setting shared by all contexts.
        TLSSystem.setX509BasicConstraintBug(value);
    }

    public boolean getX509BasicConstraintBug() {
        return TLSSystem.getX509BasicConstraintBug();
    }

    public void setHandshakeRollBackBug(boolean value) {
        TLSSystem.setHandshakeRollBackBug(value);
    }

    public boolean getHandshakeRollBackBug() {
        return TLSSystem.getHandshakeRollBackBug();
    }

    public String getLibVersion() {
        return "V3.1.18";
    }

    public void setDebugFlag() {
        system.setDebugFlag();
    }

    public void setWriteFragmentLength( int fraglen) {
        system.setWriteFragmentLength(fraglen);
    }

    public void resetEnabledCipherSuites(String [] enabled) {
        system.setEnabledCipherSuites(enabled);
    }

    public void setX509StrictConstraints(boolean enable) {
        TLSSystem.setX509StrictConstraints(enable);
    }

    /**
     * Tries three checks in order: a domestic component check, then an export component check,
     * then a network strength query. The first that succeeds sets the level.
     */
    public static synchronized void getLicenseLevel() 
    {
    	Properties p = new Properties();
	    p.put("product",   PRODUCT);
	    p.put("release",   RELEASE);
	    p.put("component", DOMESTIC);

	    try {
	        ProcessManager.memCheck(p);
        	wlsLicense = LICENSE_DOMESTIC;
		} catch (ProcessException e2) {
		    p.put("component", EXPORT);

   		    try {
        		ProcessManager.memCheck(p);
        	    wlsLicense = LICENSE_EXPORT;
        	} catch (com.bea.utils.misc.ProcessException e) {

       		    String strength = null;

            	try {
            		// If the query throws, the level is set to none and a RuntimeException
            		// carrying the export check's message is raised.
            		strength = ProcessManager.netCheckStrength();
            	} catch (Exception e1) {
            	    wlsLicense = LICENSE_NONE;
            	    throw new RuntimeException(e.getMessage());
            	}

            	// Only the exact strings "domestic" and "export" are accepted; any other value
            	// also sets none and throws.
            	if (strength.equals("domestic")) {
            	    wlsLicense = LICENSE_DOMESTIC;
            	} else if (strength.equals("export")) {
            	    wlsLicense = LICENSE_EXPORT;
            	} else {
            	    wlsLicense = LICENSE_NONE;
            	    throw new RuntimeException(e.getMessage());
            	}
        	}
    	}
    }

}
