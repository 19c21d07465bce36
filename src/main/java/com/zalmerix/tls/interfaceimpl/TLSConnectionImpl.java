/*
 * Ties one endpoint's streams to four handlers, each built with a reference back to this
 * connection, which they reach through the getters for shared settings and state. The application
 * reads and writes through the read and write handlers. completeHandshake resets and starts the
 * handshake handler, then pumps records until the handshake is done. Alerts pass through the fire
 * methods, which update the close and fatal flags, notify listeners and, on the way out, write the
 * alert. close and drop both set closed, so after either one a later close does nothing.
 */
package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.record.ReadHandler;
import com.zalmerix.tls.record.WriteHandler;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.alert.AlertHandler;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.net.ssl.SSLException;

/**
 * A connection: the record layer handlers, the handshake and the session
 * over a pair of streams. A fatal alert or error drops the connection.
 */
public final class TLSConnectionImpl implements TLSConnection
{
	private InputStream in;
	private OutputStream out;
	private TLSSessionDB sessionDB;
	private ProtocolVersion protocolVersion;
	/**
	 * Both suite Vectors are kept as passed in, not copied.
	 */
	private Vector enabledCipherSuites;
	private Vector authenticatedCipherSuites;
	private CertificateSupport certificateSupport;
	private boolean client;
	private boolean serverGatedCrypto;

	private ReadHandler readHandler;
	private WriteHandler writeHandler;
	private HandshakeHandler handshakeHandler;
	private AlertHandler alertHandler;
	/**
	 * For a client this starts as the cached session or a fresh one; setSessionImpl can replace it
	 * later.
	 */
	private TLSSessionImpl session;

	private boolean handshakeComplete = false;
	private boolean closeNotifyReceived = false;
	private boolean closed = false;
	/**
	 * Set by fireAlertReceived; completeHandshake uses it to turn a failure into an SSLException
	 * that names the alert type.
	 */
	private Alert fatalAlertReceived;
	private boolean needClientAuth = false;
	private Object certificateCallbackRef;
	private boolean debugFlag = false;
	/**
	 * Listeners are called in the order they were added.
	 */
	private Vector listeners = new Vector();

	/**
	 * A client takes the session cached for its peer id, to resume it.
	 */
	public TLSConnectionImpl(InputStream in, OutputStream out, Serializable peerID,
		TLSSessionDB sessionDB, ProtocolVersion helloProtocol, Vector enabledCipherSuites,
		Vector authenticatedCipherSuites, CertificateSupport certificateSupport,
		boolean client, boolean exportLimited, boolean serverGatedCrypto)
	{
		this.in = in;
		this.out = out;
		this.sessionDB = sessionDB;
		this.protocolVersion = helloProtocol;
		this.enabledCipherSuites = enabledCipherSuites;
		this.authenticatedCipherSuites = authenticatedCipherSuites;
		this.certificateSupport = certificateSupport;
		this.client = client;
		this.serverGatedCrypto = serverGatedCrypto;

		readHandler = new ReadHandler(this, in);
		writeHandler = new WriteHandler(this, out);
		handshakeHandler = new HandshakeHandler(this, certificateSupport);
		alertHandler = new AlertHandler(this);

		// Only a client consults the cache; a server always starts with a new session. With
		// SessionDBImpl, a null peer id looks up nothing.
		if (client)
			session = (TLSSessionImpl)sessionDB.get(peerID);
		// The empty SessionID is the id a client offers for a new session.
		if (session == null)
			session = new TLSSessionImpl(peerID, sessionDB, new SessionID());
	}

	public InputStream getInputStream()
	{
		return readHandler;
	}

	public OutputStream getOutputStream()
	{
		return writeHandler;
	}

	/**
	 * Synchronized, so two threads cannot run handshakes at the same time; the early return only
	 * helps once a handler has called setHandshakeComplete.
	 */
	public synchronized void completeHandshake() throws IOException
	{
		if (handshakeComplete)
			return;
		try
		{
			handshakeHandler.resetState();
			handshakeHandler.startHandshake();
			readHandler.readUntilHandshakeComplete();
		}
		catch (IOException e)
		{
			// The connection is dropped on any failure before the exception leaves.
			drop();
			// If no fatal alert was received, the original exception is rethrown; otherwise, for
			// example, alert type 40 becomes "Received fatal alert 40".
			if (fatalAlertReceived == null)
				throw e;
			throw new SSLException("Received fatal alert " + fatalAlertReceived.getAlertType());
		}
	}

	public TLSSession getSession()
	{
		return session;
	}

	public TLSSessionImpl getSessionImpl()
	{
		return session;
	}

	public void setSessionImpl(TLSSessionImpl session)
	{
		this.session = session;
	}

	public TLSSessionDB getSessionDB()
	{
		return sessionDB;
	}

	public ProtocolVersion getProtocolVersion()
	{
		return protocolVersion;
	}

