/*
 * Carries the client's EC public key in a ClientKeyExchange. It is parsed through an EC KeyFactory
 * and written as its encoding with a 16-bit length prefix. y may be null; initMessage then
 * produces an empty body.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

final class MessageClientKeyExchangeECDH extends HandshakeMessage {

	// instance variables
	private ECPublicKey y = null;

	// constructors
	MessageClientKeyExchangeECDH(ECPublicKey y) {
		this.y = y;
	}

	MessageClientKeyExchangeECDH() {
		y = null;
	}

	MessageClientKeyExchangeECDH(InputStream in) throws IOException {
		try {
			KeyFactory keyFactory = KeyFactory
					.getInstance("EC");
			// A nonzero first byte is the key length. A zero first byte means the next byte holds
			// the length, so bytes 00 41 give a 65-byte key, while 00 00 leave y null.
			int length = Util.readUInt8(in);
			if (length == 0) {
				// read explicit length
				length = Util.readUInt8(in);
				if (length > 0) {
					this.y = (ECPublicKey) keyFactory.createPublicKey(Util.readBytes(
							in, length), null);

				} else {
					y = null;
				}
			} else if (length > 0) {
				this.y = (ECPublicKey) keyFactory.createPublicKey(Util.readBytes(in,
						length), null);
			} else {
				y = null;
			}
		} catch (NoSuchAlgorithmException nsae) {
			// A missing EC key factory is reported as an IOException that carries the same
			// message.
			throw new IOException(nsae.getMessage());
		}
	}

	public ECPublicKey getY() {
		return this.y;
	}

	void initMessage() {
		if (this.y != null) {
			byte[] encoded = this.y.getEncoded();
			this.initBuffer(encoded.length);
			try {
				Util.writeBytesLength16(encoded, this.buffer);
			} catch (IOException ie) {
			}
		} else {
			// With no key, the body is empty.
			this.initBuffer(0);
		}
	}

	int getHandshakeType() {
		return CLIENT_KEY_EXCHANGE;
	}
}
