/*
 * Adapts a TLSSession to the SSLSession interface, forwarding ids, times, values, suite and
 * protocol to it. Peer host and port come from the socket, not the session, so two views of one
 * session may report different peers. The peer certificate getters all go through
 * getPeerCertificates, which throws SSLPeerUnverifiedException when the session has no chain.
 */
package javax.net.ssl.impl;

import com.zalmerix.tls.TLSSession;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

import weblogic.security.utils.SSLCertUtility;

/**
 * The SSLSession view of the TLSSession of a connection.
 */
final class SSLSessionImpl implements SSLSession {

    private TLSSession session;
    private String peerHost;
    private int peerPort;

    SSLSessionImpl(TLSSession session, String peerHost, int peerPort) {
        this.session = session;
        this.peerHost = peerHost;
        this.peerPort = peerPort;
    }

    public byte[] getId() {
        return session.getID();
    }

    public SSLSessionContext getSessionContext() {
        return null;
    }

    public long getCreationTime() {
        return session.getCreationTime().getTime();
    }

    public long getLastAccessedTime() {
        // The creation time of the session's latest connection serves as its last access time.
        return session.getLastConnectionCreationTime().getTime();
    }

    public void invalidate() {
        session.invalidate();
    }

    public boolean isValid() {
        // A session that can still be resumed counts as valid.
        return session.isResumable();
    }

    public void putValue(String name, Object value) {
        session.putValue(name, value);
    }

    public Object getValue(String name) {
        return session.getValue(name);
    }

    public void removeValue(String name) {
        session.removeValue(name);
    }

    public String[] getValueNames() {
        return session.getValueNames();
    }

    public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
        Certificate[] chain = session.getPeerCertificates();
        if (chain == null)
            throw new SSLPeerUnverifiedException("peer not authenticated");
        // The copy has the runtime type X509Certificate[], which lets getPeerCertificateChain cast
        // the result, and each caller gets its own array.
        return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }

    public javax.security.cert.X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
        // The static type selects the overload that turns java.security.cert certificates into
        // javax.security.cert ones.
        return SSLCertUtility.toJavaX509((X509Certificate[])getPeerCertificates());
    }

    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        // The first certificate of the chain is the peer's own.
        return ((X509Certificate)getPeerCertificates()[0]).getSubjectX500Principal();
    }

    /**
     * The session does not keep the local chain.
     */
    public Certificate[] getLocalCertificates() {
        return null;
    }

    public Principal getLocalPrincipal() {
        return null;
    }

    public String getCipherSuite() {
        return session.getCipherSuite();
    }

    public String getProtocol() {
        return session.getProtocol();
    }

    public String getPeerHost() {
        return peerHost;
    }

    public int getPeerPort() {
        return peerPort;
    }

    public int getPacketBufferSize() {
        // 5 + 16384 + 2048 = 21437: a 5-byte record header, the largest 2^14-byte plaintext
        // fragment, and the 2048 bytes of expansion that TLS allows a ciphertext.
        return 5 + 16384 + 2048;
    }

    public int getApplicationBufferSize() {
        return 16384;
    }
}
