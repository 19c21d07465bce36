/*
 * Creates listening sockets bound to one TLSSystem, which is given at construction and shared by
 * every socket made here. The default suites come from that system's enabled list, while the
 * supported list is the same for all systems.
 */
package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Makes the server sockets of a TLSSystem: each accepted socket is a server connection of the
 * system.
 */
public class SSLServerSocketFactoryImpl extends SSLServerSocketFactory {

    private TLSSystem system;

    public SSLServerSocketFactoryImpl(TLSSystem system) {
        this.system = system;
    }

    public String[] getDefaultCipherSuites() {
        return system.getEnabledCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return TLSSystem.getSupportedCipherSuites();
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        // The defaults here are a backlog of 50 and a null address, which ServerSocket takes as
        // any local address.
        return createServerSocket(port, 50, null);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return createServerSocket(port, backlog, null);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
        return new SSLServerSocketImpl(system, port, backlog, address);
    }
}
