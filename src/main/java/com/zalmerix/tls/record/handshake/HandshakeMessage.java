/*
 * Base for handshake messages. Subclasses fill the buffer through initMessage after a reserved
 * header, and toByteArray completes the header and caches the bytes in message. The static
 * factories go the other way: create reads a type byte and a 24-bit length-prefixed body. It picks
 * a subclass by type, and for key exchange messages also by the suite's key agreement algorithm,
 * then caches the rebuilt header plus body. createVersion2 does the same for SSL version 2
 * messages and caches the raw data. Once message is set, every later serialization returns it
 * unchanged.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.Message;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.alert.Alert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

abstract class HandshakeMessage implements Message, HandshakeTypes,
		CryptoNames {

	/**
	 * Reference to the serialized message, which also marks whether the message
	 * has been serialized.
	 */
	private byte[] message;

	/**
	 * A ByteArrayOutputStream that holds the bytes for the message. Use the
	 * method <code>void initBuffer(int length)</code> to set the initial
	 * size of the buffer. <code>initBuffer</code> reserves the leading header
	 * bytes, which are filled in by <code>toByteArray</code>.
	 */
	protected ByteArrayOutputStream buffer = null;

	
	HandshakeMessage() {
		message = null;
	}

	 
	/**
	 * 22 is the TLS record content type for handshake messages.
	 */
	public int getMessageType() {
		return 22;
	}

	 
	public byte[] toByteArray() {
		// Cached bytes take priority, so a parsed message serializes exactly as received, and
		// changes after the first call are not reflected.
		if (message != null)
			return message;
		if (buffer == null) {
			initMessage();
		}
		byte[] messageBuffer = null;
		if (buffer != null) {
			messageBuffer = buffer.toByteArray();
		}
		// Byte 0 receives the handshake type; bytes 1 to 3 receive the body length, which is the
		// buffer size minus the four header bytes. Example: a 3-byte body gives a 7-byte buffer
		// and a length field of 3.
		messageBuffer[0] = (byte) getHandshakeType();

		// insert the payload length into bytes 1-3
		if (getMessageType() != 0) {
			System.arraycopy(Util.toUInt24(buffer.size() - 4), 0, messageBuffer,
				1, 3);
		}
		message = messageBuffer;
		return messageBuffer;
	}

	 
	public int getMessageLength() {
		if (buffer == null) {
			initMessage();
		}
		// The length includes the reserved header bytes.
		return buffer.size();
	}

	/**
	 * Prepare the ByteArrayOutputStream buffer(s) (version 2). 
	 */
	protected void initBufferVersion2(int size) {
		try {
			// Version 2 reserves a single leading byte, which toByteArray overwrites with the
			// message type.
			buffer = new ByteArrayOutputStream(size + 1);
			byte[] array = { (byte) 0 };
			buffer.write(array);
		} catch (IOException e) {
		}
	}

	/**
	 * Prepare the ByteArrayOutputStream buffer.
	 */
	protected void initBuffer(int size) {
		try {
			// Four placeholder bytes reserve the header; the IOException is declared by
			// OutputStream.write and is not raised by ByteArrayOutputStream.
			buffer = new ByteArrayOutputStream(size + 4);
			byte[] array = { (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
			buffer.write(array);
		} catch (IOException e) {
		}
	}

	/**
	 * Return the handshake type for this message. 
	 */
	abstract int getHandshakeType();

	/**
	 * Initialize the ByteArrayOutputStream buffer.
	 */
	abstract void initMessage();

	
	static HandshakeMessage create(InputStream inputStream,
			CipherSuite cipherSuite, ProtocolVersion protocolVersion)
			throws IllegalArgumentException, IOException {
		HandshakeMessage handshakeMessage = null;
		// One type byte is read, then a 24-bit length and the body; subclasses parse only the body
		// copy, so they cannot read past it in the outer stream.
		int handshakeType = inputStream.read();
		byte[] messageBuffer = Util.readBytesLength24(inputStream);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				messageBuffer);
		// The key agreement algorithm is read for every message type, so cipherSuite must be
		// non-null on every call.
		int keyExchangeAlgorithm = cipherSuite.getKeyAgreementAlgorithm();
		switch (handshakeType) {
		case HELLO_REQUEST:
			handshakeMessage = new MessageHelloRequest();
			break;

		case CLIENT_HELLO:
			handshakeMessage = new MessageClientHello(byteArrayInputStream,
					protocolVersion);
			break;

		case SERVER_HELLO:
			handshakeMessage = new MessageServerHello(byteArrayInputStream);
			break;

		case SERVER_HELLO_DONE:
			handshakeMessage = new MessageServerHelloDone();
			break;

		case CLIENT_KEY_EXCHANGE:
			// The subclass chosen depends on the algorithm number; numbers not listed raise
			// IllegalArgumentException.
			if (keyExchangeAlgorithm == 1
					|| keyExchangeAlgorithm == 9
					|| keyExchangeAlgorithm == 2
					|| keyExchangeAlgorithm == 3
					|| keyExchangeAlgorithm == 10
					|| keyExchangeAlgorithm == 11
					|| keyExchangeAlgorithm == 4)
				handshakeMessage = new MessageClientKeyExchangeDH(
						byteArrayInputStream);
			else if (keyExchangeAlgorithm == 5
					|| keyExchangeAlgorithm == 12)
				handshakeMessage = new MessageClientKeyExchangeECDH(
						byteArrayInputStream);
			else if ((keyExchangeAlgorithm == 6)
					|| (keyExchangeAlgorithm == 7)
					|| (keyExchangeAlgorithm == 8)) {
				handshakeMessage = new MessageClientKeyExchangeRSA(
						byteArrayInputStream, protocolVersion);
			} else
				throw new IllegalArgumentException(
						Resources.getMessage("67"));
			break;

		case SERVER_KEY_EXCHANGE:
			if ((keyExchangeAlgorithm == 1)
					|| (keyExchangeAlgorithm == 9)
					|| (keyExchangeAlgorithm == 2)
					|| (keyExchangeAlgorithm == 3)
					|| (keyExchangeAlgorithm == 10)
					|| (keyExchangeAlgorithm == 11)
					|| (keyExchangeAlgorithm == 4))
				handshakeMessage = new MessageServerKeyExchangeDH(
						byteArrayInputStream);
			else if ((keyExchangeAlgorithm == 7)
					|| (keyExchangeAlgorithm == 8))
				handshakeMessage = new MessageServerKeyExchangeRSA(
						byteArrayInputStream);
			else {
				throw new IllegalArgumentException(
						Resources.getMessage("67"));
			}
			break;

		case CERTIFICATE:
			handshakeMessage = new MessageCertificate(byteArrayInputStream);
			break;

		case CERTIFICATE_REQUEST:
			handshakeMessage = new MessageCertificateRequest(
					byteArrayInputStream);
			break;

		case CERTIFICATE_VERIFY:
			handshakeMessage = new MessageCertificateVerify(
					byteArrayInputStream);
			break;

		case FINISHED:
			handshakeMessage = new MessageFinished(byteArrayInputStream,
					protocolVersion);
			break;

		default:
			// An unknown handshake type is rejected.
			throw new IllegalArgumentException();
		}
		// Type, 24-bit length and body are rebuilt so the cached bytes equal the wire form of the
		// message.
		ByteArrayOutputStream handshakeMessageStream = new ByteArrayOutputStream(
				messageBuffer.length + 4);
		handshakeMessageStream.write(handshakeType);

		Util.writeBytesLength24(messageBuffer, handshakeMessageStream);

		handshakeMessage.message = handshakeMessageStream.toByteArray();
		return handshakeMessage;
	}

	static HandshakeMessage createVersion2(byte[] data, Vector enabledSuites)
			throws IllegalArgumentException, IOException {
		HandshakeMessage handshakeMessage = null;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		// The first byte selects the version 2 message type; the whole array, including that byte,
		// is cached afterwards.
		int type = inputStream.read();
		switch (type) {
		case MessageSSL2Types.MESSAGE_ERROR: {
			handshakeMessage = new MessageSSL2Error(inputStream);
			break;
		}
		case MessageSSL2Types.MESSAGE_CLIENT_HELLO: {
			handshakeMessage = new MessageClientHelloVersion2(inputStream, enabledSuites);
			break;
		}
		case MessageSSL2Types.MESSAGE_CLIENT_MASTER_KEY: {
			handshakeMessage = new MessageClientMasterKey(inputStream);
			break;
		}	
		case MessageSSL2Types.MESSAGE_SERVER_HELLO: {
			handshakeMessage = new MessageServerHelloVersion2(inputStream, enabledSuites);
			break;
		}
		case MessageSSL2Types.MESSAGE_SERVER_VERIFY: {
			handshakeMessage = new MessageServerVerify(inputStream);
			break;
		}
		case MessageSSL2Types.MESSAGE_CLIENT_FINISHED: {
			// The first argument is 1 for a client finished and 0 for a server finished, matching
			// the flag ClientStateSentHello passes when sending.
			handshakeMessage = new MessageFinishedVersion2(
					1, inputStream);

			break;
		}
		case MessageSSL2Types.MESSAGE_SERVER_FINISHED: {

			handshakeMessage = new MessageFinishedVersion2(
					0, inputStream);

			break;
		}

		/*
		 * Message type 7 is answered with a locally created SSL version 2
		 * error message.
		 */

		case 7: {
			// This returns before the cache assignment, so the returned error keeps no copy of
			// data.
			return new MessageSSL2Error(Alert.WARNING, 2);

		}
		default:
			throw new IllegalArgumentException();
		}

		handshakeMessage.message = data;
		return handshakeMessage;
	}
}
