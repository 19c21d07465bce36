/*
 * Builds a server flight of ServerHello, Certificate and ServerHelloDone and splits it over two
 * handshake records, so that the second record holds the end of the Certificate and then the whole
 * ServerHelloDone. A client connection reads this flight from a byte stream, and the test expects
 * it to go on past both messages and write a ClientKeyExchange. completeHandshake must throw
 * IOException, and the test then reads the client's output record by record. handshake frames a
 * message with its type and a 24-bit length; record adds the five-byte header with a 16-bit
 * length.
 */
package com.zalmerix.tls.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;

import org.junit.jupiter.api.Test;

class HandshakeReassemblyTest {

	@Test
	void messageAfterTheTailOfASplitMessageIsHandled() throws Exception {
		// The certificate DER is taken from the JDK's parser so the message carries a real
		// certificate.
		byte[] certificate = CertificateFactory.getInstance("X.509")
			.generateCertificate(getClass().getResourceAsStream("/pki/rsa.pem")).getEncoded();
		ByteArrayOutputStream flight = new ByteArrayOutputStream();
		// The body is version 3.1, a 32-byte zero random, then four bytes read as session id
		// length 0, a two-byte suite and a compression method.
		flight.write(handshake(2, new byte[] { 3, 1 }, new byte[32], new byte[] { 0, 0, 0x0A, 0 }));
		// The list length is certificate length + 3, since one entry is its own 3-byte length
		// followed by the certificate.
		flight.write(handshake(11, Util.toUInt24(certificate.length + 3), Util.toUInt24(certificate.length), certificate));
		// A ServerHelloDone has an empty body, so it is only 4 bytes.
		flight.write(handshake(14));
		// the second record holds the end of the Certificate and the ServerHelloDone
		byte[] bytes = flight.toByteArray();
		// The last 20 bytes are 16 bytes of the certificate plus the 4-byte ServerHelloDone.
		int split = bytes.length - 20;
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		server.write(record(bytes, 0, split));
		server.write(record(bytes, split, bytes.length - split));

		TLSSystem system = new TLSSystem();
		system.setHelloProtocol("TLS1");
		system.setEnabledCipherSuites(new String[] { "TLS_RSA_WITH_3DES_EDE_CBC_SHA" });
		// The trust manager returns true for every chain, so the test certificate is never checked
		// against a CA.
		system.getCertificateSupport().setTrustManager((chain, failureBits, ref) -> true);
		ByteArrayOutputStream client = new ByteArrayOutputStream();
		TLSConnection connection = system.createClient(new ByteArrayInputStream(server.toByteArray()), client, null);
		assertThrows(IOException.class, connection::completeHandshake);

		// after the ClientHello record comes the ClientKeyExchange
		byte[] written = client.toByteArray();
		// A record is a 5-byte header plus the 16-bit length in bytes 3 and 4, so this is the
		// offset of the record after the ClientHello.
		int next = 5 + ((written[3] & 0xFF) << 8 | written[4] & 0xFF);
		assertTrue(written.length > next, "nothing after the ClientHello");
		// Content type 22 marks a handshake record, and the byte right after its header is the
		// handshake type, 16.
		assertEquals(22, written[next]);
		assertEquals(16, written[next + 5]);
	}

	/**
	 * Writes a type byte, then the joined parts with a 24-bit length prefix.
	 */
	private static byte[] handshake(int type, byte[]... parts) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] part : parts)
			body.write(part);
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(type);
		Util.writeBytesLength24(body.toByteArray(), message);
		return message.toByteArray();
	}

	/**
	 * Wraps a slice of data in one handshake record, content type 22 and version 3.1, with a
	 * 16-bit length.
	 */
	private static byte[] record(byte[] data, int offset, int length) throws IOException {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(new byte[] { 22, 3, 1 });
		Util.writeUInt16(length, record);
		record.write(data, offset, length);
		return record.toByteArray();
	}
}
