/*
 * Carries the RSA-encrypted premaster secret in a ClientKeyExchange. For TLS 1.0 the secret is
 * framed with a 16-bit length prefix. For any other version, SSL 3.0 for example, it is the raw
 * bytes with no prefix, in both reading and writing.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;

// RSA Encrypted Premaster Secret
final class MessageClientKeyExchangeRSA extends HandshakeMessage {

	// instance variables
	private ProtocolVersion protocolVersion;
	private byte[] encryptedSecret;

	// constructors
	MessageClientKeyExchangeRSA(byte[] encryptedSecret,
			ProtocolVersion protocolVersion) {
		this.encryptedSecret = encryptedSecret;
		this.protocolVersion = protocolVersion;
	}

	MessageClientKeyExchangeRSA(InputStream in,
			ProtocolVersion version) throws IOException {
		if (version.equals(ProtocolVersions.TLS10)) {
			this.encryptedSecret = Util.readBytesLength16(in);
		} else {
			// With no prefix, the secret is every byte the stream reports as available, so the
			// stream must hold only this message's body.
			this.encryptedSecret = new byte[in.available()];
			Util.readFully(this.encryptedSecret, in);
		}
	}

	void initMessage() {
		this.initBuffer(48);
		try {
			// Uses the same version test as the parsing constructor, so both directions frame the
			// secret the same way.
			if (this.protocolVersion.equals(ProtocolVersions.TLS10)) {
				Util.writeBytesLength16(this.encryptedSecret, this.buffer);
			} else {
				this.buffer.write(this.encryptedSecret);
			}
		} catch (IOException ie) {
		}
	}

	byte[] getEncryptedSecret() {
		return this.encryptedSecret;
	}

	int getHandshakeType() {
		return CLIENT_KEY_EXCHANGE;
	}
}
