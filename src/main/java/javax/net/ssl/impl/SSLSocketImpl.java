/*
 * Wraps a connected plain socket in a TLS connection of a TLSSystem, created on the chosen side
 * over the socket's streams. The application streams are filters over the connection's streams
 * that run startHandshake before each read or write, and closing either one closes this socket.
 * startHandshake runs the handshake once, then tells each registered listener. Suite, protocol and
 * client-auth settings are written straight into the current connection, and setUseClientMode
 * replaces that connection, so those settings must come after any change of mode.
 */
package javax.net.ssl.impl;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * An SSL socket layered over a plain socket: a connection of a TLSSystem over the socket's
 * streams, with "host:port" as the peer id. The handshake runs at startHandshake or at the first
 * read or write of the application, and is then told to the HandshakeCompletedListeners.
 */
final class SSLSocketImpl extends SSLSocket {

    private TLSSystem system;
    private Socket socket;
    private String host;
    private int port;
    private boolean autoClose;
    private InputStream socketIn;
    /**
     * These are the raw socket streams the connection runs over; when autoClose is false they are
     * wrapped so that closing them leaves the plain socket open.
     */
    private OutputStream socketOut;

    private TLSConnectionImpl connection;
    /**
     * A snapshot of the suites the connection could authenticate when it was made;
     * setEnabledCipherSuites narrows the live list against it.
     */
    private Vector servableCipherSuites;
    private boolean client;
    private InputStream in;
    private OutputStream out;
    /**
     * Guarded by the lock of startHandshake.
     */
    private boolean handshakeDone = false;
    private Vector listeners = new Vector();

    /**
     * @param autoClose whether closing this socket closes the plain one
     * @param client true for the client side of the handshake
     */
    SSLSocketImpl(TLSSystem system, Socket socket, String host, int port, boolean autoClose, boolean client)
        throws IOException {
        this.system = system;
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.autoClose = autoClose;
        socketIn = socket.getInputStream();
        socketOut = socket.getOutputStream();
        if (!autoClose) {
            socketIn = new FilterInputStream(socketIn) {
                public void close() {
                }
            };
            socketOut = new FilterOutputStream(socketOut) {
                public void write(byte[] b, int offset, int length) throws IOException {
                    // Inside this filter, out is its inherited wrapped stream; the whole range
                    // goes in one call instead of FilterOutputStream's byte-by-byte default.
                    out.write(b, offset, length);
                }

                public void close() {
                }
            };
        }
        createConnection(client);
    }

    private void createConnection(boolean client) {
        this.client = client;
        String peerID = host + ":" + port;
        connection = (TLSConnectionImpl)(client ? system.createClient(socketIn, socketOut, peerID)
            : system.createServer(socketIn, socketOut, peerID));
        // Cloned because setEnabledCipherSuites clears and refills the connection's own vector.
        servableCipherSuites = (Vector)connection.getAuthenticatedCipherSuitesVector().clone();
        in = new FilterInputStream(connection.getInputStream()) {
            public int read() throws IOException {
                startHandshake();
                return super.read();
            }

            public int read(byte[] b, int offset, int length) throws IOException {
                startHandshake();
                return super.read(b, offset, length);
            }

            public void close() throws IOException {
                // Closing the application stream closes the connection and, with autoClose, the
                // plain socket.
                SSLSocketImpl.this.close();
            }
        };
        out = new FilterOutputStream(connection.getOutputStream()) {
            public void write(int b) throws IOException {
                startHandshake();
                // Here out is the filter's wrapped connection stream, so bytes go straight to it
                // after the handshake check.
                out.write(b);
            }

            public void write(byte[] b, int offset, int length) throws IOException {
                startHandshake();
                out.write(b, offset, length);
            }

            public void close() throws IOException {
                SSLSocketImpl.this.close();
            }
        };
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getSupportedCipherSuites();
    }

