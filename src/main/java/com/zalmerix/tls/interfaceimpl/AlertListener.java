package com.zalmerix.tls.interfaceimpl;

import java.util.EventListener;

/**
 * Receives the alert and error events of a connection.
 */
public interface AlertListener extends EventListener
{
	public void alertReceived(AlertEvent event);

	public void alertSent(AlertEvent event);

	public void exceptionOccurred(AlertEvent event);
}
