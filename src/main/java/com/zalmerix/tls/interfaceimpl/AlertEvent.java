package com.zalmerix.tls.interfaceimpl;

import java.util.EventObject;

/**
 * An alert sent or received on a connection, or an error that ends it. A
 * listener may ignore an alert that is about to be sent: it is then
 * neither sent nor acted upon.
 */
public final class AlertEvent extends EventObject
{
	private boolean fatal;
	private int alertType;
	private boolean ignored = false;

	public AlertEvent(TLSConnectionImpl source, boolean fatal, int alertType)
	{
		super(source);
		this.fatal = fatal;
		this.alertType = alertType;
	}

	public boolean isFatal()
	{
		return fatal;
	}

	public int getAlertType()
	{
		return alertType;
	}

	public boolean isIgnored()
	{
		return ignored;
	}

	public void setIgnored(boolean ignored)
	{
		this.ignored = ignored;
	}
}
