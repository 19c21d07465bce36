package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.TrustManager;
import com.zalmerix.net.ssl.impl.TrustManagerImpl;
import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.security.cert.internal.x509.SSLPlusSupport;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.spec.RSAParameters;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

import weblogic.security.utils.SSLCertUtility;
import weblogic.security.utils.SSLSetup;

/**
 * CertificateSupport contains methods to provide support for doing the
 * certificate exchange.
 */
public final class CertificateSupport implements Serializable {

	private Vector trustedCertificates = new Vector();
	private TrustManager trustManager = new TrustManagerImpl();
	private Object certificateCallbackRef = null;

	private Vector rsaAuthChains = new Vector();
	private Vector dsaAuthChains = new Vector();
	private Vector ecdsaAuthChains = new Vector();
	private Vector hybridAuthChains = new Vector();

	private Vector rsaPrivateKeys = new Vector();
	private Vector dsaPrivateKeys = new Vector();
	private Vector ecdsaPrivateKeys = new Vector();
	private Vector hybridPrivateKeys = new Vector();

	// ephemeral export keys
	private KeyPair rsaEphemeral512;
	private KeyPair rsaEphemeral1024;

	// mutual TLS dummy certificates
	private static Boolean certInitSync = new Boolean(true);
	private static X509V3CertImpl mtEcdsaRootCert = null;
	private static X509V3CertImpl mtRsaRootCert = null;

	/**
	 * Set the TrustManager object.
	 *
	 * @param tm the TrustManager object
	 */
	public void setTrustManager (TrustManager tm) {
		trustManager = tm;
	}

	/**
	 * Set the Certificate Callback object.
	 *
	 * @param ccr Opaque reference to the callback object
	 */
	public void setCertificateCallbackRef (Object ccr) {
		certificateCallbackRef = ccr;
	}

	/**
	 * Add a weak RSA key, to be used for cipher suites requiring an
	 * export RSA key.
	 *
	 * @param exportKey the export RSA key
	 * @exception NoSuchAlgorithmException if the algorithm doesn't
	 *   exist for the provider and bit size
	 * @exception InvalidKeyException if the key size is bigger than 1024
	 */
	public void addRSAExportKey(KeyPair exportKey)
		throws NoSuchAlgorithmException, InvalidKeyException
	{
		// well, we support 512/1024, but check the bit size anyway
		RSAPublicKey pub = (RSAPublicKey)exportKey.getPublic();
		int bits = pub.getModulus().bitLength();
		if (bits > 1024) {
			throw new InvalidKeyException(Resources.getMessage("83"));
		}
		if(bits > 512) {
			rsaEphemeral1024 = exportKey;
		} else {
			rsaEphemeral512 = exportKey;
		}
	}

	/**
	 * Get a weak RSA key.
	 * Sizes up to 512 give the 512 bit key, sizes up to 1024 the 1024 bit key.
	 *
	 * @param size desired bitsize of key
	 * @return KeyPair object
	 */
	public KeyPair getRSAExportKey(int size) {
		KeyPair key = null;
		if(size>1024) {
			throw new IllegalArgumentException(Resources.getMessage("43"));
		} else if(size>512) {
			key = rsaEphemeral1024;
		} else {
			key = rsaEphemeral512;
		}
		return key;
	}


	/**
	 * Generate an ephemeral weak RSA key.
	 *
	 * @param bits in key, valid values are 512 and 1024.
	 * @param rand secure random
	 * @exception NoSuchAlgorithmException if the algorithm doesn't
	 *   exist for the provider and bit size
	 */
	public KeyPair generateRSAExportKey(int bits, SecureRandom rand)
		throws NoSuchAlgorithmException
	{
		RSAParameters rsaspec = new RSAParameters(bits, 65537);
		KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
		keygen.initialize(rsaspec, rand);
		return keygen.genKeyPair();
	}

	/**
	 * Add a key and associated authentication chain to the set.
	 *
	 * @param chain the authentication chain
	 * @param key byte[] encoded PrivateKey
	 */
	public void addAuthChain
		(X509Certificate[] chain, byte[] key)
	{
		PrivateKey pk = null;
		String alg = chain[0].getPublicKey().getAlgorithm();
		try {
			pk = KeyFactory.getInstance(alg)
				.createPrivateKey(key, null);
		} catch (Exception e1) {}
		addAuthChain(chain, pk);
	}


	/**
	 * Add a key and associated authentication chain to the set.
	 *
	 * @param chain the authentication chain
	 * @param key must be PrivateKey
	 */
	public void addAuthChain
		(X509Certificate[] chain, PrivateKey key)
	{
		String algorithm = chain[0].getPublicKey().getAlgorithm();

		if (algorithm.indexOf("EC") >= 0) {
			// EC keys in RSA signed certificates go to the hybrid set
			String sigAlgorithm = chain[0].getSigAlgName();
			if (sigAlgorithm.equals("SHA1withRSA") 
				|| sigAlgorithm.equals("MD5withRSA")
				|| sigAlgorithm.equals("MD2withRSA")) 
			{
				hybridAuthChains.addElement(chain);
				hybridPrivateKeys.addElement(key);
			} else {
				ecdsaAuthChains.addElement(chain);
				ecdsaPrivateKeys.addElement(key);
			}
		} else if (algorithm.equals("RSA")) {
			rsaAuthChains.addElement(chain);
			rsaPrivateKeys.addElement(key);
		} else if (algorithm.equals("DSA")) {
			dsaAuthChains.addElement(chain);
			dsaPrivateKeys.addElement(key);
		}
	}

