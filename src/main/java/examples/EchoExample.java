/*
 * Runs a one-line TLS echo over loopback within one process. A server socket comes from a
 * TLSSystem holding the identity, and a thread accepts one connection and writes back the first
 * line it reads. A client socket comes from a second TLSSystem that trusts the same certificate.
 * The client sends a line, reads the echo, and prints the suite, the peer's name and the echoed
 * line. It then waits for the thread and closes the server socket.
 */
package examples;

import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.impl.SSLServerSocketFactoryImpl;
import javax.net.ssl.impl.SSLSocketFactoryImpl;

/**
 * The example of the README: an echo server and a client over TLSSystems, through the socket
 * factories, on a loopback port. The server's identity, and the client's trust, is the
 * self-signed certificate and key of echo-identity.pem.
 */
public final class EchoExample {

    /**
     * Each call opens a new stream, because the identity is read twice, once by each side; the
     * name is resolved relative to this class's package.
     */
    private static InputStream identity() {
        return EchoExample.class.getResourceAsStream("echo-identity.pem");
    }

    public static void main(String[] args) throws Exception {
        CertificateSupport serverCertificates = new CertificateSupport();
        serverCertificates.loadLocalIdentity(identity(), new char[0]);
        TLSSystem serverSystem = new TLSSystem(serverCertificates);
        // Port 0 lets the system pick a free port, which the client reads with getLocalPort; the
        // backlog of 1 suits the single client.
        ServerSocket server = new SSLServerSocketFactoryImpl(serverSystem)
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> {
            // The try-with-resources closes the accepted socket once the echo is written or an
            // error occurs.
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
                // The newline is added back because readLine strips it and the client also reads
                // with readLine.
                socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        echo.start();

        TLSSystem clientSystem = new TLSSystem();
        // The server's self-signed certificate is loaded as trusted, so the client accepts the
        // chain the server sends.
        clientSystem.getCertificateSupport().loadTrustedCertificates(identity());
        try (SSLSocket socket = (SSLSocket)new SSLSocketFactoryImpl(clientSystem)
                .createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            out.write("Hello over TLS\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // readLine blocks until the echo arrives, so the handshake has finished by the time
            // the session is queried.
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                StandardCharsets.UTF_8)).readLine();
            SSLSession session = socket.getSession();
            System.out.println("cipher suite: " + session.getCipherSuite());
            System.out.println("peer certificate: " + session.getPeerPrincipal().getName());
            System.out.println("echoed line: " + line);
        }
        // join waits for the echo thread to finish before the server socket is closed.
        echo.join();
        server.close();
    }
}
