package weblogic.security.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Converts certificates between the javax.security.cert and java.security.cert forms by their
 * encodings.
 */
@SuppressWarnings("removal")
public final class SSLCertUtility {
	private SSLCertUtility() {
	}

	public static java.security.cert.X509Certificate[] toJavaX509(javax.security.cert.X509Certificate[] certs)
			throws CertificateException, javax.security.cert.CertificateEncodingException {
		java.security.cert.X509Certificate[] result = new java.security.cert.X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			result[i] = toJavaX509(certs[i]);
		}
		return result;
	}

	public static java.security.cert.X509Certificate toJavaX509(javax.security.cert.X509Certificate cert)
			throws CertificateException, javax.security.cert.CertificateEncodingException {
		return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
	}

	/**
	 * Returns null for null; a certificate that cannot be converted gives an IllegalArgumentException.
	 */
	public static javax.security.cert.X509Certificate[] toJavaX509(java.security.cert.X509Certificate[] certs) {
		if (certs == null) {
			return null;
		}
		javax.security.cert.X509Certificate[] result = new javax.security.cert.X509Certificate[certs.length];
		try {
			for (int i = 0; i < certs.length; i++) {
				result[i] = javax.security.cert.X509Certificate.getInstance(certs[i].getEncoded());
			}
		} catch (java.security.cert.CertificateEncodingException | javax.security.cert.CertificateException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return result;
	}
}
