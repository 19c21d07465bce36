/*
 * Opens client-side SSL sockets on a TLSSystem given at construction. Each address-based method
 * first connects a plain socket, then hands it to the layering method with autoClose true, so
 * closing the SSL socket also closes the plain one.
 */
package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the client sockets of a TLSSystem: each one is a connection of the system, with
 * "host:port" as the peer id under which its session is kept for resumption.
 */
public class SSLSocketFactoryImpl extends SSLSocketFactory {

    private TLSSystem system;

    public SSLSocketFactoryImpl(TLSSystem system) {
        this.system = system;
    }

    public String[] getDefaultCipherSuites() {
        return system.getEnabledCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getSupportedCipherSuites();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The last argument makes the connection the client side.
        return new SSLSocketImpl(system, socket, host, port, autoClose, true);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(new Socket(host, port), host, port, true);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localAddress, localPort), host, port, true);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return createSocket(new Socket(address, port), address.getHostAddress(), port, true);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }
}
