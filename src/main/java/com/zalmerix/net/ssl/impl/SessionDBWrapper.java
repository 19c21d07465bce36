/*
 * Adapts a caller's SessionDB to TLSSessionDB by passing get, put and remove straight through;
 * keys, nulls and failures are left to the caller's store.
 */
package com.zalmerix.net.ssl.impl;

import com.zalmerix.net.ssl.SessionDB;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;

/**
 * A caller's SessionDB as the session cache of a TLSSystem.
 */
public final class SessionDBWrapper implements TLSSessionDB {

    private SessionDB db;

    public SessionDBWrapper(SessionDB db) {
        this.db = db;
    }

    public TLSSession get(Object key) {
        return db.get(key);
    }

    public void put(Object key, TLSSession session) {
        db.put(key, session);
    }

    public void remove(Object key) {
        db.remove(key);
    }
}
