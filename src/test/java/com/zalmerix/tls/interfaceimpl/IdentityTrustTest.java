/*
 * Tests identities and trust on CertificateSupport. A certificate PEM and its key file are loaded
 * as a local identity, found by algorithm name and removed, and mismatched or incomplete PEM input
 * is refused. isServerTrusted is checked first against added CAs, then with a trust manager that
 * decides for itself. certificate reads the first certificate of a PKI file through
 * SSLPlusSupport.
 */
package com.zalmerix.tls.interfaceimpl;

import static com.zalmerix.tls.interfaceimpl.JdkServer.pki;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.security.cert.internal.x509.SSLPlusSupport;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.security.KeyManagementException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Identities and trust on CertificateSupport.
 */
class IdentityTrustTest {

	private static final char[] NO_PASSWORD = new char[0];

	private static X509Certificate certificate(String name) throws Exception {
		return SSLPlusSupport.getTrustedCertificates(pki(name))[0];
	}

	/**
	 * Each row pairs a PKI file prefix with the algorithm name that getAuthChain is asked for.
	 */
	@ParameterizedTest
	@CsvSource({ "rsa, RSA", "dsa, SHA1withDSA", "ec, ECDSA" })
	void identityFromPemIsAddedAndRemoved(String name, String algorithm) throws Exception {
		CertificateSupport support = new CertificateSupport();
		// SequenceInputStream joins the certificate and the key into one stream, read as a single
		// PEM input.
		support.loadLocalIdentity(new SequenceInputStream(pki(name + ".pem"), pki(name + ".key")), NO_PASSWORD);
		X509Certificate[] chain = support.getAuthChain(algorithm, 0);
		assertEquals(certificate(name + ".pem"), chain[0]);
		assertNotNull(support.getPrivateKey(chain[0]));
		support.removeAuthChain(chain[0]);
		// After removal the lookup gives null, not an empty chain.
		assertNull(support.getAuthChain(algorithm, 0));
	}

	@Test
	void keyOfAnotherCertificateIsRefused() {
		// rsa.pem is paired with the CA's key, which does not belong to it.
		assertThrows(KeyManagementException.class, () -> new CertificateSupport().loadLocalIdentity(
			new SequenceInputStream(pki("rsa.pem"), pki("rsa-ca.key")), NO_PASSWORD));
	}

	@Test
	void pemWithoutKeyOrCertificateIsRefused() {
		// A certificate without a key is no identity, and text with no PEM block yields no trusted
		// certificates.
		assertThrows(KeyManagementException.class,
			() -> SSLPlusSupport.getLocalIdentity(pki("rsa.pem"), NO_PASSWORD));
		assertThrows(KeyManagementException.class,
			() -> SSLPlusSupport.getTrustedCertificates(new ByteArrayInputStream("no PEM here".getBytes())));
	}

	@Test
	void trustManagerDecidesOnTheChainAndFailureBits() throws Exception {
		CertificateSupport support = new CertificateSupport();
		X509Certificate[] leaf = { certificate("rsa.pem") };
		// Without the CA the leaf alone is not trusted; adding the CA makes the same call succeed.
		assertFalse(support.isServerTrusted(leaf, "TLS_RSA_WITH_RC4_128_MD5", ProtocolVersions.TLS10, null));
		support.addTrustedCertificate(certificate("rsa-ca.pem"));
		assertTrue(support.isServerTrusted(leaf, "TLS_RSA_WITH_RC4_128_MD5", ProtocolVersions.TLS10, null));

		Object[] seen = new Object[3];
		support.setTrustManager((chain, failureBits, ref) -> {
			seen[0] = chain;
			seen[1] = failureBits;
			seen[2] = ref;
			return true;
		});
		Object ref = new Object();
		X509Certificate[] expired = { certificate("expired.pem") };
		// The trust manager's true overrides the expired chain. It receives two
		// javax.security.cert certificates for the one passed in, failure bits 2, and the same ref
		// object.
		assertTrue(support.isServerTrusted(expired, "TLS_RSA_WITH_RC4_128_MD5", ProtocolVersions.TLS10, ref));
		assertEquals(2, ((javax.security.cert.X509Certificate[])seen[0]).length);
		assertEquals(2, seen[1]);
		assertSame(ref, seen[2]);
	}
}
