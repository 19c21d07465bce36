package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.CipherSuite;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import weblogic.security.utils.SSLCertUtility;

/**
 * Internal representation of the TLS Session.
 */
public final class TLSSessionImpl implements TLSSession {

    /**
     * Every constructor call replaces this default with the sessionID it is given, which may be
     * null.
     */
    private SessionID sessionID = new SessionID();
    private java.io.Serializable peerID;

	private TLSSessionDB sessionDB;

	private X509Certificate[] peerCertChain = null;

    /**
     * Both times are taken when the object is built. This class never updates
     * lastConnectionCreationTime.
     */
    private Date creationTime = new Date();
    private Date lastConnectionCreationTime = new Date();

    /**
     * appTags and appValues are parallel lists. The value at index i belongs to the tag at index
     * i, so every add or remove must touch both at the same index.
     */
    private Vector appTags = new Vector();
    private Vector appValues = new Vector();

    private boolean cacheOn = true;
    private boolean client = true;

	private byte[] masterSecret;
	private CipherSuite cipherSuite;
	private ProtocolVersion protocolVersion;

   /**
     * Constructs a TLSSessionImpl when passed a peer ID, SessionDB,
     * and sessionID.
     */
    public TLSSessionImpl(Serializable peerID, TLSSessionDB sessionDB,
                             SessionID sessionID) {
        this.peerID = peerID;
        this.sessionDB = sessionDB;
        this.sessionID = sessionID;
    }

    /**
     * Places a value into this session for use by the application.
     *
     * @param tag   Name of the application value.
     * @param value Actual instance of the value being placed.
     */
    public void putValue(String tag, Object value) {
        // An existing tag is not replaced. Putting the same tag twice stores two entries; getValue
        // and removeValue reach only the earliest one, and getValueNames lists the tag twice.
        appTags.addElement(tag);
        appValues.addElement(value);
    }

    /**
     * Removes a value stored in this session that corresponds to the
     * passed tag.
     *
     * @param tag Name of the application value.
     * @return Returns the object removed from the Session if one exists.
     *         The method returns <code>null</code> if no object
     *         exists under the tag specified.
     */
    public Object removeValue(String tag) {
        // The lookup uses equals, so a null tag matches an entry that was stored under null.
        int index = appTags.indexOf(tag);
        Object o = null;
        if (index != -1) {
            // The value is read before removal because removeElementAt shifts all later elements
            // down by one.
            o = appValues.elementAt(index);
            appTags.removeElementAt(index);
            appValues.removeElementAt(index);
        }
        return o;
    }

    /**
     * Returns the names of all of the values available to the
     * application in this session.
     *
     * @return An array of <code>String</code>s that contains the names
     *         of all of the values held by this <code>TLSSession</code>.
     */
    public String[] getValueNames() {
        String[] names = new String[appTags.size()];
        appTags.copyInto(names);
        return names;
    }

    /**
     * Gets a value from application space that was previously put into
     * this session.
     *
     * @param tag Name of the application value to find.
     * @return <code>Object</code> that represents the value instance found.
     */
    public Object getValue(String tag) {
        int index = appTags.indexOf(tag);
        if (index != -1) {
            return appValues.elementAt(index);
        } else return null;
    }

    /**
     * Sets whether or not this session can be resumed with an SSL client
     * connecting from the same peer.
     *
     * @param cache Value that indicates whether this <code>TLSSession</code>
     *              can be resumed by the same peer at a later time.
     */
    public void setCacheOn(boolean cache) {
        cacheOn = cache;
    }

    /**
     * Indicates whether or not this session is valid and might be resumed
     * by an SSL client at a later time from the same peer.
     *
     * @return Returns <code>true</code> if this <code>TLSSession</code> can
     *         be resumed.
     */
    public boolean getCacheOn() {
        return cacheOn;
    }