	/**
	 * Remove an authentication chain from the set of possible choices.
	 *
	 * @param cert end entity certificate
	 */
	public void removeAuthChain(X509Certificate cert) {
		for (int i=0; i<rsaAuthChains.size(); i++) {
			X509Certificate[] chain = 
				(X509Certificate[])
				rsaAuthChains.elementAt(i);
			if (chain[0].equals(cert)) {
				rsaAuthChains.removeElementAt(i);
				rsaPrivateKeys.removeElementAt(i);
				return;
			}
		}
		for (int i=0; i<dsaAuthChains.size(); i++) {
			X509Certificate[] chain = 
				(X509Certificate[])
				dsaAuthChains.elementAt(i);
			if (chain[0].equals(cert)) {
				dsaAuthChains.removeElementAt(i);
				dsaPrivateKeys.removeElementAt(i);
				return;
			}
		}
		for (int i=0; i<ecdsaAuthChains.size(); i++) {
			X509Certificate[] chain = 
				(X509Certificate[])
				ecdsaAuthChains.elementAt(i);
			if (chain[0].equals(cert)) {
				ecdsaAuthChains.removeElementAt(i);
				ecdsaPrivateKeys.removeElementAt(i);
				return;
			}
		}
		for (int i=0; i<hybridAuthChains.size(); i++) {
			X509Certificate[] chain = 
				(X509Certificate[])
				hybridAuthChains.elementAt(i);
			if (chain[0].equals(cert)) {
				hybridAuthChains.removeElementAt(i);
				hybridPrivateKeys.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Add a trusted certificate to the set.
	 *
	 * @param cert the trusted certificate
	 * @exception CertificateException if the cert has no public key
	 */
	public void addTrustedCertificate
		(X509Certificate cert)
			throws CertificateException
	{
		if (cert.getPublicKey() == null)  {
			throw new CertificateException();
		}
		trustedCertificates.addElement(cert);
	}

	/**
	 * Remove a trusted certificate from the set.
	 *
	 * @param cert the certificate to be removed
	 */
	public void removeTrustedCertificate
		(X509Certificate cert)
	{
		trustedCertificates.removeElement(cert);
	}

	/*
	 * Install mutual TLS client dummy certificates.
	 */
	public void installDefaultTrustedCertificates() {
		try {
			if(mtEcdsaRootCert==null) {
				synchronized(certInitSync) {
					mtEcdsaRootCert = new X509V3CertImpl(new byte[] {
						0x30, (byte)0x81, (byte)0xf5, 0x30, (byte)0x81, (byte)0xb2,
						(byte)0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x01, 0x01,
						0x30, 0x0b, 0x06, 0x07, 0x2a, (byte)0x86, 0x48, (byte)0xce,
						0x3d, 0x04, 0x01, 0x05, 0x00, 0x30, 0x15, 0x31,
						0x13, 0x30, 0x11, 0x06, 0x03, 0x55, 0x04, 0x03,
						0x13, 0x0a, 0x43, 0x65, 0x72, 0x74, 0x69, 0x63,
						0x6f, 0x6d, 0x20, 0x41, 0x30, 0x1e, 0x17, 0x0d,
						0x30, 0x30, 0x30, 0x39, 0x32, 0x32, 0x30, 0x34,
						0x30, 0x30, 0x30, 0x30, 0x5a, 0x17, 0x0d, 0x32,
						0x30, 0x30, 0x39, 0x32, 0x32, 0x30, 0x34, 0x30,
						0x30, 0x30, 0x30, 0x5a, 0x30, 0x15, 0x31, 0x13,
						0x30, 0x11, 0x06, 0x03, 0x55, 0x04, 0x03, 0x13,
						0x0a, 0x43, 0x65, 0x72, 0x74, 0x69, 0x63, 0x6f,
						0x6d, 0x20, 0x41, 0x30, 0x2b, 0x30, 0x10, 0x06,
						0x07, 0x2a, (byte)0x86, 0x48, (byte)0xce, 0x3d, 0x02, 0x01, 
						0x06, 0x05, 0x2b, (byte)0x81, 0x04, 0x00, 0x01, 0x03, 
						0x17, 0x00, 0x02, 0x02, (byte)0xca, (byte)0xd8, 0x39, 0x75, 
						(byte)0xae, (byte)0xfb, (byte)0x90, 0x40, 0x2e, (byte)0xdb, (byte)0xcd, 0x23, 
						(byte)0x9c, (byte)0x91, (byte)0x83, 0x18, 0x7b, (byte)0x8c, (byte)0xb0, 0x75, 
						(byte)0xa3, 0x20, 0x30, 0x1e, 0x30, 0x0b, 0x06, 0x03,
						0x55, 0x1d, 0x0f, 0x04, 0x04, 0x03, 0x02, 0x01,
						0x06, 0x30, 0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13,
						0x01, 0x01, (byte)0xff, 0x04, 0x05, 0x30, 0x03, 0x01,
						0x01, (byte)0xff, 0x30, 0x0b, 0x06, 0x07, 0x2a, (byte)0x86,
						0x48, (byte)0xce, 0x3d, 0x04, 0x01, 0x05, 0x00, 0x03,
						0x31, 0x00, 0x30, 0x2e, 0x02, 0x15, 0x01, (byte)0xba,
						(byte)0xd4, (byte)0x84, 0x19, 0x3d, (byte)0xc1, (byte)0xc4, (byte)0x9c, 0x73,
						(byte)0x81, 0x60, 0x09, 0x1d, (byte)0xb4, (byte)0xf2, (byte)0xe1, (byte)0x9c,
						0x37, 0x7d, 0x0b, 0x02, 0x15, 0x01, (byte)0xf9, (byte)0xfc,
						(byte)0xb6, 0x31, 0x12, 0x14, (byte)0xa7, 0x6d, 0x7f, 0x5d, 
						0x4b, 0x28, (byte)0xd1, 0x63, 0x46, (byte)0x95, (byte)0x9f, 0x48, 
						0x37, 0x09
					});
				}
			}
			if(mtRsaRootCert==null) {
				synchronized (certInitSync) {
					mtRsaRootCert = new X509V3CertImpl(new byte[] {
						0x30, (byte)0x82, 0x01, (byte)0xbe, 0x30, (byte)0x82, 0x01, 0x27,
						(byte)0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x01, 0x01,
						0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86,
						(byte)0xf7, 0x0d, 0x01, 0x01, 0x05, 0x05, 0x00, 0x30,
						0x15, 0x31, 0x13, 0x30, 0x11, 0x06, 0x03, 0x55,
						0x04, 0x03, 0x13, 0x0a, 0x43, 0x65, 0x72, 0x74,
						0x69, 0x63, 0x6f, 0x6d, 0x20, 0x42, 0x30, 0x1e,
						0x17, 0x0d, 0x30, 0x30, 0x30, 0x39, 0x32, 0x32,
						0x30, 0x34, 0x30, 0x30, 0x30, 0x30, 0x5a, 0x17,
						0x0d, 0x32, 0x30, 0x30, 0x39, 0x32, 0x32, 0x30,
						0x34, 0x30, 0x30, 0x30, 0x30, 0x5a, 0x30, 0x15,
						0x31, 0x13, 0x30, 0x11, 0x06, 0x03, 0x55, 0x04,
						0x03, 0x13, 0x0a, 0x43, 0x65, 0x72, 0x74, 0x69,
						0x63, 0x6f, 0x6d, 0x20, 0x42, 0x30, (byte)0x81,
						(byte)0x9d, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48,
						(byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00,
						0x03, (byte)0x81, (byte)0x8b, 0x00,0x30, (byte)0x81, (byte)0x87, 0x02,
						(byte)0x81, (byte)0x81, 0x00, (byte)0xa3, 0x10, (byte)0xc8, 0x15, (byte)0xf0,
						0x4b, (byte)0xb9, 0x71, 0x70, 0x54, 0x57, 0x11, (byte)0xb0,
						(byte)0xeb, (byte)0xd8, 0x6c, (byte)0xaa, 0x48, 0x61, (byte)0xcc, (byte)0xc0,
						0x5d, 0x06, 0x1d, 0x7b, 0x0c, 0x79, 0x5e, (byte)0x8e,
						0x26, (byte)0x84, (byte)0x8d, 0x64, (byte)0xb5, (byte)0xd9, (byte)0xf7, (byte)0x88,
						(byte)0xae, 0x52, (byte)0x9b, (byte)0x85, (byte)0xa2, 0x15, (byte)0xac, 0x79,
						(byte)0xa0, 0x7d, (byte)0xe4, (byte)0xb9, 0x32, 0x15, (byte)0xdb, (byte)0x89,
						(byte)0x9e, (byte)0xa9, 0x6e, 0x40, 0x2b, 0x0d, (byte)0xc5, 0x4a,
						(byte)0xbf, 0x01, 0x4d, 0x69, 0x55, (byte)0xaf, 0x73, (byte)0x91,
						(byte)0xe9, (byte)0xd2, (byte)0xea, (byte)0xd8, 0x77, 0x4d, 0x7b, (byte)0xc1,
						(byte)0xa0, (byte)0xd3, (byte)0xc8, (byte)0x89, (byte)0xf2, (byte)0xff, 0x79, (byte)0x93,
						0x76, (byte)0xf7, 0x16, 0x2b, 0x6b, 0x76, (byte)0x98, (byte)0xa0,
						(byte)0xf0, (byte)0xb9, 0x2b, 0x30, (byte)0x8f, 0x46, 0x18, (byte)0xf3,
						0x50, (byte)0xee, 0x06, 0x78, 0x5b, 0x6f, 0x73, 0x76,
						(byte)0xdd, (byte)0xf1, 0x5d, 0x34, (byte)0xe6, 0x66, 0x2d, 0x60,
						(byte)0x93, 0x67, (byte)0xef, (byte)0xe1, 0x42, (byte)0xaf, 0x5f, (byte)0x92,
						(byte)0xd8, 0x6d, 0x0f, 0x02, 0x01, 0x03, (byte)0xa3, 0x20,
						0x30, 0x1e, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d,
						0x0f, 0x04, 0x04, 0x03, 0x02, 0x01, 0x06, 0x30,
						0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13, 0x01, 0x01,
						(byte)0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, (byte)0xff,
						0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86,
						(byte)0xf7, 0x0d, 0x01, 0x01, 0x05, 0x05, 0x00, 0x03,
						(byte)0x81, (byte)0x81, 0x00, 0x54, (byte)0xd3, 0x10, 0x13, (byte)0xfc,
						(byte)0x90, (byte)0xa4, 0x46, 0x75, (byte)0x84, 0x48, 0x59, 0x4f,
						0x5d, (byte)0xc8, 0x6a, (byte)0xd7, (byte)0xc2, 0x24, 0x24, 0x34,
						(byte)0x92, (byte)0x87, (byte)0xe6, (byte)0x93, 0x0a, (byte)0xb7, 0x3c, (byte)0xb8,
						(byte)0xea, (byte)0x98, (byte)0xcb, 0x2e, (byte)0x83, 0x25, 0x0f, 0x4c,
						0x72, (byte)0xa5, 0x08, (byte)0x87, (byte)0xa1, 0x3a, 0x14, (byte)0xe4,
						0x16, 0x14, 0x23, 0x30, (byte)0xef, (byte)0xa8, (byte)0xe9, (byte)0xee,
						0x49, (byte)0xa9, 0x3b, (byte)0xca, (byte)0xcb, (byte)0xd6, 0x32, 0x04,
						(byte)0xcc, 0x6a, (byte)0xb6, (byte)0xac, 0x71, (byte)0x8f, 0x7e, 0x66,
						(byte)0xed, (byte)0xfb, 0x37, 0x38, 0x23, 0x17, (byte)0xe2, 0x4b,
						0x3d, 0x50, (byte)0xfd, 0x46, 0x3d, (byte)0xd6, (byte)0xfe, (byte)0xc4,
						0x36, 0x59, 0x0e, 0x53, 0x4f, (byte)0xde, 0x69, (byte)0xbc,
						0x20, (byte)0x8f, (byte)0xf0, 0x4b, 0x5e, (byte)0xd4, (byte)0x95, 0x65,
						(byte)0xce, (byte)0x90, 0x7d, 0x58, (byte)0x96, (byte)0xd0, 0x58, (byte)0x82,
						0x1d, (byte)0xe0, (byte)0x8e, (byte)0xec, (byte)0xcb, (byte)0xda, (byte)0x9c, (byte)0xda,
						0x4c, 0x63, (byte)0xf8, (byte)0xab, 0x11, 0x33, (byte)0xf7, (byte)0xe8,
						(byte)0x8a, (byte)0xeb, 0x5f
					});
				}
			}
		} catch(CertificateParsingException cpe) {
		}
		try {
			addTrustedCertificate(mtEcdsaRootCert);
			addTrustedCertificate(mtRsaRootCert);
		} catch(CertificateException cpe) {
		}
	}

	public void disableDefaultTrustedCertificates() {
		if(mtEcdsaRootCert!=null) {
			removeTrustedCertificate(mtEcdsaRootCert);
		}
		if(mtRsaRootCert!=null) {
			removeTrustedCertificate(mtRsaRootCert);
		}
	}

	/**
	 * Test to see if the passed cert is in the trusted set.
	 *
	 * @param cert the certificate to check
	 * @return true or false
	 */
	public boolean isTrustedCertificate(X509Certificate cert) {
		return trustedCertificates.contains(cert);
	}

	/**
	 * Get the authentication chain at the given index for the key algorithm.
	 *
	 * @param algorithm the "EC", "RSA", "DSA", "ECDSA" or "HYBRID"
	 * @param index index in vector
	 * @return the certificate chain, or null if there is none
	 */
	public X509Certificate[] getAuthChain(String algorithm, int index) {
		if (algorithm.equals("ECDSA")) {
			algorithm = "EC";
		}

		try {
			if (algorithm.equals("EC")) {
				return (X509Certificate[])ecdsaAuthChains.elementAt(index);

			} else if (algorithm.equals("RSA")) {
				return (X509Certificate[])rsaAuthChains.elementAt(index);

			} else if (algorithm.indexOf("DSA") >= 0) {
				return (X509Certificate[])dsaAuthChains.elementAt(index);

			} else if (algorithm.equals("HYBRID")) {
				return (X509Certificate[])hybridAuthChains.elementAt(index);

			} else {
				return null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// this catches the index range check
			return null;
		}
	}

	/**
	 * Utility method to match a certificate with a private key.
	 * This method loops through all of the certificates and keys until it
	 * finds one which equals the passed certificate.
	 *
	 * @param certificate certificate we wish to match
	 */
	public PrivateKey getPrivateKey(X509Certificate certificate) {
		for (int i=0; i<rsaAuthChains.size(); i++) {
			X509Certificate[] chain =
				(X509Certificate[])
				rsaAuthChains.elementAt(i);
			if (chain[0].equals(certificate)) {
				return (PrivateKey)rsaPrivateKeys.elementAt(i);
			}
		}
		for (int i=0; i<dsaAuthChains.size(); i++) {
			X509Certificate[] chain =
				(X509Certificate[])
				dsaAuthChains.elementAt(i);
			if (chain[0].equals(certificate)) {
				return (PrivateKey)dsaPrivateKeys.elementAt(i);
			}
		}
		for (int i=0; i<ecdsaAuthChains.size(); i++) {
			X509Certificate[] chain =
				(X509Certificate[])
				ecdsaAuthChains.elementAt(i);
			if (chain[0].equals(certificate)) {
				return (PrivateKey)ecdsaPrivateKeys.elementAt(i);
			}
		}
		for (int i=0; i<hybridAuthChains.size(); i++) {
			X509Certificate[] chain =
				(X509Certificate[])
				hybridAuthChains.elementAt(i);
			if (chain[0].equals(certificate)) {
				return (PrivateKey)hybridPrivateKeys.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Load a local identity.
	 *
	 * @param keystore a valid keystore stream
	 * @param password password for the keystore
	 * @exception KeyManagementException if the private key doesn't match
	 *   the certificate's public key
	 */
	public final void loadLocalIdentity(InputStream keystore, char[] password)
		throws KeyManagementException
	{
		Vector chain = SSLPlusSupport.getLocalIdentity(keystore, password);

		X509Certificate[] certChain = new X509Certificate[chain.size()-1];
		for (int i=0; i<certChain.length; i++) {
			certChain[i] = (X509Certificate)chain.elementAt(i);
		}

		PublicKey  publicKey  = ((X509V3CertImpl)chain.
			elementAt(0)).getPublicKey();
		PrivateKey privateKey = (PrivateKey)(chain.lastElement());

		// only keep the chain if the private key belongs to its public key
		if (CheckIfKeyMatch (publicKey, privateKey)) {
			addAuthChain (certChain, privateKey);
		} else {
			throw new KeyManagementException (Resources.getMessage("3"));
		}
	}

	/**
	 * Check if the public and private keys match.
	 *
	 * RSA keys are checked with a NoPadding cipher round trip, DSA and EC
	 * keys with a sign and verify round trip.
	 * @param publicKey  certificate public key
	 * @param privateKey private key from the same key pair
	 * @return true if the keys match
	 */
	public final boolean CheckIfKeyMatch
		(PublicKey publicKey, PrivateKey privateKey) throws KeyManagementException
	{
		byte[] plaintext = "Hello World".getBytes();
		byte[] seed = new StringBuffer().append("CT").append(System.currentTimeMillis()).toString().getBytes();

		SecureRandom secRand = new SecureRandom(seed);
		try {
			String pbAlg = publicKey.getAlgorithm();
			String pkAlg = privateKey.getAlgorithm();
			if (pbAlg.indexOf("RSA") >= 0) {
				if (pkAlg.equalsIgnoreCase("RSA")) {
					try {
						Cipher.getInstance
							("RSA/ECB/PKCS1Padding");
						Cipher.getInstance
							("RSA/ECB/NoPadding");
					} catch (NoSuchAlgorithmException e) {
						return false;
					}

					Cipher encryption =
						Cipher.getInstance("RSA/ECB/NoPadding");

					int keyLength = (((RSAPrivateKey)privateKey).getModulus().bitLength() + 7)/8;
					byte[] appendedPT = addPKCS1Padding(keyLength, plaintext);

					encryption.init(Cipher.ENCRYPT_MODE, privateKey, secRand);
					byte[] cipherText = encryption.doFinal(appendedPT, 0, appendedPT.length);

					Cipher decryption =
						Cipher.getInstance("RSA/ECB/NoPadding");

					decryption.init(Cipher.DECRYPT_MODE, publicKey, secRand);
					byte[] inflated = decryption.doFinal(cipherText, 0, cipherText.length);

					byte[] decryptedPT = removePKCS1Padding(inflated);

					if (plaintext.length != decryptedPT.length) {
						return false;
					}

					for (int i=0; i<plaintext.length; i++) {
						if (plaintext[i] != decryptedPT[i]) {
							return false;
						}
					}

					return true;

				} else {
					return false;
				}

			} else if (pbAlg.indexOf("DSA") >= 0) {
				// DSA key
				if (pkAlg.indexOf("DSA") >= 0) {
					java.security.interfaces.DSAParams dsaSpec;
					BigInteger g;
					BigInteger p;
					BigInteger q;

					// compare the parameters of the public and private key
					dsaSpec = ((DSAPublicKey)publicKey).
					getParams();
					g = dsaSpec.getG();
					p = dsaSpec.getP();
					q = dsaSpec.getQ();
					dsaSpec = ((DSAPrivateKey)privateKey).
					getParams();

					if (!g.equals(dsaSpec.getG())) {
						return false;
					}
					if (!p.equals(dsaSpec.getP())) {
						return false;
					}
					if (!q.equals(dsaSpec.getQ())) {
						return false;
					}

					if (!CipherSuiteSupport.isCryptoAlgAvail ("SHA1withDSA")) {
						return false;
					}

					MessageDigest sha =
						MessageDigest.getInstance("SHA");
					sha.update(plaintext);
					byte[] digest = sha.digest();

					Signature signer =
						Signature.getInstance("RawDSA");
					signer.initSign(privateKey , TLSSystem.getRandomNumberGenerator());
					signer.update(digest);
					byte[] signature = signer.sign();

					Signature verify =
						Signature.getInstance("RawDSA");
					verify.initVerify(publicKey);
					verify.update(digest);
					if (!verify.verify(signature)) {
						return false;
					}

				} else {
					return false;
				}

			} else if (pbAlg.indexOf("EC") >= 0) {
				// EC key
				if (pkAlg.startsWith("EC")) {
					if (!CipherSuiteSupport.isCryptoAlgAvail("ECDSA")) {
						return false;
					}

					// hash the seed and the text with SHA-1 before signing
					MessageDigest sha =
						MessageDigest.getInstance("SHA");
					sha.update(seed);
					sha.update(plaintext);
					byte[] digest = sha.digest();

					Signature signer =
						Signature.getInstance("ECDSA");
					signer.initSign(privateKey, TLSSystem.getRandomNumberGenerator());
					signer.update(digest);
					byte[] signature = signer.sign();

					Signature verify =
						Signature.getInstance("ECDSA");
					verify.initVerify(publicKey);
					verify.update(digest);
					if (!verify.verify(signature)) {
						System.out.println("could not verify!");
						return false;
					}

				} else {
					return false;
				}
			} else {
				throw new KeyManagementException(Resources.getMessage("153"));
			}
		} catch (Exception e) {
			throw new KeyManagementException (Resources.getMessage("3"));
		}

		return true;
	}

	/**
	 * Add PKCS1 block type 01 padding.
	 *
	 * @param keyLength number of bytes in key
	 * @param bytes block to be added to
	 * @return padded bytes, or zero length array if the padding can't be added
	 */
	public byte[] addPKCS1Padding(int keyLength, byte[] bytes) {
		byte[] empty = new byte[0];
		if (bytes.length >= keyLength - 3) {
			return empty;
		}

		byte[] padded = new byte[keyLength];
		int i = 0;
		padded[i++] = 0;
		padded[i++] = 1;
		for (; i<keyLength-bytes.length-1; i++) {
			padded[i] = (byte)-1;
		}
		padded[i++] = 0;
		System.arraycopy(bytes, 0, padded, i, bytes.length);
		return padded;
	}

	/**
	 * Remove PKCS1 block type 01 or 02 padding.
	 *
	 * @param bytes block to be removed from
	 * @return unpadded bytes, or zero length array if the padding is incorrect
	 */
	public byte[] removePKCS1Padding(byte[] bytes) {
		byte[] empty = new byte[0];
		if (bytes.length < 4 || bytes[0] != 0) {
			return empty;
		}

		int i = -1;
		switch (bytes[1]) {
			case 1:
			case 2:
			i=2;
			break;
			default:
			return empty;
		}

		while (i<bytes.length) {
			if (bytes[i] == 0) {
				break;
			}
			i++;
		}
		if (i == bytes.length) {
			return empty;
		}

		byte[] unpadded = new byte[bytes.length-i-1];
		System.arraycopy(bytes, i+1, unpadded, 0, unpadded.length);
		return unpadded;
	}

	/**
	 * Parse the passed certificate file and add each certificate in the
	 * file to the existing set of trusted root certificates.
	 *
	 * @param in a inputstream which contains a Zalmerix cert file
	 * @exception KeyManagementException if invalid format
	 */
	public final void loadTrustedCertificates(InputStream in)
		throws KeyManagementException
	{
		X509Certificate[] certs = SSLPlusSupport.getTrustedCertificates(in);
		for (int i=0; i<certs.length; i++) {
			try {
				addTrustedCertificate(certs[i]);
			} catch (CertificateException e) {
			}
		}
	}

	/**
	 * Get the complete vector of all trusted certs.
	 *
	 * @return the certificate vector
	 */
	public X509Certificate[] getTrustedCertificates() {
		X509Certificate[] snapshot = new X509Certificate[trustedCertificates.size()];
		trustedCertificates.copyInto(snapshot);
		return snapshot;
	}

	/**
	 * Callback from server side handshake code.
	 *
	 * @param chain peer certificate chain
	 * @param suite for certificate selection hints
	 * @param version for certificate selection hints
	 * @param callbackArg arg for the callback, overwrites "registered" if non-null
	 * @return true if trusted, false otherwise
	 */
	public boolean isClientTrusted(X509Certificate[] chain,
			String suite, ProtocolVersion version, Object callbackArg)
	{
		return validateCertificateChain(true,chain,suite,version,callbackArg,null);
	}

	/**
	 * Callback from client side handshake code.
	 *
	 * @param chain peer certificate chain
	 * @param suite for certificate selection hints
	 * @param version for certificate selection hints
	 * @param callbackArg arg for the callback, overwrites "registered" if non-null
	 * @return true if trusted, false otherwise
	 */
	public boolean isServerTrusted(X509Certificate[] chain,
			String suite, ProtocolVersion version, Object callbackArg)
	{
		return validateCertificateChain(false,chain,suite,version,callbackArg,null);
	}


	/**
	 * @param isServerSide from the servers perspective
	 * @param chain list of certificates from the peer
	 * @param suite cipher suite
	 * @param version protocol
	 * @param callbackArg optional callback object
	 * @param socket socket from AbstractSSLSocket, may be null
	 * @return true if chain checks out, false otherwise
	 */
	private boolean validateCertificateChain(boolean isServerSide,
			X509Certificate[] chain, String suite, ProtocolVersion version,
			Object callbackArg, SSLSocket socket)
	{
		X509Certificate cert = null;
		TrustManager   tm   = null;

		// failure flags for the trust manager; 16 stays set until a
		// trusted certificate is met in the chain
		int failureReason = 16;

		tm = trustManager;

		chain = completeCertChain(chain);

		if(chain==null) {
			tm = trustManager;
			if(tm.certificateCallback(SSLCertUtility.toJavaX509(chain),failureReason | 4,callbackArg!=null?callbackArg:certificateCallbackRef)==false) {
				return(false);
			} else {
				return(true);
			}
		}

		for (int i=0; i<chain.length; i++) {
			cert = chain[i];

			tm = trustManager;

			if ((failureReason & 16) != 0) {
				if (isTrustedCertificate(cert)) {
					failureReason &= 0xef;
				}
			}

			// compare the issuer with the next subject, or with the own
			// subject for the last certificate
			Principal issuerName = convertToZalmerix(cert.getIssuerDN());
			Principal subjectName;
			if ((i+1) != chain.length) {
				subjectName = convertToZalmerix(chain[i+1].getSubjectDN());
			} else {
				subjectName = convertToZalmerix(cert.getSubjectDN());
			}
			if (!subjectName.equals(issuerName)) {
				if ((i+1) == chain.length) {
					failureReason |= 4;
				} else {
					failureReason |= 1;
				}
			}

			// check signature
			if ((failureReason & 16) != 0) {
				if ((failureReason & 8) == 0 &&
					((i+1) != chain.length))
				{
					try {
						cert.verify(chain[i+1].getPublicKey());

					} catch (Exception e) {
						failureReason |= 8;
					}
				}
			}

			if ((failureReason & 2) == 0) {
				try {
					cert.checkValidity();

				} catch (Exception e) {
					failureReason |= 2;
				}
			}

			boolean isCA = false;
			Set critOIDS = cert.getCriticalExtensionOIDs();

			if (critOIDS != null) {
				for (Iterator it = critOIDS.iterator(); it.hasNext(); ) {
					String oid = it.next().toString();

					if (oid.equals("2.5.29.19")) {
						// check basic constraints
						isCA = true;
						int bc = cert.getBasicConstraints();
						if (bc != -1 && bc != Integer.MAX_VALUE &&
							bc + 1 < i)
						{	// (+1) for the ca certs
							return(false);
						}

					} else if (oid.equals("2.5.29.15")) {
						// check the key usage bits against the key agreement
						boolean keyUse[] = cert.getKeyUsage();
						if (keyUse == null) {
							continue;
						}
						if (i == 0) {
							int kagAlg;
							try {
								kagAlg = CipherSuiteSupport.getCipherSuite
									(suite).getKeyAgreementAlgorithm();
							} catch (NoSuchAlgorithmException e) {
								return(false);
							}
							if (isServerSide){
								if (version.equals(ProtocolVersions.TLS10) &&
									!keyUse[0] &&
									kagAlg != 5 &&
									kagAlg != 12)
								{
									return(false);
								}
							} else {
								if (!keyUse[4] &&
									kagAlg == 5)
								{
									return(false);
								}
								if (!keyUse[4] &&
									kagAlg == 12)
								{
									return(false);
								}
								if (!keyUse[2] &&
									kagAlg == 6)
								{
									return(false);
								}
								if (kagAlg == 7)
								{
									RSAPublicKey rsaKey =
									    (RSAPublicKey)cert.getPublicKey();

									int modBits = rsaKey.getModulus().bitLength();
									if (modBits <= 512 && !keyUse[2]) {
										return(false);
									}
									if (modBits > 512 && !keyUse[0]) {
										return(false);
									}
								}

								if (kagAlg == 8)
								{
									RSAPublicKey rsaKey =
									    (RSAPublicKey)cert.getPublicKey();

									int modBits = rsaKey.getModulus().bitLength();
									if (modBits <= 1024 && !keyUse[2]) {
										return(false);
									}
									if (modBits > 1024 && !keyUse[0]) {
										return(false);
									}
								}

								if (!keyUse[0] &&
									(kagAlg == 2 ||
									kagAlg == 3 ||
									kagAlg == 4))
								{
									return(false);
								}
							}
						} else {
							if (!keyUse[5]) {
								return(false);
							}
						}

					} else {
						// unknown critical extension: reject
						return(false);
					}
				}
			}

			// certificates above the end entity must be CA certificates
			if (!TLSSystem.getX509BasicConstraintBug() && i > 0) {
				X509V3CertImpl x509 = ConvertToX509V3CertImpl(cert);
				if (x509 == null) {
					return(false);
				}
				if (x509.getVersion() == 2) {
					if (!x509.getIsCA() || (TLSSystem.getX509StrictConstraints() && !isCA)) {
						return(false);
					}
				}
			}
		}

		if (!trustManager.certificateCallback(SSLCertUtility.toJavaX509(chain),
			failureReason, callbackArg!=null?callbackArg:certificateCallbackRef))
		{
			return(false);
		}

		return(true);
	}

	/**
	 * Check the key usage of the end entity certificate for fixed ECDH.
	 *
	 * @param isServerSide from the servers perspective
	 * @param chain list of certificates from the peer
	 * @param version protocol to check against
	 * @return true if chain checks out, false otherwise
	 */
	public boolean validateECDSA_fixed_ECDH(boolean isServerSide,
		X509Certificate[] chain, ProtocolVersion version)
	{
		X509Certificate cert = null;

		cert = chain[0];

		Set critOIDS = cert.getCriticalExtensionOIDs();

		if (critOIDS != null) {
			for (Iterator it = critOIDS.iterator(); it.hasNext(); ) {

				String oid = it.next().toString();

				if (oid.equals("2.5.29.15")) {
					boolean keyUse[] = cert.getKeyUsage();
					if (keyUse == null) {
						return(true);
					}
					if (version.equals(ProtocolVersions.TLS10) &&
						(!keyUse[4]) && isServerSide)
					{
						return(false);
					}
					if (version.equals(ProtocolVersions.TLS10) &&
						(!keyUse[0]) && !isServerSide)
					{
						return(false);
					}
				}
			}
		}
		return(true);
	}

	/**
	 * Complete the chain to a trusted root certificate.
	 * This method always returns a certificate array.  If no expansion
	 * is possible it will be the same array passed in.
	 *
	 * @param chain array of certificates to be expanded
	 * @return expanded chain or original if expansion not possible
	 */
	public X509Certificate[] completeCertChain(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			return(chain);
		}
		X509Certificate[] expanded =
			replaceCaExpiredCerts(chain);
		Principal subjectName =
			convertToZalmerix(expanded[expanded.length-1].getSubjectDN());
		Principal issuerName =
			convertToZalmerix(expanded[expanded.length-1].getIssuerDN());
		while (!subjectName.equals(issuerName))
		{
			X509Certificate[] issuer = findInTrusted(issuerName);
			if (issuer != null) {
				expanded = appendToCertChain(expanded, issuer[0]);
				subjectName = convertToZalmerix(expanded[expanded.length-1].
				getSubjectDN());
				issuerName = convertToZalmerix(expanded[expanded.length-1].
				getIssuerDN());
			} else {
				break;
			}
		}
		if (subjectName.equals(issuerName)) {
			// potentially replace self signed cert with trusted cert
			X509Certificate[] issuer = findInTrusted(issuerName);
			if (issuer != null) {
				for (int i=0; i<issuer.length; i++) {
					if (issuer[i] == null) {
						break;
					}
					if (issuer[i].equals(expanded[expanded.length-1])) {
						return(expanded);
					}
				}
				if (issuer[0] != null) {
					if (!issuer[0].equals(expanded[expanded.length-1])) {
						if (issuerName.equals(
							convertToZalmerix(issuer[0].getSubjectDN())))
						{
							expanded[expanded.length-1] = issuer[0];
						}
					}
				}
				return(expanded);
			}
		}
		return(expanded);
	}

	/**
	 * Append the given certificate to the given certificate array.
	 *
	 * @param chain array of certificates
	 * @param cert to append
	 * @return certificate array with the given cert at the end
	 */
	private X509Certificate[] appendToCertChain
		(X509Certificate[] chain, X509Certificate cert)
	{
		X509Certificate[] expanded =
			new X509Certificate[chain.length+1];
		for (int i=0; i<chain.length; i++) {
			expanded[i] = chain[i];
		}
		expanded[chain.length] = cert;
		return(expanded);
	}

	/**
	 * For the given certificate array, replace any intermediate CA certs
	 * that are not currently valid with a matching trusted cert.
	 *
	 * @param chain to replace expired certificates in
	 * @return certificate array
	 */
	private X509Certificate[] replaceCaExpiredCerts(X509Certificate[] chain) {
		for (int i=1; i<chain.length; i++) {
			boolean expired = false;
			try {
				chain[i].checkValidity();
			} catch (CertificateExpiredException e) {
				expired = true;
			} catch (CertificateNotYetValidException e) {
				expired = true;
			}
			if (expired) {
				chain[i] = replaceWithTrusted(chain[i]);
			}
		}
		return(chain);
	}

	/**
	 * For the given cert, replace it with the matching trusted cert,
	 * if present.
	 *
	 * @param cert input certificate
	 * @return valid trusted certificate with the same subject, or the input
	 */
	private X509Certificate replaceWithTrusted
		(X509Certificate cert)
	{
		X509Certificate[] certs = findInTrusted(cert.getSubjectDN());
		if (certs != null) { 
			return(certs[0]);
		}
		return(cert);
	}

	/**
	 * Find all currently valid trusted certs that match this subject.
	 *
	 * @param subjectName the name to match on
	 * @return array of matching certs (may be trailed by nulls), or null
	 */
	private X509Certificate[] findInTrusted (Principal subjectName) {
		Enumeration e = null;
		X509Certificate cert = null;
		X509Certificate[] matches = new X509Certificate[trustedCertificates.
			size()];
		int ix = 0;

		e = trustedCertificates.elements();
		Principal searchName = convertToZalmerix(subjectName);

		while (e.hasMoreElements()) {
			cert = (X509Certificate)e.nextElement();

			if (searchName.equals(convertToZalmerix(cert.getSubjectDN()))) {
				try {
					cert.checkValidity();
				} catch (CertificateExpiredException cee) {
					continue;
				} catch (CertificateNotYetValidException cnyve) {
					continue;
				}
				matches[ix] = cert;
				ix++;
			}
		}
		if (ix != 0) {
			return(matches);
		}
		return(null);
	}

	/**
	 * Convert the principal to zalmerix PrincipalImpl.
	 *
	 * @param name principal to be converted
	 * @return converted principal
	 */
	public static Principal convertToZalmerix(Principal name) {

		if (name == null) {
			return(null);
		}

                Principal nameObj = name;

                if (nameObj instanceof PrincipalImpl) {
                        return(nameObj);
                }

                SSLSetup.debug
                        (3,
                        "Converting principal: " + nameObj);

		Class cl = nameObj.getClass();
		try {
			Method mid = cl.getMethod("getEncoded", null);
			if (mid != null) {
				nameObj = new PrincipalImpl ((byte[])mid.invoke(nameObj, null));
			} else {
				SSLSetup.debug(3,
					"Couldn't convert principal, SKIPPING: " + nameObj);
			}
		} catch (NoSuchMethodException ie) {
			SSLSetup.debug(3, ie,
				"Couldn't convert principal, SKIPPING: " + nameObj);
		} catch (IllegalAccessException ie) {
			SSLSetup.debug(3, ie,
				"Couldn't convert principal, SKIPPING: " + nameObj);
		} catch (InvocationTargetException ie) {
			SSLSetup.debug(3, ie,
				"Couldn't convert principal, SKIPPING: " + nameObj);
		}
		return(nameObj);
	}


	/**
	 * Convert given cert to X509V3CertImpl.
	 *
	 * @param cert certificate to be converted
	 * @return X509V3 certificate, or null if it can't be converted
	 */
	private X509V3CertImpl ConvertToX509V3CertImpl
		(X509Certificate cert)
	{
		if (cert == null) {
			return(null);
		}

		if (cert instanceof X509V3CertImpl) {
			return((X509V3CertImpl)cert);
		}

		X509V3CertImpl xcert = null;
		try {
			xcert = new X509V3CertImpl(cert.getEncoded());

		} catch (CertificateParsingException e) {
			xcert = null;
		} catch (CertificateEncodingException e) {
			xcert = null;
		}

		return(xcert);
	}
}
