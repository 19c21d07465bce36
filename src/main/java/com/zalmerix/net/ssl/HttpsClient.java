/*
 * Opens HTTPS connections for the superclass client. doConnect builds an SSL socket from a
 * caller-supplied factory or from the SSLContext's own, optionally tunnelling first through a
 * proxy with an HTTP CONNECT request. It then applies cipher-suite limits taken from system
 * properties. The client registers itself as handshake listener, so getSSLSession returns a
 * session only after a handshake completes. setTrustManagerAndInfo binds the expected host name
 * and verifier into the context.
 */
package com.zalmerix.net.ssl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.internal.HttpClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsClient extends HttpClient implements HandshakeCompletedListener {

    /**
     * Shared by every instance and created once by initRNG.
     */
    static SecureRandom rng = null;
    
    private SSLContext context = null;
    protected SSLSession session = null;

    private SSLSocketFactory useFactory = null;

    /**
     * doConnect reads both context and useFactory, so they are assigned before openServer is
     * called.
     */
    public HttpsClient(URL url, SSLContext c, SSLSocketFactory f) throws IOException {
        super(url, null, -1, true);
        this.context = c;
        this.useFactory = f;
        super.openServer();
    }

    public HttpsClient(URL url, SSLContext c) throws IOException {
        super(url, null, -1, true);
        this.context = c;
        super.openServer();
    }

    protected int getDefaultPort() {
        return 443;
    }

    /**
     * Synchronized so that concurrent first connections still create a single generator.
     */
    protected static synchronized void initRNG() {

        if (rng != null)
            return;

        rng = new SecureRandom();
    }

    protected void setTrustManagerAndInfo(String hostname, HostnameVerifier verifier) {

        HttpsURLTrustManager tm = new HttpsURLTrustManager();
        HttpsURLTrustManager.TrustManagerInfo tmi;
        
        // The info object is an inner instance bound to tm; it carries the host name and verifier
        // that the context stores as its callback reference.
        tmi = tm.new TrustManagerInfo( hostname, verifier);

        context.setTrustManager(tm,tmi);
    }

    protected Socket doConnect(String host, int port)
        throws IOException,UnknownHostException {

        String trustedFile = null, cipherProp = null;
        Socket serverSocket = null;
        SSLSocket security = null;

        // These properties are read on every connect, so changes take effect for the next
        // connection.
        trustedFile = System.getProperty("trustedfile");
        cipherProp = System.getProperty("https.cipherSuites");


        initRNG();
        context.setRNG(rng);

        if (trustedFile != null) {
            //adding file specified by user to list of trusted CAs
            try (FileInputStream in = new FileInputStream(trustedFile)) {
                context.loadTrustedCertificates(in);
            } catch (KeyManagementException kme) {
                // A certificate the context rejects only prints a message and the connection goes
                // on. Any other failure, such as a missing file, aborts with an SSLException
                // naming the file.
                System.out.println(Resources.getMessage("139"));
            } catch (Exception e) {
                // failed to add trusted certificates -- throw an exception
                throw new SSLException(Resources.getMessage("13") + trustedFile);
            }
        }

        SSLSocketFactory factory = (useFactory != null) ? 
                                    useFactory : context.getSocketFactory();

        String proxyHost = System.getProperty("https.proxyHost");
        // Integer.getInteger yields 0 when the property is absent or not a valid number.
        int proxyPort = Integer.getInteger("https.proxyPort", 0).intValue();
        if (proxyHost != null) {
            // try connecting to a proxy host
            serverSocket = new Socket(proxyHost, proxyPort);
            doProxyHandshake(serverSocket, proxyHost, proxyPort, host, port);
            // Layers SSL over the tunnelled socket; the final true closes the underlying socket
            // when the SSL socket is closed.
            security = (SSLSocket)factory.createSocket(serverSocket, host, port, true);
        } else {
            security = (SSLSocket)factory.createSocket(host, port);
        }

        if (cipherProp != null) {
            // Tokens are not trimmed, so "A, B" enables "A" and " B". An empty property gives no
            // tokens and leaves the factory defaults in place.
            StringTokenizer tok = new StringTokenizer(cipherProp, ",");
            int N = tok.countTokens();
            if (N > 0) {
                String[] cipherSuites = new String[N];
                int ii=0;
                while (tok.hasMoreTokens())
                    cipherSuites[ii++] = tok.nextToken();
                security.setEnabledCipherSuites(cipherSuites);
            }
        }

        // Lets handshakeCompleted record the session once the handshake finishes.
        security.addHandshakeCompletedListener(this);

        return security;
    }

    public void doHandshake() throws IOException {
        OutputStream os = serverSocket.getOutputStream();
        os.write(new byte[] {}, 0, 0);
    }

    private void doProxyHandshake(Socket s, String proxyHost, int proxyPort,
                String host, int port) throws IOException {
        String proxyConnectRequest = "CONNECT " + host + ":" + port +
                                     " HTTP/1.0\n" + "User-Agent: " +
                                     HttpsURLConnection.userAgent +
                                     "\r\n\r\n";
        byte[] pcrBytes;
        
        OutputStream os = s.getOutputStream();

        try {
            pcrBytes = proxyConnectRequest.getBytes("ASCII7");
        } catch (UnsupportedEncodingException e) {
            pcrBytes = proxyConnectRequest.getBytes();
        }
        os.write(pcrBytes);
        os.flush();

        byte[] replyBuf = new byte[200];
        String replyStr = null;
        int newlinesReceived = 0;
        boolean haveLF = false;
        int replyLen = 0;
        int readval = 0;
        
        InputStream is = s.getInputStream();

        // Reads until two line feeds arrive with only carriage returns between them, the blank
        // line that ends the proxy headers; any other byte resets the count.
        while (newlinesReceived < 2) {
            readval = is.read();
            if (readval < 0)
                throw new IOException(Resources.getMessage("136"));
            else if (readval == '\n') {
                haveLF = true;
                newlinesReceived++;
            } else if (readval != '\r') {
                // only the status line (before the first newline) is stored
                newlinesReceived = 0;
                // Only the status line is kept, capped at 200 bytes. For example, "HTTP/1.1 200
                // OK\r\n\r\n" stores "HTTP/1.1 200 OK" and the loop exits at the second line feed.
                if (!haveLF && replyLen < replyBuf.length)
                    replyBuf[replyLen++] = (byte)readval;
            }
        }

        try {
            // If this encoding name is not supported, the platform default charset is used
            // instead.
            replyStr = new String(replyBuf, 0, replyLen, "ASCII7");
        } catch (UnsupportedEncodingException e) {
            replyStr = new String(replyBuf, 0, replyLen);
        }

        // Any status other than 200 under HTTP/1.0 or 1.1 fails with the proxy address and the
        // received status line.
        if (!replyStr.startsWith("HTTP/1.0 200") && !replyStr.startsWith("HTTP/1.1 200")) {
            throw new IOException(Resources.getMessage("125") + proxyHost + ":" + proxyPort + 
                Resources.getMessage("101") + replyStr);
        }
    }

    public void handshakeCompleted(HandshakeCompletedEvent event) {
        this.session = event.getSession();
    }

    public SSLSession getSSLSession() {
        // Null until a handshake on this client's socket has completed.
        return this.session;
    }

    public SSLContext getSSLContext() {
        return this.context;
    }
}