	public void setProtocolVersion(ProtocolVersion protocolVersion)
	{
		this.protocolVersion = protocolVersion;
	}

	public ReadHandler getReadHandler()
	{
		return readHandler;
	}

	public WriteHandler getWriteHandler()
	{
		return writeHandler;
	}

	public HandshakeHandler getHandshakeHandler()
	{
		return handshakeHandler;
	}

	public AlertHandler getAlertHandler()
	{
		return alertHandler;
	}

	public Vector getEnabledCipherSuitesVector()
	{
		return enabledCipherSuites;
	}

	/**
	 * Returns the enabled suites that the certificate support has a chain
	 * for, or that need none: those a server may choose.
	 */
	public Vector getAuthenticatedCipherSuitesVector()
	{
		return authenticatedCipherSuites;
	}

	public CertificateSupport getCertificateSupport()
	{
		return certificateSupport;
	}

	public boolean isClient()
	{
		return client;
	}

	public boolean getServerGatedCrypto()
	{
		return serverGatedCrypto;
	}

	public boolean getNeedClientAuth()
	{
		return needClientAuth;
	}

	public void setNeedClientAuth(boolean need)
	{
		needClientAuth = need;
	}

	public Object getCertificateCallbackRef()
	{
		return certificateCallbackRef;
	}

	public void setCertificateCallbackRef(Object ref)
	{
		certificateCallbackRef = ref;
	}

	public boolean isHandshakeComplete()
	{
		return handshakeComplete;
	}

	public void setHandshakeComplete(boolean complete)
	{
		handshakeComplete = complete;
	}

	public boolean isCloseNotifyReceived()
	{
		return closeNotifyReceived;
	}

	public void setDebugFlag()
	{
		debugFlag = true;
		// The flag can only be switched on; no method clears it.
		handshakeHandler.setDebugFlag();
	}

	public boolean returnDebugFlag()
	{
		return debugFlag;
	}

	public void setWriteFragmentLength(int length)
	{
		writeHandler.setWriteFragmentLength(length);
	}

	public void setHandshakeRollBackBug(boolean rollBackBug)
	{
		handshakeHandler.setHandshakeRollBackBug(rollBackBug);
	}

	public void addAlertListener(AlertListener listener)
	{
		listeners.addElement(listener);
	}

	public void fireAlertReceived(Alert alert)
	{
		// Type 0 is the alert that close() sends.
		if (alert.getAlertType() == 0)
			closeNotifyReceived = true;
		if (alert.getSeverity() == Alert.FATAL)
			fatalAlertReceived = alert;
		AlertEvent event = new AlertEvent(this, alert.getSeverity() == Alert.FATAL, alert.getAlertType());
		for (int i = 0; i < listeners.size(); i++)
			((AlertListener)listeners.elementAt(i)).alertReceived(event);
	}

	/**
	 * Sends the alert unless a listener ignores it. A fatal alert that is
	 * sent drops the connection and ends in an SSLException.
	 */
	public AlertEvent fireAlertSent(Alert alert) throws IOException
	{
		AlertEvent event = new AlertEvent(this, alert.getSeverity() == Alert.FATAL, alert.getAlertType());
		for (int i = 0; i < listeners.size(); i++)
			((AlertListener)listeners.elementAt(i)).alertSent(event);
		// An ignored alert is neither written nor acted on, even if it is fatal.
		if (event.isIgnored())
			return event;
		writeHandler.write(alert);
		// The flush pushes the alert out before drop closes the streams.
		writeHandler.flush();
		if (event.isFatal())
		{
			drop();
			throw new SSLException("Sent fatal alert " + alert.getAlertType());
		}
		return event;
	}

	/**
	 * Tells the listeners of an error that ends the connection, drops it
	 * and throws an SSLException.
	 */
	public void fireException(AlertEvent event) throws IOException
	{
		for (int i = 0; i < listeners.size(); i++)
			((AlertListener)listeners.elementAt(i)).exceptionOccurred(event);
		// This always ends in an exception and never returns normally.
		drop();
		throw new SSLException("Handshake error " + event.getAlertType());
	}

	public void close() throws IOException
	{
		if (closed)
			return;
		// closed is set first, and drop runs in finally, so a failed send still leaves the
		// connection shut.
		closed = true;
		try
		{
			// SSL 2.0 has no alerts: its connection just ends
			if (!protocolVersion.equals(ProtocolVersions.SSL20))
				fireAlertSent(new Alert(Alert.WARNING, 0));
		}
		finally
		{
			drop();
		}
	}

	public void closeReadHandler()
	{
		// Only the read handler closes; the write side and the streams stay open.
		readHandler.close();
	}

	public void drop()
	{
		// drop closes the handlers before the underlying streams and swallows IOException from
		// closing the streams.
		closed = true;
		readHandler.close();
		writeHandler.close();
		try
		{
			out.close();
			in.close();
		}
		catch (IOException e)
		{
		}
	}
}
