/*
 * Converts certificates between javax.security.cert and java.security.cert by re-reading their DER
 * encodings with the JDK's X.509 CertificateFactory. The three toJavaX509 overloads are told apart
 * by parameter type: the two that take javax certificates return java ones, and the one that takes
 * an array of java certificates returns javax views. Each view pairs the original certificate,
 * used for its public key and signature checks, with a parsed copy that supplies the other fields.
 */
package weblogic.security.utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * Converts certificates between the javax.security.cert and java.security.cert forms.
 */
@SuppressWarnings("removal")
public final class SSLCertUtility {
	private SSLCertUtility() {
	}

	public static java.security.cert.X509Certificate[] toJavaX509(javax.security.cert.X509Certificate[] certs)
			throws CertificateException, javax.security.cert.CertificateEncodingException {
		// The result keeps the input's order and length; the first certificate that fails stops
		// the conversion with an exception.
		java.security.cert.X509Certificate[] result = new java.security.cert.X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			result[i] = toJavaX509(certs[i]);
		}
		return result;
	}

	public static java.security.cert.X509Certificate toJavaX509(javax.security.cert.X509Certificate cert)
			throws CertificateException, javax.security.cert.CertificateEncodingException {
		// The conversion goes through the encoding, so the result is a JDK-parsed certificate
		// independent of the javax object.
		return parse(cert.getEncoded());
	}

	/**
	 * Returns null for null; a certificate that cannot be read gives an IllegalArgumentException.
	 */
	public static javax.security.cert.X509Certificate[] toJavaX509(java.security.cert.X509Certificate[] certs) {
		if (certs == null) {
			return null;
		}
		javax.security.cert.X509Certificate[] result = new javax.security.cert.X509Certificate[certs.length];
		try {
			for (int i = 0; i < certs.length; i++) {
				// A failure of getEncoded and a parse failure are both CertificateExceptions, so
				// either one ends the whole conversion and no partial array is returned.
				result[i] = new JavaxCertificate(certs[i], parse(certs[i].getEncoded()));
			}
		} catch (CertificateException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return result;
	}

	private static java.security.cert.X509Certificate parse(byte[] encoded) throws CertificateException {
		// A factory is fetched on each call, and the cast holds because an X.509 factory yields
		// X509Certificate objects.
		return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
	}

	/**
	 * A javax.security.cert view of a certificate: its fields as the JDK reads its encoding, its public
	 * key and signature check from the certificate itself.
	 */
	private static final class JavaxCertificate extends javax.security.cert.X509Certificate {
		private final java.security.cert.X509Certificate cert;
		private final java.security.cert.X509Certificate read;

		JavaxCertificate(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate read) {
			this.cert = cert;
			this.read = read;
		}

		public void checkValidity() throws javax.security.cert.CertificateExpiredException,
				javax.security.cert.CertificateNotYetValidException {
			checkValidity(new Date());
		}

		public void checkValidity(Date date) throws javax.security.cert.CertificateExpiredException,
				javax.security.cert.CertificateNotYetValidException {
			try {
				// The java exceptions are rethrown as their javax counterparts carrying only the
				// message; the cause is not attached.
				read.checkValidity(date);
			} catch (java.security.cert.CertificateExpiredException e) {
				throw new javax.security.cert.CertificateExpiredException(e.getMessage());
			} catch (java.security.cert.CertificateNotYetValidException e) {
				throw new javax.security.cert.CertificateNotYetValidException(e.getMessage());
			}
		}

		/** 0 for v1, 1 for v2, 2 for v3. */
		public int getVersion() {
			// The java form counts from 1, so a v3 certificate gives 3 - 1 = 2.
			return read.getVersion() - 1;
		}

		public BigInteger getSerialNumber() {
			return read.getSerialNumber();
		}

		public Principal getIssuerDN() {
			// The X500Principal of the parsed copy is returned as the DN.
			return read.getIssuerX500Principal();
		}

		public Principal getSubjectDN() {
			return read.getSubjectX500Principal();
		}

		public Date getNotBefore() {
			return read.getNotBefore();
		}

		public Date getNotAfter() {
			return read.getNotAfter();
		}

		public String getSigAlgName() {
			return read.getSigAlgName();
		}

		public String getSigAlgOID() {
			return read.getSigAlgOID();
		}

		public byte[] getSigAlgParams() {
			return read.getSigAlgParams();
		}

		public byte[] getEncoded() throws javax.security.cert.CertificateEncodingException {
			try {
				// The encoding comes from the parsed copy, which was built from the original's
				// encoding.
				return read.getEncoded();
			} catch (java.security.cert.CertificateEncodingException e) {
				throw new javax.security.cert.CertificateEncodingException(e.getMessage());
			}
		}

		public void verify(PublicKey key) throws javax.security.cert.CertificateException, NoSuchAlgorithmException,
				InvalidKeyException, NoSuchProviderException, SignatureException {
			try {
				// The check uses the original certificate; only CertificateException is converted,
				// while algorithm, key, provider and signature exceptions pass through unchanged.
				cert.verify(key);
			} catch (CertificateException e) {
				throw new javax.security.cert.CertificateException(e.getMessage());
			}
		}

		public void verify(PublicKey key, String sigProvider) throws javax.security.cert.CertificateException,
				NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
			try {
				cert.verify(key, sigProvider);
			} catch (CertificateException e) {
				throw new javax.security.cert.CertificateException(e.getMessage());
			}
		}

		public String toString() {
			return read.toString();
		}

		public PublicKey getPublicKey() {
			// The key comes from the original, not from the parsed copy.
			return cert.getPublicKey();
		}
	}
}
