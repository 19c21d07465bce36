/*
 * Handles the server's reply while the client waits after sending its hello, and picks an SSL
 * version 2 path or a TLS/SSL 3.0 path. On the TLS/SSL 3.0 path, a server hello fixes the server
 * random and the negotiated version. It then either resumes the pending session with its cached
 * master secret, or installs a fresh pending session and cipher suite, and moves the handler to
 * the received-server-hello state. On the version 2 path, the server hello either resumes a
 * session, or has its certificate checked and a client master key sent; a version 2 finished
 * message follows and the handler moves to the sent-finished state. Rejections go out as alerts or
 * SSL2 errors through the handler.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Handler state between the client hello and the server hello; it leaves this state only by
 * installing a successor through handler.setState.
 */
final class ClientStateSentHello extends HandshakeState {

	/**
	 * The last alert generated.
	 */
	Alert alert;

	/**
	 * Create this client state for the specified HandshakeHandler.
	 */
	ClientStateSentHello(HandshakeHandler handler) {
		super(handler);
	}

	/**
	 * Handle the handshake message.
	 */
	void handle(HandshakeMessage message)
			throws IOException, NoSuchAlgorithmException {

		// The version 2 path is taken if either holds: the handler is already on SSL 2.0, or the
		// message was parsed as a version 2 server hello.
		if ((handler.getProtocolVersion().equals(ProtocolVersions.SSL20))
				|| (message instanceof MessageServerHelloVersion2))

			handleVersion2(message);

		else
			switch (message.getHandshakeType()) {
			// A hello request here is ignored and the state stays unchanged.
			case HandshakeTypes.HELLO_REQUEST:
				break;

			case HandshakeTypes.SERVER_HELLO:

				if (handler.returnDebugFlag())
					System.out.println("SERVER_HELLO \nEnd.");

				MessageServerHello messageServerHello = (MessageServerHello) message;
				// The server random is stored before the version check, so it is set even when the
				// version is then rejected.
				handler.setServerRandom(messageServerHello.getRandom()
						.getRandomBytes());
				ProtocolVersion current = handler.getProtocolVersion();
				ProtocolVersion serverProtocolVersion = messageServerHello
						.getProtocolVersion();

				// A server TLS 1.0 is accepted if the client is on TLS 1.0, or on SSL 3.0 or 2.0
				// with roll-forward allowed. A server SSL 3.0 is accepted if the client is on SSL
				// 3.0, on SSL 2.0 with roll-forward, or on TLS 1.0 with roll-back. Example: client
				// TLS 1.0 with roll-back and server SSL 3.0 takes the second branch; client SSL
				// 3.0 without roll-forward and server TLS 1.0 is rejected.
				if ((serverProtocolVersion.equals(ProtocolVersions.TLS10))
						&& ((current.equals(ProtocolVersions.TLS10))
								|| (current.equals(ProtocolVersions.SSL30) && (current
										.isRollForward()))
								|| (current.equals(ProtocolVersions.SSL20) && (current
										.isRollForward())))) {

					serverProtocolVersion.resetRecord();

					handler.setProtocolVersion(serverProtocolVersion);
				} else if ((serverProtocolVersion.equals(ProtocolVersions.SSL30))
						&& ((current.equals(ProtocolVersions.SSL30))
								|| (current.equals(ProtocolVersions.SSL20) && (current
										.isRollForward())) || (current
									.equals(ProtocolVersions.TLS10) && (current
									.isRollBack())))) {

					serverProtocolVersion.resetRecord();

					handler.setProtocolVersion(serverProtocolVersion);
				} else {
					// fatal protocol_version alert
					alert = new Alert(Alert.FATAL, 70);
					handler.fireAlert(alert);
					break;
				}

				// When resumption is accepted, acceptSessionResumption has already set the suite,
				// master secret and security parameters; only the full-handshake case resolves a
				// suite here.
				if (!acceptSessionResumption(messageServerHello)) {
					CipherSuite pendingCipherSuite = null;
					try {

						pendingCipherSuite = CipherSuiteSupport
								.getCipherSuite(messageServerHello
										.getCipherSuiteTag());
					} catch (NoSuchAlgorithmException e) {
						// An unknown suite tag ends handling with the handler's default alert and
						// leaves this state in place.
						handler.fireAlert();
						return;
					}

					TLSSessionImpl pendingSession = handler.getPendingSession();
					SessionID oldSessionID = pendingSession.getSessionID();
					SessionID newSessionID = messageServerHello.getSessionID();

					// If the client offered an ID the server did not echo, the old session is
					// invalidated and replaced by one with the server's ID, copying peer, session
					// database and cache setting. If the client offered none, only a nonempty
					// server ID is recorded.
					if (!oldSessionID.isEmpty()) {

						pendingSession.invalidate();
						TLSSessionImpl newSession = new TLSSessionImpl(pendingSession
								.getPeerID(), pendingSession.getSessionDB(),
								newSessionID);
						newSession.setCacheOn(pendingSession.getCacheOn());
						handler.setPendingSession(newSession);
					} else if (!newSessionID.isEmpty()) {

						handler.setPendingSessionID(newSessionID);
					}

					handler.setPendingCipherSuite(pendingCipherSuite);
				}

				// Reached for both a resumed and a full handshake.
				handler.setState(new ClientStateReceivedServerHello(handler));
				break;

			default:
				// fatal unexpected_message alert
				alert = new Alert(Alert.FATAL, 10);
				handler.fireAlert(alert);
				break;
			}
	}

