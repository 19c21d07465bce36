/*
 * Holds a TLS ClientHello, either built from a session ID, suites, version and random for sending,
 * or parsed from a stream. initMessage writes the fields in wire order: version, random, session
 * ID, the suite list with its byte length, then a single null compression method. The getters
 * expose the parsed fields to the handshake code.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

final class MessageClientHello extends HandshakeMessage {

	// instance variables
	private ProtocolVersion protocolVersion;
	private MessageRandom random;
	private SessionID sessionID;
	private CipherSuite[] cipherSuites;

	// constructors
	MessageClientHello(SessionID sessionID, CipherSuite[] cipherSuites,
			ProtocolVersion protocolVersion, MessageRandom random) {
		this.sessionID = sessionID;
		this.cipherSuites = cipherSuites;
		this.protocolVersion = protocolVersion;
		this.random = random;
	}

	MessageClientHello(InputStream in, ProtocolVersion version)
			throws IOException, IllegalArgumentException {
		this.protocolVersion = new ProtocolVersion(in, version);
		this.random = new MessageRandom(in);
		this.sessionID = new SessionID(in);
		// The prefix counts bytes and each suite takes two, so a prefix of 8 means 4 suites.
		int numSuites = Util.readUInt16(in) / 2;
		Vector suites = new Vector(numSuites);
		for (int i = 0; i < numSuites; i++) {
			try {
				// Suites that CipherSuiteSupport does not know raise NoSuchAlgorithmException and
				// are skipped, so the array can end up shorter than numSuites.
				suites.addElement(CipherSuiteSupport.getCipherSuite(in,
						ProtocolVersions.TLS10));
			} catch (NoSuchAlgorithmException nsae) {
			}
		}
		this.cipherSuites = new CipherSuite[suites.size()];
		suites.copyInto(this.cipherSuites);
		// skip compression methods
		in.read();
		in.read();
	}

	void initMessage() {
		this.initBuffer(128);
		try {
			this.buffer.write(this.protocolVersion.toByteArray());
			this.buffer.write(this.random.toByteArray());
			this.buffer.write(this.sessionID.toByteArray());

			// The prefix is the list length in bytes, for example 3 suites give 6.
			this.buffer.write(Util.toUInt16(2 * this.cipherSuites.length));
			for (int i = 0; i < this.cipherSuites.length; i++) {
				int tag = this.cipherSuites[i].getTag();
				// The high byte goes first, and write(int) keeps only the low 8 bits of each
				// argument.
				this.buffer.write(tag >> 8);
				this.buffer.write(tag);
			}
			// A compression list of length 1 that holds only method 0.
			this.buffer.write(1);
			this.buffer.write(0);
		} catch (IOException ie) {
		}
	}

	SessionID getSessionID() {
		return this.sessionID;
	}

	MessageRandom getRandom() {
		return this.random;
	}

	ProtocolVersion getProtocolVersion() {
		return this.protocolVersion;
	}

	CipherSuite[] getCipherSuites() {
		return this.cipherSuites;
	}

	int getHandshakeType() {
		return CLIENT_HELLO;
	}
}
