/*
 * Listens on a bound port and, on each accept, wraps the plain socket in an SSLSocketImpl and
 * applies the settings kept here. Setters store values in these fields, so they affect sockets
 * accepted afterwards, not ones already returned. The suite and protocol lists start from the
 * system's enabled suites and hello protocol.
 */
package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

/**
 * A server socket whose accepted sockets are SSL sockets of a TLSSystem, with the suites,
 * protocol and client authentication set here.
 */
final class SSLServerSocketImpl extends SSLServerSocket {

    private TLSSystem system;
    private String[] enabledCipherSuites;
    private String[] enabledProtocols;
    private boolean needClientAuth = false;
    /**
     * This flag is passed to each accepted socket's constructor; false, the default, makes it the
     * server side of the handshake.
     */
    private boolean client = false;

    SSLServerSocketImpl(TLSSystem system, int port, int backlog, InetAddress address) throws IOException {
        super(port, backlog, address);
        this.system = system;
        enabledCipherSuites = system.getEnabledCipherSuites();
        // A one-entry list, because the accepted socket's setEnabledProtocols reads only the first
        // entry.
        enabledProtocols = new String[] { system.getHelloProtocol() };
    }

    public Socket accept() throws IOException {
        Socket socket = super.accept();
        // The peer's textual IP address and port form the session peer id, and autoClose is true,
        // so closing the SSL socket also closes the accepted one.
        SSLSocketImpl ssl = new SSLSocketImpl(system, socket, socket.getInetAddress().getHostAddress(),
            socket.getPort(), true, client);
        // These setters run after construction because they act on the connection that the
        // constructor creates.
        ssl.setEnabledCipherSuites(enabledCipherSuites);
        ssl.setEnabledProtocols(enabledProtocols);
        ssl.setNeedClientAuth(needClientAuth);
        return ssl;
    }

    public String[] getEnabledCipherSuites() {
        return enabledCipherSuites.clone();
    }

    public void setEnabledCipherSuites(String[] names) {
        system.toCipherSuites(names);
        // The list is copied on set and on get, so later edits to the caller's array do not reach
        // accepted sockets.
        enabledCipherSuites = names.clone();
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getSupportedCipherSuites();
    }

    public String[] getSupportedProtocols() {
        return new String[] { "SSL2", "SSL3", "TLS1" };
    }

    public String[] getEnabledProtocols() {
        return enabledProtocols.clone();
    }

    public void setEnabledProtocols(String[] protocols) {
        new ProtocolVersion(protocols[0]);
        enabledProtocols = protocols.clone();
    }

    public void setNeedClientAuth(boolean need) {
        needClientAuth = need;
    }

    public boolean getNeedClientAuth() {
        return needClientAuth;
    }

    /**
     * Wanting and needing are one setting here: the trust manager decides on a missing chain.
     */
    public void setWantClientAuth(boolean want) {
        needClientAuth = want;
    }

    public boolean getWantClientAuth() {
        return needClientAuth;
    }

    public void setUseClientMode(boolean mode) {
        client = mode;
    }

    public boolean getUseClientMode() {
        return client;
    }

    /**
     * Sessions are always created.
     */
    public void setEnableSessionCreation(boolean flag) {
    }

    public boolean getEnableSessionCreation() {
        return true;
    }
}
