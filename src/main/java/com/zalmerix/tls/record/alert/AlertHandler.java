package com.zalmerix.tls.record.alert;

import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Handles Alert messages
 */
public final class AlertHandler {


	private TLSConnectionImpl connection;
	private int alertFragment = -1;

	/**
	 * Create this AlertHandler for a ConnectionImpl
	 * @param conn this alertHandler sits on this ConnectionImpl
	 */
public AlertHandler(TLSConnectionImpl conn) {
		connection=conn;
}

	/**
	 * Receive all alerts from this record
	 * Alert messages honor record fragmentation but
	 * still need to arrive as 2 bytes!
	 * @param rs the InputStream
	 */
	public void handleAlertMessages(ByteArrayInputStream rs) throws IOException {
		// reassemble first alert if the last record
		// ended in the middle of an alert
		if(alertFragment!=-1) handle(new Alert(alertFragment, rs.read()));

		// handle all complete alerts in the stream
		while( rs.available()>= 2)
			handle(new Alert(rs.read(), rs.read()));

		// save the first byte of a partial alert
		alertFragment = rs.read();
	}

	/**
	 * Receive an alert
	 * @param alertMsg the alert message received
	 */
	public void handle(Alert alertMsg) throws IOException{

		connection.fireAlertReceived(alertMsg);

		// Detect close_notify and handle
		if(alertMsg.getAlertType()==0) {
			connection.closeReadHandler();
			connection.close();
		}

		// Detect if severity=FATAL and handle
		if(alertMsg.getSeverity()==Alert.FATAL) {
			connection.drop();
		}

		// On a server, a no_certificate alert fails the handshake
		// unless an empty client chain is accepted
		if( (alertMsg.getAlertType() == 41) && !connection.isClient() &&
				!connection.getCertificateSupport().isServerTrusted(new X509Certificate[0], "", connection.getProtocolVersion(), connection.getCertificateCallbackRef()) ) {
			// no client peerCertChain present
			Alert alert = new Alert(Alert.FATAL, 40);
			connection.fireAlertSent(alert);
		}
	}
}
