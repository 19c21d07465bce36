package com.zalmerix.net.ssl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.internal.HttpClient;
import com.zalmerix.net.ssl.internal.HttpURLConnection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

/**
 *   Instances of this class provide access to the Secure Socket Layer (SSL) network
 *   protocol so that a Java applet or other process can use HTTP over SSL.
 *</p>
 *   Protocol
 *<hr><blockquote><pre>
 *   https://example.com should try port 443 unless otherwise specified
 *   using: https://example.com:8000
 *</pre></blockquote><hr></p>
 *   Configuration
 *<hr><blockquote><pre>
 *   Processes that utilize this class can configure SSL functionality in
 *    numerous ways.  These configuration options are documented among the
 *    methods in this class.  In addition:
 *</p>
 *   Specification of trusted certificate files on the command line
 *<hr><blockquote><pre>
 *   The implementation allows you to specify an extra trusted certificate file
 *   at runtime on the command line using property "trustedfile". e.g.
 *<pre>
 *      java -Dtrustedfile=Blah.crt myApplet
 *</pre></blockquote><hr></p>
 *   Proxy settings for HTTPS over a proxy hostname
 *<hr><blockquote><pre>
 *   Specified through the properties "https.proxyHost" and "https.proxyPort".
 *</pre></blockquote><hr></p>
 *   Specify a list of cipher suites that are allowed in an SSL negotiation.
 *   This cipherlist is encoded as a command-line string which is delimited by a ","
 *   e.g.
 *<pre>
 *      java -Dhttps.cipherSuites=TLS_RSA_AES_128_SHA,TLS_RSA_RC4_128_MD5...app args
 *</pre></blockquote><hr></p>
*/
public class HttpsURLConnection extends HttpURLConnection {

    protected static HostnameVerifier defaultHostnameVerifier = new HttpsURLHostnameVerifier();
    protected static SSLSocketFactory defaultSslSocketFactory = null;

    private SSLContext context = null;
    protected HostnameVerifier hostnameVerifier = null;
    protected SSLSocketFactory sslSocketFactory = null;

/**
    Initializes a new instance of the HttpsURLConnection
    to go to the specified URL.  This constructor creates a new
    SSLContext using the hello protocol TLS1 with the X.509 basic
    constraint bug workaround enabled, and takes the default hostname
    verifier and SSL socket factory.
   <P>
<DL>
<DT><b>Throws:</b>
<DD><code>java.io.IOException</code>
</DL>
*/
    public HttpsURLConnection(URL u) throws IOException {
        super (u, null);
        this.context = new SSLContext();
        this.context.setHelloProtocol("TLS1");
        this.context.setX509BasicConstraintBug(true);
        synchronized (this) {
            this.hostnameVerifier = HttpsURLConnection.defaultHostnameVerifier;
            this.sslSocketFactory = HttpsURLConnection.defaultSslSocketFactory;
        }
    }



/**
    Initializes a new instance of the HttpsURLConnection
    to go to the specified URL and uses the specified context.
   <P>
<DL>
<DT><b>Throws:</b>
<DD><code>java.io.IOException</code>
</DL>
*/
    public HttpsURLConnection(URL u, SSLContext ctx) throws IOException {
        super (u, null);
        this.context = ctx;
        synchronized (this) {
            this.hostnameVerifier = HttpsURLConnection.defaultHostnameVerifier;
            this.sslSocketFactory = HttpsURLConnection.defaultSslSocketFactory;
        }
    }

/**
    Retrieves a new instance of HTTPClient to handle a fresh
    connection.  This method is overloaded to provide HTTPS
    support.
   <P>
*/
    protected HttpClient getNewClient(URL u) throws IOException {
        // the connection's own factory takes precedence over the default one
        if ( HttpsURLConnection.defaultSslSocketFactory == null && this.sslSocketFactory == null ) {
            return new HttpsClient(u, this.context);
        } else {
            SSLSocketFactory factory = ( this.sslSocketFactory == null ) ? HttpsURLConnection.defaultSslSocketFactory : this.sslSocketFactory;
            return new HttpsClient(u, this.context, factory);
        }
    }

/**
    Secure Sockets: Call this method to decode and load an SSL identity
    from the input stream.
   <P>
   @param    keyIn   an <code>InputStream</code> object which provides a
                  users SSL identity information.
   @param    keyPassword a <code>char</code> array specifying the users
                  password corresponding to the identity that is encoded
                  in the InputStream object.
   <P>
<DL>
<DT><b>Throws:</b>
<DD><code>java.security.KeyManagementException</code> - if the identity cannot be loaded.
</DL>
 */
    public void loadLocalIdentity(java.io.InputStream keyIn, char[] keyPassword) throws KeyManagementException {
        this.context.loadLocalIdentity(keyIn, keyPassword);
    }

/**
    Secure Sockets: Call this method to add X.509 certificates from a file to the set
    of certificates that will be trusted during the handshake.
* @param        certificateFileName a <code>String</code> object that indicates the pathname
    of the Certificate file.
   @exception    java.security.KeyManagementException if the certificate has a problem.
   @exception    javax.net.ssl.SSLException if the specified file cannot be found.
*/
    public void loadTrustedCertificate(String certificateFileName) throws KeyManagementException, SSLException, IOException {
        try {
            loadTrustedCertificates(new java.io.FileInputStream(certificateFileName));
        } catch (java.io.FileNotFoundException fnfe) {
            throw new SSLException(Resources.getMessage("42") + fnfe.getMessage());
        }
    }

/**
    Secure Sockets: Call this method to add X.509 certificates to the set
    of certificates that will be trusted during the handshake.
   @param        certificateIn  a <code>java.io.InputStream</code> object that contains
    the Certificate.
   @exception    java.security.KeyManagementException if the certificate has a problem.
*/
    public void loadTrustedCertificates(java.io.InputStream certificateIn) throws KeyManagementException {
        this.context.loadTrustedCertificates(certificateIn);
    }

/**
    Secure Sockets: Call this static method to set the default hostname verifier.
   <P>
   This is the hostname verifier that will be used by <i>future</i> connections.
   @param v  <code>HostnameVerifier</code> object that implements
         the hostname verifier to be used in future SSL connections.
*/
    public static synchronized void setDefaultHostnameVerifier(HostnameVerifier v) {
        HttpsURLConnection.defaultHostnameVerifier = v;
    }

/**
    Secure Sockets: Call this method to set the hostname verifier for <i>this</i>
    connection.
   @param        v <code>HostnameVerifier</code> object which implements
         the hostname verifier.
*/
    public void setHostnameVerifier(HostnameVerifier v) {
        this.hostnameVerifier = v;
    }

/**
    Secure Sockets: Call this static method to set the default SSL socket factory.
   <P>
   This is the SSL socket factory that will be used by <i>future</i> connections.
   @param        sf <code>javax.net.ssl.SSLSocketFactory</code> object that implements the policy
    for creating an SSL socket for HTTP over SSL.
*/
    public static synchronized void setDefaultSSLSocketFactory(SSLSocketFactory sf) {
        HttpsURLConnection.defaultSslSocketFactory = sf;
    }

/**
    Secure Sockets: Call this method to set the SSL socket factory for <i>this</i> connection.
   @param        sf <code>javax.net.ssl.SSLSocketFactory</code> object that implements the policy
    for creating an SSL socket for HTTP over SSL.
*/
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        this.sslSocketFactory = sf;
    }


