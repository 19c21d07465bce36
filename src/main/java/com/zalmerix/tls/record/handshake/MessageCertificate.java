/*
 * Certificate handshake message holding an X.509 chain, built from a local chain for sending or
 * parsed from a received body. In both cases the first certificate is also kept as an
 * X509V3CertImpl peer certificate. Serialization writes each encoding with a 24-bit length prefix
 * inside a 24-bit total length. A null chain is sent as a zero total length.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

final class MessageCertificate extends HandshakeMessage {

	// The end certificate. X509V3CertImpl is a Zalmerix variant of the type X509Certificate.
	private X509V3CertImpl peerCertificateZalmerixImpl = null;

	// Return the peer (end entity) certificate for this Certificate message.
	public X509V3CertImpl getPeerCertificateZalmerixImpl() {
		return peerCertificateZalmerixImpl;
	}

	private X509Certificate certificateChain[];

	/**
	 * If conversion fails, the peer certificate stays null but the chain is still stored.
	 */
	MessageCertificate(X509Certificate[] certificateChain) {
		try {
			if (certificateChain != null && certificateChain.length >= 1) {
				if (certificateChain[0] != null) {
					peerCertificateZalmerixImpl = new X509V3CertImpl(
							certificateChain[0].getEncoded());

				}

			}

		} catch (CertificateException ce) {
		}
		this.certificateChain = certificateChain;
	}

	MessageCertificate(InputStream inputStream) throws IOException {
		Vector vector = new Vector();
		int certificateChainLength = Util.readUInt24(inputStream);
		boolean firstPass = true;
		// Each entry costs 3 length bytes plus its body: the update adds 3 and the body adds
		// buf.length. Example: a total of 1005 with one 1002-byte certificate goes 0, then 1002,
		// then 1005, and stops.
		for (int count = 0; count < certificateChainLength; count += 3) {
			byte[] buf = Util.readBytesLength24(inputStream);
			count += buf.length;
			try {
				// Extract the peer (the first for this chain) certificate.
				if (firstPass) {
					// The peer certificate and the first chain element are separate objects parsed
					// from the same bytes.
					peerCertificateZalmerixImpl = new X509V3CertImpl(buf);
					firstPass = false;
				}
				vector.addElement(new X509V3CertImpl(buf));
			} catch (CertificateException ce) {
				throw new IOException(ce.getMessage());
			}
		}
		certificateChain = new X509Certificate[vector.size()];
		vector.copyInto(certificateChain);
	}
	
	void initMessage() {
		if (certificateChain == null) {
			initBuffer(3);
			buffer.write(0);
			buffer.write(0);
			buffer.write(0);
		} else {
			// 1024 bytes per certificate is only an initial capacity; the streams grow as needed.
			int max = certificateChain.length * 1024;
			initBuffer(max);
			try {
				ByteArrayOutputStream certificateChainBytes = new ByteArrayOutputStream(
						max);
				for (int count = 0; count < certificateChain.length; count++)
					Util.writeBytesLength24(certificateChain[count].getEncoded(),
							certificateChainBytes);
				Util.writeBytesLength24(certificateChainBytes.toByteArray(),
						buffer);
			} catch (IOException ie) {
			} catch (CertificateException ce) {
			}
		}
	}

	int getHandshakeType() {
		return HandshakeMessage.CERTIFICATE;
	}

	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}
}
