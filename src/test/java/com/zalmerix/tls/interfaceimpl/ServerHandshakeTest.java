/*
 * Runs TLSSystem.createServer on loopback against three kinds of client: this library's client,
 * the JDK's SSLSocket and an openssl s_client process. serve accepts one connection in a
 * CompletableFuture task, builds the server connection and hands it to a Job, usually ECHO, while
 * the test thread runs the client. The future completes with the server connection only when the
 * job returns, so serverSession sees the server side after the client has closed. Two tests skip
 * sockets and feed fixed bytes straight to createServer to check how the server ends a broken
 * handshake.
 */
package com.zalmerix.tls.interfaceimpl;

import static com.zalmerix.tls.interfaceimpl.HandshakeTest.client;
import static com.zalmerix.tls.interfaceimpl.HandshakeTest.echoAndClose;
import static com.zalmerix.tls.interfaceimpl.JdkServer.pki;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSession;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Server handshakes of TLSSystem.createServer with this library's client,
 * the JDK's client and openssl s_client, on loopback.
 */
class ServerHandshakeTest {

	/**
	 * Like Runnable, but given the server connection and allowed to throw checked exceptions, so
	 * jobs can do I/O directly.
	 */
	interface Job {
		void run(TLSConnection connection) throws Exception;
	}

	/** Echoes what the client sends until it closes. */
	private static final Job ECHO = connection -> {
		// read returns -1 once the client closes, which ends the loop; each chunk is echoed as
		// soon as it arrives.
		InputStream in = connection.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			connection.getOutputStream().write(buffer, 0, n);
		connection.close();
	};

	/** A server system with the certificate and key of the PKI folder (none when empty); it trusts the RSA CA. */
	private static TLSSystem server(String hello, String certificate, String key) throws Exception {
		// An empty CSV cell arrives as null, which leaves the server without an identity for the
		// anonymous row.
		TLSSystem system = new TLSSystem();
		system.setHelloProtocol(hello);
		CertificateSupport support = system.getCertificateSupport();
		if (certificate != null)
			support.loadLocalIdentity(new SequenceInputStream(pki(certificate + ".pem"), pki(key + ".key")), new char[0]);
		// A fresh 512-bit RSA export key is generated and added for each system.
		support.addRSAExportKey(support.generateRSAExportKey(512, TLSSystem.getRandomNumberGenerator()));
		// The RSA CA is trusted so that a client certificate it signed can be checked, as
		// clientAuthenticatesToTheServer needs.
		support.loadTrustedCertificates(pki("rsa-ca.pem"));
		system.setIsStrongCipherSuiteLimited(false);
		return system;
	}

