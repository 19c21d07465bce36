package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.tls.TLSConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The JDK's SSLServerSocket on loopback, with the old protocols and suites
 * enabled: it echoes what each client sends and keeps the session of each
 * connection that ends cleanly. Also opens the test PKI files.
 */
public final class JdkServer implements AutoCloseable {

	static {
		Security.setProperty("jdk.tls.disabledAlgorithms", "");
		Security.setProperty("jdk.certpath.disabledAlgorithms", "");
		// the server resumes only sessions with the extended master secret unless this is off
		System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
	}

	private static final char[] PASSWORD = "test".toCharArray();

	private final SSLServerSocket server;
	private final BlockingQueue<SSLSession> sessions = new LinkedBlockingQueue<>();

	/**
	 * @param identity "rsa" or "dsa": the key, the certificate and its CA of the PKI folder
	 * @param protocols the JDK's protocol names, separated by commas
	 * @param suites the JDK's suite names, separated by commas
	 */
	public JdkServer(String identity, String protocols, String suites, boolean needClientAuth) throws Exception {
		server = (SSLServerSocket)context(identity).getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setEnabledProtocols(protocols.split(","));
		server.setEnabledCipherSuites(suites.split(","));
		server.setNeedClientAuth(needClientAuth);
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	/** A context with the identity of the PKI folder that trusts the RSA CA. */
	public static SSLContext context(String identity) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("key", privateKey(identity), PASSWORD,
			new Certificate[] { certificate(identity + ".pem"), certificate(identity + "-ca.pem") });
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, PASSWORD);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("ca", certificate("rsa-ca.pem"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (SSLSocket socket = (SSLSocket)server.accept()) {
				socket.setSoTimeout(10000);
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
					out.flush();
				}
				sessions.add(socket.getSession());
			} catch (IOException e) {
				// the next client
			}
		}
	}

	/** Connects a client of the given system, with a 10 s read timeout. */
	TLSConnection connect(TLSSystem system, Serializable peerID) throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		socket.setSoTimeout(10000);
		return system.createClient(socket.getInputStream(), socket.getOutputStream(), peerID);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Returns the session of the next connection that ended cleanly. */
	public SSLSession nextSession() throws InterruptedException {
		return sessions.poll(10, TimeUnit.SECONDS);
	}

	public void close() throws IOException {
		server.close();
	}

	public static InputStream pki(String name) {
		return JdkServer.class.getResourceAsStream("/pki/" + name);
	}

	public static Certificate certificate(String name) throws Exception {
		return CertificateFactory.getInstance("X.509").generateCertificate(pki(name));
	}

	/** The key of the PKI folder in PKCS#8, made by openssl. */
	private static PrivateKey privateKey(String identity) throws Exception {
		Path file = Path.of(JdkServer.class.getResource("/pki/" + identity + ".key").toURI());
		Process openssl = new ProcessBuilder("openssl", "pkcs8", "-topk8", "-nocrypt", "-outform", "DER",
			"-in", file.toString()).start();
		byte[] der = openssl.getInputStream().readAllBytes();
		openssl.waitFor();
		return KeyFactory.getInstance(identity.toUpperCase()).generatePrivate(new PKCS8EncodedKeySpec(der));
	}
}
