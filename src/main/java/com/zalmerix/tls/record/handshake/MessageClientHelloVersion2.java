/*
 * Handles the SSLv2-format ClientHello. The parsing constructor reads the version, three 16-bit
 * lengths, then the cipher specs, session ID and challenge, keeping only the suites found in the
 * caller's supported vector. createTLSClientHello turns the result into a MessageClientHello, so
 * later handshake steps can work with a regular hello. initMessage writes the same layout into a
 * version-2 buffer.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

final class MessageClientHelloVersion2 extends HandshakeMessage {

	// instance variables
	private byte[] sessionID;
	private CipherSuite[] cipherSuites;
	private ProtocolVersion protocolVersion;
	private byte[] challenge;

	// constructors
	MessageClientHelloVersion2(SessionID sessionID, CipherSuite[] cipherSuites,
			ProtocolVersion protocolVersion, byte[] challenge) {
		this.sessionID = sessionID.getID();
		this.cipherSuites = cipherSuites;
		this.protocolVersion = protocolVersion;
		this.challenge = challenge;
	}

	MessageClientHelloVersion2(InputStream in, Vector cipherSuites)
			throws IOException, IllegalArgumentException {
		this.protocolVersion = new ProtocolVersion(in);
		int cipherSpecsLength = Util.readUInt16(in);
		int sessionIDLength = Util.readUInt16(in);
		int challengeLength = Util.readUInt16(in);
		// Each v2 cipher spec is 3 bytes, so a length of 9 means 3 specs.
		int numSuites = cipherSpecsLength / 3;
		Vector suites = new Vector(numSuites);
		for (int i = 0; i < numSuites; i++) {
			try {
				CipherSuite suite;
				// For an SSL 2.0 hello, the three bytes are combined big-endian into one 24-bit
				// value and mapped to a TLS suite through MapCipher. For any other version,
				// CipherSuiteSupport reads the three bytes itself.
				if (this.protocolVersion.equals(ProtocolVersions.SSL20)) {
					suite = CipherSuiteSupport
							.getCipherSuite(MapCipher.mapCipherToTLS((in.read() << 16)
									| (in.read() << 8) | (in.read())));
				} else {
					suite = CipherSuiteSupport.getCipherSuite(in,
							ProtocolVersions.SSL20);
				}
				// Suites missing from the caller's vector are dropped, as are those that throw
				// NoSuchAlgorithmException.
				if (cipherSuites.contains(suite)) {
					suites.addElement(suite);
				}
			} catch (NoSuchAlgorithmException nsae) {
			}
		}
		this.cipherSuites = new CipherSuite[suites.size()];
		suites.copyInto(this.cipherSuites);
		// The session ID and then the challenge follow all cipher specs, so they are read after
		// the loop using the lengths taken earlier.
		this.sessionID = new byte[sessionIDLength];
		Util.readFully(this.sessionID, in);
		this.challenge = new byte[challengeLength];
		Util.readFully(this.challenge, in);
	}

	MessageClientHello createTLSClientHello() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(32);
		// Builds the 32-byte TLS random from the challenge. A shorter challenge is right-aligned
		// after zeros, so a 16-byte challenge gets 16 leading zeros. A longer one keeps only its
		// last 32 bytes.
		if (this.challenge.length <= 32) {
			for (int i = 0; i < 32 - this.challenge.length; i++) {
				bos.write(0);
			}
			bos.write(this.challenge);
		} else {
			for (int i = this.challenge.length - 32; i < this.challenge.length; i++) {
				bos.write(this.challenge[i]);
			}
		}
		MessageRandom mr = new MessageRandom(bos.toByteArray());
		bos.reset();
		SessionID sid = new SessionID(this.sessionID);
		return new MessageClientHello(sid, this.cipherSuites,
				this.protocolVersion, mr);
	}

	void initMessage() {
		this.initBufferVersion2(128);
		try {
			ByteArrayOutputStream cipherSpecs = new ByteArrayOutputStream();
			for (int i = 0; i < this.cipherSuites.length; i++) {
				int tag = this.cipherSuites[i].getTag();
				// if the version is not SSLv2, write tag as 3 bytes, else write
				// as in an SSLv2 hello
				if (!this.protocolVersion.equals(ProtocolVersions.SSL20)) {
					cipherSpecs.write(tag >> 16);
					cipherSpecs.write(tag >> 8);
					cipherSpecs.write(tag);
				}
				// write out the suite as defined by SSLv2 spec
				switch (tag) {
					// Tags 3 and 4 also get a native v2 spec; any other tag adds nothing here.
					case 3 :
						cipherSpecs.write(2);
						cipherSpecs.write(0);
						cipherSpecs.write(128);
						break;
					case 4 :
						cipherSpecs.write(1);
						cipherSpecs.write(0);
						cipherSpecs.write(128);
						break;
					default :
						break;
				}
			}
			this.buffer.write(this.protocolVersion.toByteArray());
			// The three lengths come before the bodies, matching the order the parsing constructor
			// reads them in.
			Util.writeUInt16(cipherSpecs.size(), this.buffer);
			Util.writeUInt16(this.sessionID.length, this.buffer);
			Util.writeUInt16(this.challenge.length, this.buffer);
			this.buffer.write(cipherSpecs.toByteArray());
			this.buffer.write(this.sessionID);
			this.buffer.write(this.challenge);
		} catch (IOException ie) {
		}
	}

	byte[] getSessionID() {
		return this.sessionID;
	}

	public int getMessageType() {
		return 0;
	}

	ProtocolVersion getProtocolVersion() {
		return this.protocolVersion;
	}

	byte[] getChallenge() {
		return this.challenge;
	}

	CipherSuite[] getCipherSuites() {
		return this.cipherSuites;
	}

	int getHandshakeType() {
		return MessageSSL2Types.MESSAGE_CLIENT_HELLO;
	}
}