	/**
	 * Wrap a single certificate in a certificate array.
	 *
	 * @return array holding the given certificate
	 */

	private X509Certificate[] convertToArray(X509Certificate certificate)
			 {

		// The trust check takes a chain, so the lone version 2 server certificate is wrapped as a
		// one-element array.
		X509Certificate[] certArray = new X509Certificate[1];
		certArray[0] = certificate;
		return certArray;

	}

	/**
	 * Handle the case where the session ID matches the oldSessionID for this handler.
	 */
	private boolean acceptSessionResumption(
			MessageServerHello messageServerHello)
			throws IOException, NoSuchAlgorithmException {
		// Resumption requires the server to echo the handler's pending session ID, and that ID
		// must be nonempty; two empty IDs still mean a new session.
		TLSSessionImpl pendingSession = null;
		SessionID oldSessionID = handler.getPendingSessionID();
		SessionID newSessionID = messageServerHello.getSessionID();

		if (newSessionID.equals(oldSessionID) && !newSessionID.isEmpty()) {
			pendingSession = handler.getPendingSession();

			CipherSuite sessionResumptionCipherSuite;

			// Unless the SGC in-handshake flag is set, the server's suite must be in the enabled
			// list, or resumption is refused and handle takes the full path. A
			// NoSuchAlgorithmException from the lookup propagates out of handle, because this call
			// sits outside handle's try.
			if (!handler.getSGCFlags()[HandshakeHandler.SGCFlagInHandshake]) {

				sessionResumptionCipherSuite = CipherSuiteSupport
						.getCipherSuite(messageServerHello
								.getCipherSuiteTag());

				CipherSuite[] enabled = handler.getEnabledCipherSuites();
				boolean ok = false;
				for (int i = 0; i < enabled.length; i++) {
					if (enabled[i].equals(sessionResumptionCipherSuite))
						ok = true;
				}
				if (!ok)
					return false;
			} else {
				sessionResumptionCipherSuite = CipherSuiteSupport
						.getCipherSuite(messageServerHello
								.getCipherSuiteTag());

			}

			// The suite and master secret must be set before generateSecurityParameters derives
			// the session's parameters from them.
			handler.setPendingCipherSuite(sessionResumptionCipherSuite);
			handler.setMasterSecret(pendingSession.getMasterSecret());
			handler.generateSecurityParameters();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handle requests for SSLv2 connections
	 */
	void handleVersion2(HandshakeMessage message)
			throws IOException, NoSuchAlgorithmException {
		ProtocolVersion currentVersion = null;
	
		switch (message.getHandshakeType()) {
		case MessageSSL2Types.MESSAGE_SERVER_HELLO:
			if (handler.returnDebugFlag())
				System.out.print("SERVER_HELLO \nEnd.");
			MessageServerHelloVersion2 messageServerHello = (MessageServerHelloVersion2) message;
			currentVersion = handler.getProtocolVersion();
			TLSSessionImpl pendingSession = handler.getPendingSession();
			// This ID is the one the client offered in its pending session, not one sent by the
			// server.
			SessionID newSessionID = pendingSession.getSessionID();

			// A client on SSL 2.0 keeps its version. Another version that allows roll-back is
			// replaced by a new SSL2 version; anything else raises an error and stops.
			if (currentVersion.equals(ProtocolVersions.SSL20)) {
				currentVersion.resetRecord();
			

				handler.setProtocolVersion(currentVersion);
			} else if (currentVersion.isRollBack()) {
				ProtocolVersion newVersion = new ProtocolVersion("SSL2");
				handler.setProtocolVersion(newVersion);

			} else {
				handler.fireSSL2ErrorException(
						Resources.getMessage("133"));
				break;

			}
			handler.setServerRandom(messageServerHello.getConnectionID());
			// A nonzero session-ID-hit value means the server resumes the offered session.
			boolean sessionResumptionFlag = ((messageServerHello
					.getSession_ID_hit() != 0) ? true : false);
			if (sessionResumptionFlag) {

				if (newSessionID.isEmpty()) {
					handler.fireSSL2ErrorException(
							Resources.getMessage("252"));
					return;
				} else {
					

					// For resumption, the suite comes from the cached session and is checked
					// against the enabled suites.
					CipherSuite sessionResumptionCipherSuite = CipherSuiteSupport
							.getCipherSuite(pendingSession.getCipherSuite());

					CipherSuite[] enabled = handler.getEnabledCipherSuites();
					boolean ok = false;
					for (int i = 0; i < enabled.length; i++) {
						if (enabled[i]
								.equals(sessionResumptionCipherSuite)) {
							ok = true;
						}
					}
					if (!ok) {
			
						MessageSSL2Error messageSSL2Error = new MessageSSL2Error(2);
						handler.write(messageSSL2Error);
						handler.flush();
						handler.handleSSL2Error(Alert.FATAL, 2);
					}

					handler.setPendingCipherSuite(
							sessionResumptionCipherSuite);
					handler.setMasterSecret(
							pendingSession.getMasterSecret());
					handler.generateSecurityParameters();
				}
			} else {
				
				// With no hit, a nonempty offered ID is dropped: the session is invalidated and
				// replaced by one with an empty SessionID.
				if (!newSessionID.isEmpty()) {
					pendingSession.invalidate();
					pendingSession = new TLSSessionImpl(pendingSession
							.getPeerID(), pendingSession.getSessionDB(),
							new SessionID());
					

					handler.setPendingSession(pendingSession);
				}

				// If no common version 2 suite exists, matchCipherSuites throws
				// NoSuchAlgorithmException and handling ends there.
				CipherSuite pendingCipherSuite = matchCipherSuites(
						messageServerHello.getCipherSuites());
				handler.setPendingCipherSuite(pendingCipherSuite);
				
				int certificateType = messageServerHello.getCertificateType();
				if (certificateType != 1) {
				
					MessageSSL2Error messageSSL2Error = new MessageSSL2Error(6);
					handler.write(messageSSL2Error);
					handler.flush();
					handler.handleSSL2Error(Alert.FATAL, 6);
					return;
				}

				CertificateSupport certificateSupport = handler
						.getCertificateSupport();
				X509Certificate[] certificateChain = convertToArray(
						messageServerHello.getCertificateChain());
				
				// The trust check uses the pending suite's description, the current version and
				// the connection's certificate callback; on success the chain is recorded on the
				// pending session.
				if (certificateSupport.isServerTrusted(
						certificateChain,
						handler.getPendingCipherSuite()
								.getDescription(),handler.getProtocolVersion(),handler.getConnectionImpl().getCertificateCallbackRef())) {
					handler.getPendingSession().setPeerCertChain(
							certificateChain);

				} else {
			
					MessageSSL2Error messageSSL2Error = new MessageSSL2Error(4);
					handler.write(messageSSL2Error);
					handler.flush();

					handler.handleSSL2Error(Alert.FATAL, 4);
					return;
				}

				// The client master key is built from the server certificate's public key and sent
				// before the security parameters are generated.
				PublicKey publicKey = messageServerHello
						.getCertificateChain().getPublicKey();
				MessageClientMasterKey messageClientMasterKey = new MessageClientMasterKey(
						handler, publicKey);
				handler.write(messageClientMasterKey);
				handler.flush();

				handler.generateSecurityParameters();

			}

			// Both branches end here. They send the client finished (flag 1) carrying the
			// connection ID stored as the server random, then move to the sent-finished state.
			MessageFinishedVersion2 messageFinishedVersion2 = new MessageFinishedVersion2(
					1,
					handler.getServerRandom());
			handler.write(messageFinishedVersion2);
			handler.flush();
			handler.setState(new ClientStateSentFinished(handler));
			break;

		default:
			handler.fireSSL2ErrorException(
					Resources.getMessage("137"));
			break;
		}
	}

	/**
	 * Match possible server Cipher Suites to the enabled client cipher suites.
	 */
	public CipherSuite matchCipherSuites(CipherSuite[] serverCipherSuites)
			throws NoSuchAlgorithmException {
		CipherSuite[] clientCipherSuites = handler
				.getEnabledCipherSuites();

		// The outer loop follows the client's order, so the client's preference wins. Example:
		// client [A, B] and server [B, A], both version 2 suites per MapCipher, yields A.
		for (int i = 0; i < clientCipherSuites.length; i++) {
			for (int j = 0; j < serverCipherSuites.length; j++) {
				if (clientCipherSuites[i]
						.equals(serverCipherSuites[j])
						&& MapCipher.isSSL2Cipher(
								serverCipherSuites[j].getTag()) == 1) {
					return clientCipherSuites[i];
				}
			}
		}
		throw new NoSuchAlgorithmException();
	}

}