    /**
     * Returns the time when this session was created.
     * <p>
     *
     * @return A <code>Date</code> instance that represents the time when
     *         this session was created.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * Returns the certificate chain validated that represents the identity
     * of the peer that established this session.
     *
     * @return A <code>javax.security.cert.X509Certificate</code> objects
     *         that are used by this <code>TLSSession</code>.
     */
    public javax.security.cert.X509Certificate[] getPeerCertificateChain() {
        // This is null until setPeerCertChain is called. Each call converts the stored chain into
        // the javax.security.cert form.
        return SSLCertUtility.toJavaX509(peerCertChain);
    }
    /* (non-Javadoc)
     * @see com.zalmerix.tls.TLSSession#getPeerCertificates()
     */

	public Certificate[] getPeerCertificates() 
	{
		// This returns the stored array itself, so changes a caller makes to it change this
		// session's chain.
		return peerCertChain;
	}  

    public void setPeerCertChain(X509Certificate[] certChain)
    {
        peerCertChain = certChain;
    }

    public TLSSessionDB getSessionDB()
    {
        return sessionDB;
    }

    /**
     * Expires this session.  Removes this session from the session
     * database under both the peer identity and the session identity.
     */
    public void invalidate() {
        // The session is removed under both keys because makeResumable may have stored it under
        // either one.
        sessionDB.remove(peerID);
        sessionDB.remove(sessionID);
    }

    /**
     * Indicates whether this <code>TLSSession</code> is stored in the
     * session database under the peer identity or the session identity.
     *
     * @return Returns the validity of this <code>TLSSession</code> object.
     */
    public boolean isResumable() {
        // This only checks that some entry exists under either key. It does not check that the
        // entry is this session.
        if ((sessionDB.get(peerID) == null) &&
                (sessionDB.get(sessionID) == null)) {
            return false;
        } else return true;
    }

    /**
     * Sets this SSL session to be the primary session for the
     * peer based on the <code>usePeerID</code> flag.
     *
     * @param usePeerID Boolean value indicating whether the peer identity
     *                  or the session identity should be used as a key to
     *                  resume this session.
     */
    public void makeResumable(boolean usePeerID) {
        // With caching off nothing is stored. Turning caching off does not remove an entry that
        // was stored earlier.
        if (!cacheOn) {
            return;
        }
        if (usePeerID) {
            sessionDB.put(peerID, this);
        } else {
            sessionDB.put(sessionID, this);
        }
    }

	public String getCipherSuite()
	{
		// This throws NullPointerException until setCipher has been called, because cipherSuite
		// has no default.
		return cipherSuite.getDescription();
	}

	public CipherSuite getCipher()
	{
		return cipherSuite;
	}

	public void setCipher(CipherSuite cipherSuite)
	{
		this.cipherSuite = cipherSuite;
	}

    /**
     * Returns the time when the last connection in this session was created.
     * <p>
     *
     * @return A <code>Date</code> object given the time when the last
     *         connection for this session was created.
     */
    public Date getLastConnectionCreationTime() {
        return lastConnectionCreationTime;
    }

    public byte[] getID() {
        return sessionID.getID();
    }

    public SessionID getSessionID() {
        return sessionID;
    }

    public void setSessionID(SessionID sessionID)
    {
        this.sessionID = sessionID;
    }

    public java.io.Serializable getPeerID() {
        return peerID;
    }

    /**
     * This returns the internal array, and the setter stores the caller's array as given.
     */
    public byte[] getMasterSecret() {
        return masterSecret;
    }

    public void setMasterSecret(byte[] masterSecret) {
        this.masterSecret = masterSecret;
    }

    public String getProtocol()
    {
    	// This throws NullPointerException until setProtocolVersion has been called.
    	return protocolVersion.toString();
    }

    public ProtocolVersion getProtocolVersion()
    {
    	return protocolVersion;
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion)
    {
		this.protocolVersion = protocolVersion;
    }



}
