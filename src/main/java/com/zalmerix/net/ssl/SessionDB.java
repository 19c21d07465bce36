package com.zalmerix.net.ssl;

import com.zalmerix.tls.TLSSession;

import java.io.Serializable;

/**
 * A caller's cache of the sessions that connections may resume, keyed by peer id on a client and
 * by session id on a server. SSLContext.setSessionDB puts it behind a TLSSystem.
 */
public interface SessionDB extends Serializable {

    TLSSession get(Object key);

    void put(Object key, TLSSession session);

    void remove(Object key);
}
