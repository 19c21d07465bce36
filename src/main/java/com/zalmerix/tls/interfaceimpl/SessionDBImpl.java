package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;

import java.util.Hashtable;

/**
 * The default session cache, held in memory. A null key is never stored.
 */
public final class SessionDBImpl implements TLSSessionDB
{
	private Hashtable sessions = new Hashtable();

	public TLSSession get(Object key)
	{
		return key == null ? null : (TLSSession)sessions.get(key);
	}

	public void put(Object key, TLSSession session)
	{
		if (key != null)
			sessions.put(key, session);
	}

	public void remove(Object key)
	{
		if (key != null)
			sessions.remove(key);
	}
}
