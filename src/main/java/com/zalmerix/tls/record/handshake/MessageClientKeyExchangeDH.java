/*
 * Carries the client's Diffie-Hellman public value Y in a ClientKeyExchange, either given for
 * sending or parsed from an unsigned big-endian byte string with a 16-bit length prefix.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

final class MessageClientKeyExchangeDH extends HandshakeMessage {

	// instance variables
	BigInteger y;

	// constructors
	MessageClientKeyExchangeDH(BigInteger y) {
		this.y = y;
	}

	MessageClientKeyExchangeDH(InputStream in) throws IOException {
		// Signum 1 makes the bytes count as non-negative even when the top bit is set.
		this.y = new BigInteger(1, Util.readBytesLength16(in));
	}

	void initMessage() {
		this.initBuffer(1024);
		try {
			// Written with the same 16-bit length prefix that the parsing constructor reads.
			Util.writeBytesLength16(Util.toUnsignedInteger(this.y),
					this.buffer);
		} catch (IOException ie) {
		}
	}

	BigInteger getY() {
		return this.y;
	}

	int getHandshakeType() {
		return CLIENT_KEY_EXCHANGE;
	}
}
