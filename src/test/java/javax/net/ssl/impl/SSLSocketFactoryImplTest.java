/*
 * Tests this package's SSLSocket and SSLServerSocket implementations against the JDK's TLS stack
 * over the loopback address, in both roles. When this package is the client, a JdkServer is the
 * peer; when it is the server, a socket from SSLServerSocketFactoryImpl is served by a JDK client
 * from JdkServer.context. echo writes a line and reads it back, which is what starts the handshake
 * on a client socket. The assertions compare the negotiated suite, protocol, peer identity and
 * session ids, noting that the same suite is named with a TLS_ prefix on this side and SSL_ on the
 * JDK side.
 */
package javax.net.ssl.impl;

import static com.zalmerix.tls.interfaceimpl.JdkServer.pki;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.net.ssl.SessionDB;
import com.zalmerix.net.ssl.impl.SessionDBWrapper;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.JdkServer;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

/**
 * The sockets of SSLSocketFactoryImpl and SSLServerSocketFactoryImpl with the JDK's.
 */
class SSLSocketFactoryImplTest {

    /**
     * Every socket in these tests connects to or listens on this address only.
     */
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * A client that sends a TLS 1.0 hello and trusts the test CA that issued rsa.pem.
     */
    private static TLSSystem clientSystem() throws Exception {
        TLSSystem system = new TLSSystem();
        system.setHelloProtocol("TLS1");
        system.getCertificateSupport().loadTrustedCertificates(pki("rsa-ca.pem"));
        return system;
    }

    /** Sends a line on the socket, reads the echo and closes; the socket handshakes at the write. */
    private static void echo(SSLSocket socket) throws Exception {
        // A 10-second read timeout, so a stalled peer makes the test fail instead of hanging.
        socket.setSoTimeout(10000);
        byte[] line = "hello\n".getBytes();
        socket.getOutputStream().write(line);
        // Reads exactly the six bytes written, since the peer echoes and does not close.
        assertArrayEquals(line, socket.getInputStream().readNBytes(line.length));
        socket.close();
    }

    @Test
    void clientSocketHandshakesLazilyWithTheEnabledSuiteAndTellsTheListener() throws Exception {
        try (JdkServer server = new JdkServer("rsa", "TLSv1",
                "TLS_RSA_WITH_AES_128_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA", false)) {
            SSLSocket socket = (SSLSocket)new SSLSocketFactoryImpl(clientSystem()).createSocket(LOOPBACK, server.getPort());
            // The server allows two suites and the client enables only one, so the choice is
            // forced.
            socket.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_3DES_EDE_CBC_SHA" });
            // A one-element array lets the listener lambda store the event.
            HandshakeCompletedEvent[] events = new HandshakeCompletedEvent[1];
            socket.addHandshakeCompletedListener(event -> events[0] = event);
            // Before the first write no event has fired, which shows the socket has not yet done
            // the handshake.
            assertEquals(null, events[0]);
            echo(socket);
            assertSame(socket, events[0].getSocket());
            SSLSession session = events[0].getSession();
            assertEquals("TLS_RSA_WITH_3DES_EDE_CBC_SHA", session.getCipherSuite());
            // The server's first recorded session must be the same suite under the JDK's name.
            assertEquals("SSL_RSA_WITH_3DES_EDE_CBC_SHA", server.nextSession().getCipherSuite());
            assertEquals("CN=localhost,O=Test", session.getPeerPrincipal().getName());
            // The peer certificate must come out with the same key from both getPeerCertificates
            // and the older getPeerCertificateChain.
            assertEquals(session.getPeerCertificates()[0].getPublicKey(),
                session.getPeerCertificateChain()[0].getPublicKey());
        }
    }

    @Test
    void enabledProtocolOfAClientSocketIsTheVersionOfItsHello() throws Exception {
        // The server accepts an SSLv2-format hello and SSLv3.
        try (JdkServer server = new JdkServer("rsa", "SSLv2Hello,SSLv3", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", false)) {
            SSLSocket socket = (SSLSocket)new SSLSocketFactoryImpl(clientSystem()).createSocket(LOOPBACK, server.getPort());
            // "SSL3" is this package's protocol name, and it sets the version the ClientHello
            // carries.
            socket.setEnabledProtocols(new String[] { "SSL3" });
            echo(socket);
            assertEquals("SSL3", socket.getSession().getProtocol());
        }
    }

    @Test
    void jdkClientTalksToServerSocketWithItsEnabledSuite() throws Exception {
        CertificateSupport identity = new CertificateSupport();
        // The certificate and key are read as one stream, the two files joined, with an empty
        // password.
        identity.loadLocalIdentity(new SequenceInputStream(pki("rsa.pem"), pki("rsa.key")), new char[0]);
        // Port 0 picks a free port and 5 is the backlog.
        try (SSLServerSocket server = (SSLServerSocket)new SSLServerSocketFactoryImpl(new TLSSystem(identity))
                .createServerSocket(0, 5, LOOPBACK)) {
            server.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_3DES_EDE_CBC_SHA" });
            // A single accept that echoes six bytes back, enough for one echo call.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write(socket.getInputStream().readNBytes(6));
                } catch (IOException e) {
                }
            }).start();
            SSLSocket client = (SSLSocket)JdkServer.context("rsa").getSocketFactory()
                .createSocket(LOOPBACK, server.getLocalPort());
            client.setEnabledProtocols(new String[] { "TLSv1" });
            // The client offers AES first, but the server enables only 3DES, so 3DES must be
            // chosen.
            client.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA" });
            // getSession runs the handshake before anything is written.
            assertEquals("SSL_RSA_WITH_3DES_EDE_CBC_SHA", client.getSession().getCipherSuite());
            echo(client);
        }
    }

    @Test
    void callersSessionDBKeepsTheSessionAndServesTheResumption() throws Exception {
        // The map lets the test read what the socket layer stores under each key.
        Map<Object, TLSSession> sessions = new HashMap<>();
        TLSSystem system = clientSystem();
        // SessionDBWrapper adapts the caller's SessionDB for TLSSystem.
        system.setSessionDB(new SessionDBWrapper(new SessionDB() {
            public TLSSession get(Object key) {
                return sessions.get(key);
            }

            public void put(Object key, TLSSession session) {
                sessions.put(key, session);
            }

            public void remove(Object key) {
                sessions.remove(key);
            }
        }));
        SSLSocketFactoryImpl factory = new SSLSocketFactoryImpl(system);
        try (JdkServer server = new JdkServer("rsa", "TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA", false)) {
            SSLSocket first = (SSLSocket)factory.createSocket(LOOPBACK, server.getPort());
            echo(first);
            // Sessions are stored under "host:port" of the peer, built here from the loopback
            // address.
            TLSSession kept = sessions.get(LOOPBACK.getHostAddress() + ":" + server.getPort());
            assertArrayEquals(first.getSession().getId(), kept.getID());
            SSLSocket second = (SSLSocket)factory.createSocket(LOOPBACK, server.getPort());
            echo(second);
            // The second socket must reuse the stored session id, meaning it resumed.
            assertArrayEquals(kept.getID(), second.getSession().getId());
            // The server's two sessions must share one id as well.
            assertArrayEquals(server.nextSession().getId(), server.nextSession().getId());
            // A non-empty id keeps the equalities above from holding for two empty arrays.
            assertTrue(kept.getID().length > 0);
        }
    }
}
