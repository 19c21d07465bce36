package com.zalmerix.tls;

import com.zalmerix.tls.interfaceimpl.AlertListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TLS connection over a pair of streams, made by
 * <code>TLSSystem.createClient</code> or <code>createServer</code>. The
 * handshake runs at the first read or write, or at
 * <code>completeHandshake</code>.
 */
public interface TLSConnection
{
	/**
	 * Returns the stream of the application data the peer sends.
	 */
	public InputStream getInputStream();

	/**
	 * Returns the stream for application data to the peer.
	 */
	public OutputStream getOutputStream();

	/**
	 * Runs the handshake unless it is complete.
	 */
	public void completeHandshake() throws IOException;

	public TLSSession getSession();

	public void setNeedClientAuth(boolean need);

	/**
	 * Sets the reference handed to the trust manager with a peer's chain.
	 */
	public void setCertificateCallbackRef(Object ref);

	public void addAlertListener(AlertListener listener);

	/**
	 * Sends close_notify (not on SSL 2.0, which has no alerts) and closes the streams.
	 */
	public void close() throws IOException;

	/**
	 * Closes the streams without close_notify.
	 */
	public void drop();
}