	/** Serves the next connection on the listener with the job; the future gives the server's connection. */
	private static CompletableFuture<TLSConnection> serve(ServerSocket listener, TLSSystem system, Job job) {
		// Checked exceptions are wrapped in CompletionException so they reach whoever calls get.
		return CompletableFuture.supplyAsync(() -> {
			// The socket closes when the job returns, yet the returned connection's session is
			// still read afterwards.
			try (Socket socket = listener.accept()) {
				socket.setSoTimeout(10000);
				TLSConnection connection = system.createServer(socket.getInputStream(), socket.getOutputStream(), "client");
				job.run(connection);
				return connection;
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
	}

	private static ServerSocket listen() throws IOException {
		ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// accept gives up after 10 s, so a client that never connects fails the test instead of
		// hanging it.
		listener.setSoTimeout(10000);
		return listener;
	}

	private static TLSConnection connect(TLSSystem system, ServerSocket listener) throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		socket.setSoTimeout(10000);
		return system.createClient(socket.getInputStream(), socket.getOutputStream(), "peer");
	}

	private static TLSSession serverSession(CompletableFuture<TLSConnection> server) throws Exception {
		// Waits up to 10 s; a server-side failure surfaces here as an ExecutionException.
		return server.get(10, TimeUnit.SECONDS).getSession();
	}

	/**
	 * Columns are the client hello, the server hello, the identity prefix used for both
	 * certificate and key, the suite, and the expected protocol. An SSL2 client against a TLS1/RB
	 * server settles on SSL2.
	 */
	@ParameterizedTest
	@CsvSource({
		"TLS1, TLS1, rsa, TLS_RSA_EXPORT_WITH_RC4_40_MD5, TLS1",
		"TLS1, TLS1, dsa, TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA, TLS1",
		"SSL3, SSL3, , TLS_DH_anon_WITH_RC4_128_MD5, SSL3",
		"TLS1, TLS1, ec, TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA, TLS1",
		"TLS1/2HI, TLS1, rsa, TLS_RSA_WITH_RC4_128_MD5, TLS1",
		"SSL2, TLS1/RB, rsa, TLS_RSA_WITH_RC4_128_MD5, SSL2",
	})
	void ownClientCompletesHandshakeAndExchangesData(String clientHello, String serverHello, String identity,
			String suite, String protocol) throws Exception {
		TLSSystem client = client(clientHello, suite);
		// The EC CA is trusted too, for the row whose server identity is ec.
		client.getCertificateSupport().loadTrustedCertificates(pki("ec-ca.pem"));
		try (ServerSocket listener = listen()) {
			CompletableFuture<TLSConnection> server = serve(listener, server(serverHello, identity, identity), ECHO);
			TLSSession session = echoAndClose(connect(client, listener));
			assertEquals(suite, session.getCipherSuite());
			assertEquals(protocol, session.getProtocol());
			// Both sides must report the same suite and protocol; the future is already complete,
			// so both calls give the same connection.
			assertEquals(suite, serverSession(server).getCipherSuite());
			assertEquals(protocol, serverSession(server).getProtocol());
		}
	}

	/**
	 * Columns are the client kind, the client's suite name, and the name this library reports for
	 * the same suite.
	 */
	@ParameterizedTest
	@CsvSource({
		"jdk, TLS_RSA_WITH_AES_128_CBC_SHA, TLS_RSA_WITH_AES_128_CBC_SHA",
		"jdk, SSL_RSA_WITH_3DES_EDE_CBC_SHA, TLS_RSA_WITH_3DES_EDE_CBC_SHA",
		"jdk, SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA, TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
		"openssl, AES128-SHA, TLS_RSA_WITH_AES_128_CBC_SHA",
	})
	void otherClientsCompleteHandshakeAndExchangeData(String peer, String peerSuite, String suite) throws Exception {
		try (ServerSocket listener = listen()) {
			CompletableFuture<TLSConnection> server = serve(listener, server("TLS1", "rsa", "rsa"), ECHO);
			if (peer.equals("jdk"))
				jdkClient(listener, peerSuite);
			else
				opensslClient(listener, peerSuite);
			assertEquals(suite, serverSession(server).getCipherSuite());
		}
	}

	private static void jdkClient(ServerSocket listener, String suite) throws Exception {
		// JdkServer.context gives the JDK client an RSA identity and trust in the RSA CA; only
		// TLSv1 and one suite are enabled.
		try (SSLSocket socket = (SSLSocket)JdkServer.context("rsa").getSocketFactory()
				.createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			socket.setSoTimeout(10000);
			socket.setEnabledProtocols(new String[] { "TLSv1" });
			socket.setEnabledCipherSuites(new String[] { suite });
			byte[] text = "0123456789abcdef".repeat(2000).getBytes();
			socket.getOutputStream().write(text);
			assertArrayEquals(text, socket.getInputStream().readNBytes(text.length));
			// Closing the socket at the end of try ends the server's ECHO loop, which lets the
			// future complete.
			assertEquals(suite, socket.getSession().getCipherSuite());
		}
	}

	/** s_client sends a line and prints the echo; closing its input ends it. */
	private static void opensslClient(ServerSocket listener, String suite) throws Exception {
		// @SECLEVEL=0 lets openssl use the old suite. Merging stderr into stdout means its summary
		// lines and the echo are read from one stream, whichever one it writes them to.
		Process openssl = new ProcessBuilder("openssl", "s_client", "-brief", "-legacy_server_connect", "-tls1", "-cipher", suite + ":@SECLEVEL=0",
			"-connect", InetAddress.getLoopbackAddress().getHostAddress() + ":" + listener.getLocalPort())
			.redirectErrorStream(true).start();
		try {
			OutputStream in = openssl.getOutputStream();
			in.write("ping from openssl\n".getBytes());
			in.flush();
			BufferedReader out = new BufferedReader(new InputStreamReader(openssl.getInputStream()));
			StringBuilder seen = new StringBuilder();
			// Lines are collected until the echoed ping appears or the output ends; those lines
			// must name the negotiated suite.
			for (String line; (line = out.readLine()) != null && !line.equals("ping from openssl"); )
				seen.append(line).append('\n');
			assertTrue(seen.toString().contains("Ciphersuite: " + suite), seen.toString());
			// Closing s_client's input ends it, and it must exit within 10 s.
			in.close();
			assertTrue(openssl.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// destroy in finally kills a process that a failed assertion left running.
			openssl.destroy();
		}
	}

	@Test
	void clientAuthenticatesToTheServer() throws Exception {
		TLSSystem client = client("TLS1", "TLS_RSA_WITH_3DES_EDE_CBC_SHA");
		client.getCertificateSupport().loadLocalIdentity(pki("client-identity.pem"), "secret".toCharArray());
		try (ServerSocket listener = listen()) {
			CompletableFuture<TLSConnection> server = serve(listener, server("TLS1", "rsa", "rsa"), connection -> {
				// The job demands a client certificate before it reads. The client must therefore
				// present the identity from client-identity.pem, which the server session then
				// holds as the certificate in client.pem.
				connection.setNeedClientAuth(true);
				ECHO.run(connection);
			});
			echoAndClose(connect(client, listener));
			assertEquals(JdkServer.certificate("client.pem"), serverSession(server).getPeerCertificates()[0]);
		}
	}

	@Test
	void secondConnectionResumesTheSession() throws Exception {
		TLSSystem client = client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA");
		// One server system serves both connections and one client system makes both with peer ID
		// "peer". The second handshake therefore resumes the first session, and both sides report
		// the same ID.
		TLSSystem system = server("TLS1", "rsa", "rsa");
		try (ServerSocket listener = listen()) {
			CompletableFuture<TLSConnection> first = serve(listener, system, ECHO);
			byte[] id = echoAndClose(connect(client, listener)).getID();
			CompletableFuture<TLSConnection> second = serve(listener, system, ECHO);
			assertArrayEquals(id, echoAndClose(connect(client, listener)).getID());
			assertArrayEquals(id, serverSession(first).getID());
			assertArrayEquals(id, serverSession(second).getID());
		}
	}

	@Test
	void helloRequestRenegotiatesANewSession() throws Exception {
		TLSSystem client = client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA");
		try (ServerSocket listener = listen()) {
			serve(listener, server("TLS1", "rsa", "rsa"), connection -> {
				// The server reads the client's first 5 bytes and invalidates the session so it
				// cannot be resumed. It then starts a new handshake from its side, and only after
				// that echoes those bytes.
				byte[] first = connection.getInputStream().readNBytes(5);
				connection.getSession().invalidate();
				((TLSConnectionImpl)connection).getHandshakeHandler().startHandshake();
				connection.getOutputStream().write(first);
				ECHO.run(connection);
			});
			TLSConnection connection = connect(client, listener);
			connection.getOutputStream().write("first".getBytes());
			// The first session's ID is taken before the client reads the echo, which the server
			// sends only after starting the new handshake.
			byte[] id = connection.getSession().getID();
			assertArrayEquals("first".getBytes(), connection.getInputStream().readNBytes(5));
			// The new session must have a different ID. The arrays are compared as Strings because
			// assertNotEquals on arrays would compare references.
			assertNotEquals(new String(id), new String(echoAndClose(connection).getID()));
		}
	}

	@Test
	void serverGatedCryptoStepsUpToAStrongSuite() throws Exception {
		// The client enables the strong AES suite and an export RC4 suite with server gated crypto
		// on, against a server whose certificate is sgc.
		TLSSystem client = client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA");
		client.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_EXPORT_WITH_RC4_40_MD5" });
		client.setServerGatedCryptoEnabled(true);
		try (ServerSocket listener = listen()) {
			serve(listener, server("TLS1", "sgc", "rsa"), ECHO);
			TLSConnection connection = connect(client, listener);
			connection.completeHandshake();
			// The first handshake settles on the export suite, and after data flows the session
			// reports AES, so a second handshake has stepped up.
			assertEquals("TLS_RSA_EXPORT_WITH_RC4_40_MD5", connection.getSession().getCipherSuite());
			assertEquals("TLS_RSA_WITH_AES_128_CBC_SHA", echoAndClose(connection).getCipherSuite());
		}
	}

	@Test
	void clientWithoutACommonSuiteGetsHandshakeFailure() throws Exception {
		try (ServerSocket listener = listen()) {
			// The server has only a DSA identity and the client offers only an RSA suite, so the
			// failure message holds 40.
			serve(listener, server("TLS1", "dsa", "dsa"), ECHO);
			TLSConnection connection = connect(client("TLS1", "TLS_RSA_WITH_AES_128_CBC_SHA"), listener);
			SSLException e = assertThrows(SSLException.class, connection::completeHandshake);
			assertTrue(e.getMessage().contains("40"), e.getMessage());
		}
	}

	@Test
	void masterKeyWithAnUnknownCipherGetsTheSSL2Error() throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		// Fixed client bytes go in through a ByteArrayInputStream and the reply is caught in out.
		// No socket is needed, and the exact bytes the server sends can be compared.
		in.write(new byte[] { (byte)0x80, 28, 1, 0, 2, 0, 3, 0, 0, 0, 16, 1, 0, (byte)0x80 });
		in.write(new byte[16]);
		in.write(new byte[] { (byte)0x80, 10, 2, 7, 0, (byte)0xC0, 0, 0, 0, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TLSConnection connection = server("TLS1/RB", "rsa", "rsa").createServer(new ByteArrayInputStream(in.toByteArray()), out, "client");
		assertThrows(SSLException.class, connection::completeHandshake);
		// NO-CIPHER-ERROR follows the SERVER-HELLO
		byte[] sent = out.toByteArray();
		assertArrayEquals(new byte[] { (byte)0x80, 3, 0, 0, 1 }, Arrays.copyOfRange(sent, sent.length - 5, sent.length));
	}

	@Test
	void clientKeyExchangeWithoutAKeyEndsTheHandshake() throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(new byte[] { 22, 3, 1, 0, 45, 1, 0, 0, 41, 3, 1 });
		in.write(new byte[32]);
		in.write(new byte[] { 0, 0, 2, 0, 0x4A, 1, 0, 22, 3, 1, 0, 4, 16, 0, 0, 0 });
		// The server with the ec identity reads the fixed bytes and must fail with 40 in the
		// message.
		TLSConnection connection = server("TLS1", "ec", "ec").createServer(new ByteArrayInputStream(in.toByteArray()), new ByteArrayOutputStream(), "client");
		SSLException e = assertThrows(SSLException.class, connection::completeHandshake);
		assertTrue(e.getMessage().contains("40"), e.getMessage());
	}
}