    public String[] getEnabledCipherSuites() {
        Vector suites = connection.getEnabledCipherSuitesVector();
        String[] names = new String[suites.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((CipherSuite)suites.elementAt(i)).getDescription();
        return names;
    }

    /**
     * A server chooses among the given suites that the system's certificates serve.
     */
    public void setEnabledCipherSuites(String[] names) {
        Vector suites = system.toCipherSuites(names);
        // Enabled becomes exactly the given suites, and authenticated becomes those of them that
        // are also in the snapshot, in the given order. For example, snapshot {A, B} and names [B,
        // C] give enabled [B, C] and authenticated [B].
        connection.getEnabledCipherSuitesVector().removeAllElements();
        connection.getEnabledCipherSuitesVector().addAll(suites);
        Vector authenticated = connection.getAuthenticatedCipherSuitesVector();
        authenticated.removeAllElements();
        for (int i = 0; i < suites.size(); i++)
            if (servableCipherSuites.contains(suites.elementAt(i)))
                authenticated.addElement(suites.elementAt(i));
    }

    public String[] getSupportedProtocols() {
        return new String[] { "SSL2", "SSL3", "TLS1" };
    }

    /**
     * The protocol of the hello, in the String form of ProtocolVersion.
     */
    public String[] getEnabledProtocols() {
        return new String[] { connection.getProtocolVersion().toString() };
    }

    public void setEnabledProtocols(String[] protocols) {
        // Only the first entry is read; it sets both the connection's version and the protocol its
        // hello offers.
        ProtocolVersion version = new ProtocolVersion(protocols[0]);
        connection.setProtocolVersion(version);
        connection.getHandshakeHandler().setHelloProtocol(version);
    }

    /**
     * Runs the handshake if it has not run, and returns its session.
     */
    public SSLSession getSession() {
        try {
            startHandshake();
        } catch (IOException e) {
        }
        // Each call returns a new view object over whatever session the connection holds.
        return new SSLSessionImpl(connection.getSession(), host, port);
    }

    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        listeners.addElement(listener);
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        listeners.removeElement(listener);
    }

    public synchronized void startHandshake() throws IOException {
        // handshakeDone is set only after completeHandshake returns, so a handshake that throws is
        // tried again by the next call.
        if (handshakeDone)
            return;
        connection.completeHandshake();
        handshakeDone = true;
        HandshakeCompletedEvent event =
            new HandshakeCompletedEvent(this, new SSLSessionImpl(connection.getSession(), host, port));
        // Listeners are copied first, so one that adds or removes listeners while being told does
        // not disturb the loop; they run while this socket's lock is held.
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++)
            ((HandshakeCompletedListener)current[i]).handshakeCompleted(event);
    }

    /**
     * Before the handshake, makes a new connection of the given side.
     */
    public void setUseClientMode(boolean mode) {
        // An unchanged mode keeps the existing connection and its settings.
        if (mode != client)
            createConnection(mode);
    }

    public boolean getUseClientMode() {
        return client;
    }

    public void setNeedClientAuth(boolean need) {
        connection.setNeedClientAuth(need);
    }

    public boolean getNeedClientAuth() {
        return connection.getNeedClientAuth();
    }

    /**
     * Wanting and needing are one setting here: the trust manager decides on a missing chain.
     */
    public void setWantClientAuth(boolean want) {
        setNeedClientAuth(want);
    }

    public boolean getWantClientAuth() {
        return getNeedClientAuth();
    }

    /**
     * Sessions are always created.
     */
    public void setEnableSessionCreation(boolean flag) {
    }

    public boolean getEnableSessionCreation() {
        return true;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Sends close_notify, then closes the plain socket if autoClose was given.
     */
    public void close() throws IOException {
        try {
            connection.close();
        } finally {
            // This runs even if closing the connection throws; without autoClose the plain socket
            // stays open for its owner.
            if (autoClose)
                socket.close();
        }
    }

    public boolean isClosed() {
        // State and address queries, and the timeout, go to the plain socket.
        return socket.isClosed();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }
}
