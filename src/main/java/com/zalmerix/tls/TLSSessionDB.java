package com.zalmerix.tls;

import java.io.Serializable;

/**
 * A cache of sessions that connections may resume, keyed by peer id on a
 * client and by session id on a server.
 */
public interface TLSSessionDB extends Serializable
{
	public TLSSession get(Object key);

	public void put(Object key, TLSSession session);

	public void remove(Object key);
}
