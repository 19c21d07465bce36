/*
 * Runs handshakes of TLSSystem clients against JdkServer, the JDK's echoing server on loopback. It
 * checks the suite and protocol each side reports, client authentication, session resumption, the
 * SSL2-format hello, trust refusal, alert listeners, and handshakes with no common version or
 * suite. client builds the client system, and echoAndClose drives a connection through write, echo
 * read and close; ServerHandshakeTest reuses both. JdkServer stores a server session only after
 * the client closes cleanly, so nextSession is read after echoAndClose.
 */
package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSession;

import java.io.IOException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Client handshakes of TLSSystem.createClient with the JDK's server.
 */
class HandshakeTest {

	/**
	 * Exactly one suite is enabled, so a successful handshake fixes the suite. With the strong
	 * limit off, anonymous suites can be offered, and both the RSA and DSA CAs are trusted.
	 */
	static TLSSystem client(String hello, String suite) throws Exception {
		TLSSystem system = new TLSSystem();
		system.setIsStrongCipherSuiteLimited(false);
		system.setHelloProtocol(hello);
		system.setEnabledCipherSuites(new String[] { suite });
		system.getCertificateSupport().loadTrustedCertificates(JdkServer.pki("rsa-ca.pem"));
		system.getCertificateSupport().loadTrustedCertificates(JdkServer.pki("dsa-ca.pem"));
		return system;
	}

	/** Sends a text that spans several records, reads the echo, and closes. */
	static TLSSession echoAndClose(TLSConnection connection) throws IOException {
		// 16 characters repeated 2000 times give 32000 bytes.
		byte[] text = "0123456789abcdef".repeat(2000).getBytes();
		connection.getOutputStream().write(text);
		// readNBytes blocks until the whole length has arrived or the stream ends, so a short echo
		// fails the comparison.
		assertArrayEquals(text, connection.getInputStream().readNBytes(text.length));
		connection.close();
		return connection.getSession();
	}

	/**
	 * Columns are the hello of this client, the JDK protocol, the server identity, the suite in
	 * this library's name, and the same suite in the JDK's name, which for several suites starts
	 * with SSL_.
	 */
	@ParameterizedTest
	@CsvSource({
		"TLS1, TLSv1, rsa, TLS_RSA_WITH_AES_128_CBC_SHA, TLS_RSA_WITH_AES_128_CBC_SHA",
		"TLS1, TLSv1, rsa, TLS_RSA_WITH_3DES_EDE_CBC_SHA, SSL_RSA_WITH_3DES_EDE_CBC_SHA",
		"TLS1, TLSv1, rsa, TLS_RSA_WITH_RC4_128_MD5, SSL_RSA_WITH_RC4_128_MD5",
		"SSL3, SSLv3, rsa, TLS_RSA_WITH_AES_128_CBC_SHA, TLS_RSA_WITH_AES_128_CBC_SHA",
		"SSL3, SSLv3, rsa, TLS_RSA_WITH_3DES_EDE_CBC_SHA, SSL_RSA_WITH_3DES_EDE_CBC_SHA",
		"SSL3, SSLv3, rsa, TLS_RSA_WITH_RC4_128_MD5, SSL_RSA_WITH_RC4_128_MD5",
		"TLS1, TLSv1, rsa, TLS_RSA_EXPORT_WITH_DES40_CBC_SHA, SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
		"SSL3, SSLv3, rsa, TLS_RSA_EXPORT_WITH_RC4_40_MD5, SSL_RSA_EXPORT_WITH_RC4_40_MD5",
		"TLS1, TLSv1, rsa, TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA, SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
		"TLS1, TLSv1, dsa, TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA, SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
		"SSL3, SSLv3, rsa, TLS_DH_anon_WITH_RC4_128_MD5, SSL_DH_anon_WITH_RC4_128_MD5",
	})
	void fullHandshakeCarriesDataBothWays(String hello, String protocol, String identity, String suite,
			String jdkSuite) throws Exception {
		try (JdkServer server = new JdkServer(identity, protocol, jdkSuite, false)) {
			TLSSession session = echoAndClose(server.connect(client(hello, suite), "peer"));
			assertEquals(suite, session.getCipherSuite());
			assertEquals(hello, session.getProtocol());
			// nextSession waits up to 10 s for the session that JdkServer stores after its echo
			// loop sees the client close.
			assertEquals(jdkSuite, server.nextSession().getCipherSuite());
		}
	}