/**
    Creates the HttpClient.  For https URLs an HttpsClient is used;
    other protocols are handled by the superclass.
*/
    public void connect() throws IOException {
        if (this.connected) return;
        if (this.url.getProtocol().equalsIgnoreCase("https")) {
            if (this.http == null) {
                if ( HttpsURLConnection.defaultSslSocketFactory == null && this.sslSocketFactory == null ) {
                    this.http = new HttpsClient(this.url, this.context);
                } else {
                    SSLSocketFactory factory = ( this.sslSocketFactory == null ) ? HttpsURLConnection.defaultSslSocketFactory : this.sslSocketFactory;
                    this.http = new HttpsClient(this.url, this.context, factory);
                }
            }
            ((HttpsClient)this.http).setTrustManagerAndInfo(this.url.getHost(), this.hostnameVerifier);
            this.connected = true;
        } else {
            // If not https, call superclass.
            super.connect();
        }
    }



/**
    Secure Sockets: Call this method to get the cipher suite for this connection.
   @return a <code>String</code> object that indicates the cipher suite selected for this
   connection, or null if there is none.
 */
    public String getCipherSuite() {
        if (!(this.http instanceof HttpsClient))
            return null;
        HttpsClient client = ((HttpsClient)this.http);
        if (client == null)
            return null;
        SSLSession session = client.getSSLSession();
        if(session == null)
            return null;
        return session.getCipherSuite();
    }

/**
    Secure Sockets: Call this method to retrieve the server certificate chain.
   @return an <code>javax.security.cert.X509Certificate</code> array representing the
   certificate chain sent by the server.
 */
    public javax.security.cert.X509Certificate[] getServerCertificateChain() {
        HttpsClient client = ((HttpsClient)this.http);
        if (client == null)
            return null;
        SSLSession session = client.getSSLSession();
        if(session == null)
            return null;
        try {
            return session.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException speu) {
            return null;
        }
    }



/**
    Secure Sockets: Call this static method to retrieve the default hostname verifier.
   <P>
   This is the hostname verifier that is used by <i>future</i> connections.
   @return <code>HostnameVerifier</code> to be used in future
   SSL connections.
*/
    public static synchronized HostnameVerifier getDefaultHostnameVerifier() {
        return HttpsURLConnection.defaultHostnameVerifier;
    }

/**
    Secure Sockets: Call this method to retrieve the hostname verifier
   <P>
   This is the hostname verifier of <i>this</i> connection.
   @return <code>HostnameVerifier</code> of <i>this</i> SSL connection.
*/
    public HostnameVerifier getHostnameVerifier() {
        return this.hostnameVerifier;
    }

/**
    Secure Sockets: Call this static method to retrieve the default SSL socket factory.
   <P>
   This is the SSL socket factory that will be used by <i>future</i> connections.
   @return <code>javax.net.ssl.SSLSocketFactory</code> object that implements the policy
   for creating an SSL socket for HTTP over SSL.
*/
    public static synchronized SSLSocketFactory getDefaultSSLSocketFactory() {
        return HttpsURLConnection.defaultSslSocketFactory;
    }

/**
    Secure Sockets: Call this method to get the SSL socket factory for <i>this</i> connection.
   <P>
   This is the SSL socket factory that will be used by <i>this</i> connection.
   @return <code>javax.net.ssl.SSLSocketFactory</code> object that implements the policy
   for creating an SSL socket for HTTP over SSL.
*/
    public SSLSocketFactory getSSLSocketFactory() {
        return this.sslSocketFactory;
    }

}
