package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.provider.MessageDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * A state of the handshake: it handles the next handshake message.
 */
abstract class HandshakeState
{
	HandshakeHandler handler;

	HandshakeState(HandshakeHandler handler)
	{
		this.handler = handler;
	}

	abstract void handle(HandshakeMessage message) throws IOException, GeneralSecurityException;

	/**
	 * The digest of the two randoms and the key exchange parameters, which
	 * the ServerKeyExchange signature covers.
	 */
	byte[] hashRandomAndParams(String algo, byte[] rsaMessage) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance(algo);
		md.update(handler.getClientRandom());
		md.update(handler.getServerRandom());
		md.update(rsaMessage);
		return md.digest();
	}
}