	@Test
	void clientAuthenticatesWithEncryptedPemIdentity() throws Exception {
		TLSSystem system = client("TLS1", "TLS_RSA_WITH_3DES_EDE_CBC_SHA");
		// The client identity comes from an encrypted PEM opened with its password, and the server
		// demands a client certificate.
		system.getCertificateSupport().loadLocalIdentity(JdkServer.pki("client-identity.pem"), "secret".toCharArray());
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", true)) {
			echoAndClose(server.connect(system, "peer"));
			assertEquals("CN=Test Client,O=Test", server.nextSession().getPeerPrincipal().getName());
		}
	}

	@Test
	void secondConnectionWithSamePeerResumesTheSession() throws Exception {
		TLSSystem system = client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA");
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA", false)) {
			// The same system and the same peer ID "peer" are used twice, so both sides must
			// report one session ID across the two connections.
			byte[] first = echoAndClose(server.connect(system, "peer")).getID();
			SSLSession firstServerSession = server.nextSession();
			byte[] second = echoAndClose(server.connect(system, "peer")).getID();
			assertArrayEquals(first, second);
			assertArrayEquals(firstServerSession.getId(), server.nextSession().getId());
			// A non-empty ID keeps two empty IDs from passing as equal.
			assertTrue(first.length > 0);
		}
	}

	@Test
	void ssl2FormatHelloNeedsAServerThatAcceptsIt() throws Exception {
		TLSSystem system = client("TLS1/2HI", "TLS_RSA_WITH_RC4_128_MD5");
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "SSL_RSA_WITH_RC4_128_MD5", false)) {
			// The JDK server rejects this hello when only TLSv1 is enabled, and accepts it once
			// SSLv2Hello is listed, still settling on TLS1.
			assertThrows(IOException.class, () -> server.connect(system, "peer").completeHandshake());
		}
		try (JdkServer server = new JdkServer("rsa", "SSLv2Hello,TLSv1", "SSL_RSA_WITH_RC4_128_MD5", false)) {
			assertEquals("TLS1", echoAndClose(server.connect(system, "peer")).getProtocol());
		}
	}

	@Test
	void untrustedServerEndsTheHandshake() throws Exception {
		TLSSystem system = new TLSSystem();
		system.setHelloProtocol("TLS1");
		// A one-element array lets the lambda record the failure bits; -1 stays if the trust
		// manager is never called.
		int[] bits = { -1 };
		system.getCertificateSupport().setTrustManager((chain, failureBits, ref) -> {
			bits[0] = failureBits;
			return false;
		});
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", false)) {
			SSLException e = assertThrows(SSLException.class, () -> server.connect(system, "peer").completeHandshake());
			assertTrue(e.getMessage().contains("42"), e.getMessage());
		}
		// The trust manager was called, with failure bits 16 for this server's chain.
		assertEquals(16, bits[0]);
	}

	@Test
	void alertIgnoredByAListenerIsNotSent() throws Exception {
		TLSSystem system = new TLSSystem();
		system.setHelloProtocol("TLS1");
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", false)) {
			TLSConnection connection = server.connect(system, "peer");
			connection.addAlertListener(new AlertListener() {
				public void alertSent(AlertEvent event) {
					// Type 42 is the number the trust refusal above puts in its exception.
					// Ignoring it lets the handshake go on although this system trusts no CA, so
					// echoAndClose completes.
					event.setIgnored(event.getAlertType() == 42);
				}
				public void alertReceived(AlertEvent event) {
				}
				public void exceptionOccurred(AlertEvent event) {
				}
			});
			echoAndClose(connection);
		}
	}

	@Test
	void serverWithoutCommonVersionOrSuiteEndsTheHandshake() throws Exception {
		// A TLSv1.2-only server and a TLS1 client share no version.
		try (JdkServer server = new JdkServer("rsa", "TLSv1.2", "TLS_RSA_WITH_AES_128_CBC_SHA", false)) {
			assertThrows(IOException.class,
				() -> server.connect(client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA"), "peer").completeHandshake());
		}
		try (JdkServer server = new JdkServer("rsa", "TLSv1", "TLS_RSA_WITH_AES_256_CBC_SHA", false)) {
			SSLException e = assertThrows(SSLException.class,
				() -> server.connect(client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA"), "peer").completeHandshake());
			// A common version with disjoint suites gives an SSLException whose message holds 40.
			assertTrue(e.getMessage().contains("40"), e.getMessage());
		}
	}
}
