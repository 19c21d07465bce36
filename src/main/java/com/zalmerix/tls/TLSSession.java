package com.zalmerix.tls;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

public interface TLSSession extends Serializable
{
    /* @return true if the session can be resumed, false otherwise.
     */
    public boolean isResumable() ;
    
    /* @return A Date instance telling when the session was created.
     */
    public Date getCreationTime() ;
    
    /* @return A Date instance telling when the last connection
     *  using this session was created.
     */
    public Date getLastConnectionCreationTime() ;

    /* @return  A Certificate[] instance that contains the peer's
     *  certificate chain.
     */
    public Certificate[] getPeerCertificates();
    
    /* @return A value that tells the cipher suite currently in use.
     */
    public String getCipherSuite();
    
    
    /* @return A value that tells the protocol currently in effect.
    */
    public String getProtocol();

    /* @return A Serializable instance that names a value identifying
    *  the peer.
    */
    public Serializable getPeerID();


    /* @return The session id. */
    public byte[]  getID() ;
    
    /* Invalidates this session.
    */
    public void invalidate();

    /**
    * Binds a value to this instance with a key which is of type <code>String</code>.
    */
    public void putValue(String key, Object value);

    public Object removeValue(String name);


    public String[] getValueNames();


    public Object getValue(String key);

  
}
