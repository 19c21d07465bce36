/*
 * Builds or holds the CertificateVerify handshake body, which signs the handshake hashes with the
 * private key of the client certificate. initMessage reads the client chain, that certificate's
 * private key and the negotiated version from the shared HandshakeHandler. It chooses an EC, RSA
 * or DSA signing path by the leaf public key's algorithm name and writes the signature, with a
 * 16-bit length prefix, into the inherited buffer. The stream constructor only keeps a received
 * body, available through getSignature, and leaves handler null, so initMessage needs the handler
 * constructor.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

final class MessageCertificateVerify extends HandshakeMessage
		implements
			CryptoNames {

	// instance variables
	private ByteArrayInputStream signature;
	/**
	 * Set only by the handler constructor; every signing path in initMessage reads the
	 * certificates, key, version and digests through it.
	 */
	private HandshakeHandler handler = null;

	// constructors
	MessageCertificateVerify(HandshakeHandler handler) {
		this.handler = handler;
	}

	/**
	 * The stream is kept as given and is not parsed, so getSignature returns the still-unread
	 * body.
	 */
	MessageCertificateVerify(ByteArrayInputStream in) throws IOException {
		this.signature = in;
	}

	ByteArrayInputStream getSignature() {
		return this.signature;
	}

	/**
	 * The leaf certificate, certChain[0], decides both the algorithm and which private key the
	 * certificate support returns.
	 */
	void initMessage() {
		X509Certificate[] certChain = this.handler.getClientCertChain();
		String algorithm = certChain[0].getPublicKey().getAlgorithm();
		PrivateKey key = this.handler.getCertificateSupport().getPrivateKey(
				certChain[0]);
		ProtocolVersion pv = this.handler.getProtocolVersion();
		// A substring test, so any algorithm name containing "EC" takes this path; RSA and DSA
		// need exact names.
		if (algorithm.indexOf("EC") >= 0) {
			try {
				Signature s = Signature.getInstance("ECDSA");
				s.initSign(key, TLSSystem.getRandomNumberGenerator());
				// Versions 3.1 and 3.0 both feed the same SHA-1 handshake digest to the ECDSA
				// signer.
				if (pv.getMajor() == 3 && pv.getMinor() == 1) {
					// update(hs_hashes->sha1)
					s.update(this.handler.getSHA1Digest());
				} else if (pv.getMajor() == 3 && pv.getMinor() == 0) {
					// update(hs_hashes->sha1)
					s.update(this.handler.getSHA1Digest());
				}
				ByteArrayOutputStream sigbos = new ByteArrayOutputStream();
				byte[] sig = s.sign();
				// Adds a two-byte length in front of the signature, so a 70-byte signature becomes
				// 72 bytes, and the buffer is sized to exactly that.
				Util.writeBytesLength16(sig, sigbos);
				sig = sigbos.toByteArray();
				this.initBuffer(sig.length);
				this.buffer.write(sig);
			} catch (NoSuchAlgorithmException nsae) {
			} catch (InvalidKeyException ike) {
			} catch (SignatureException se) {
			} catch (IOException ie) {
			}
		} else if (algorithm.equals("RSA")) {
			try {
				byte[] toSign = null;
				byte[] toSign1 = null;
				// Version 3.1 uses the handler's running MD5 and SHA-1 digests directly, while 3.0
				// passes the handler's MD5 and SHA clones through its v3 CertificateVerify hash
				// functions.
				if (pv.getMajor() == 3 && pv.getMinor() == 1) {
					// toSign = hs_hashes->md5
					toSign = this.handler.getMD5Digest();
					// toSign1 = hs_hashes->sha1
					toSign1 = this.handler.getSHA1Digest();
				} else if (pv.getMajor() == 3 && pv.getMinor() == 0) {
					// toSign = p_v3_cert_verify_md5_hash(hs_hashes->md5)
					toSign = this.handler
							.getV3CertificateVerifyMD5Hash(this.handler
									.getMD5Clone());
					// toSign1 = p_v3_cert_verify_sha_hash(hs_hashes->sha)
					toSign1 = this.handler
							.getV3CertificateVerifySHAHash(this.handler
									.getSHAClone());
				}
				// The MD5 result comes first and the SHA-1 result second in the signed block.
				byte[] sig = this.rsaSignHandshakeMessageHashes(key, toSign,
						toSign1);
				ByteArrayOutputStream sigbos = new ByteArrayOutputStream();
				Util.writeBytesLength16(sig, sigbos);
				sig = sigbos.toByteArray();
				this.initBuffer(sig.length);
				this.buffer.write(sig);
			} catch (NoSuchAlgorithmException nsae) {
			} catch (CloneNotSupportedException cnse) {
			} catch (InvalidKeyException ike) {
			} catch (IOException ie) {
			}
		} else if (algorithm.equals("DSA")) {
			try {
				byte[] toSign = null;
				if (pv.getMajor() == 3 && pv.getMinor() == 1) {
					// toSign = hs_hashes->sha1
					toSign = this.handler.getSHA1Digest();
				} else if (pv.getMajor() == 3 && pv.getMinor() == 0) {
					// toSign = p_v3_cert_verify_sha_hash(hs_hashes->sha)
					toSign = this.handler
							.getV3CertificateVerifySHAHash(this.handler
									.getSHAClone());
				}
				// The DSA signer gets the SHA-1 value computed above as its only input.
				Signature dsa = Signature
						.getInstance("RawDSA");
				dsa.initSign(key, TLSSystem.getRandomNumberGenerator());
				dsa.update(toSign);
				ByteArrayOutputStream sigbos = new ByteArrayOutputStream();
				byte[] sig = dsa.sign();
				Util.writeBytesLength16(sig, sigbos);
				sig = sigbos.toByteArray();
				this.initBuffer(sig.length);
				this.buffer.write(sig);
			} catch (NoSuchAlgorithmException nsae) {
			} catch (InvalidKeyException ike) {
			} catch (CloneNotSupportedException cnse) {
			} catch (SignatureException se) {
			} catch (IOException ie) {
			}
		}
	}

	// private methods
	private byte[] rsaSignHandshakeMessageHashes(PrivateKey privKey,
			byte[] digest1, byte[] digest2) throws NoSuchAlgorithmException,
			InvalidKeyException {
		// Concatenates digest1 and then digest2, for example 16 MD5 bytes followed by 20 SHA-1
		// bytes for 36 bytes in all.
		byte[] toEncrypt = new byte[digest1.length + digest2.length];
		System.arraycopy(digest1, 0, toEncrypt, 0, digest1.length);
		System.arraycopy(digest2, 0, toEncrypt, digest1.length, digest2.length);
		// Rounds the modulus bit length up to whole bytes: 1024 bits gives (1024+7)/8 = 128, and
		// 1025 bits gives 129.
		int rsaSize = (((RSAPrivateKey) privKey).getModulus().bitLength() + 7) / 8;
		// The handler pads the concatenated digests to the full modulus size, so the cipher below
		// can run with NoPadding.
		toEncrypt = this.handler.addPKCS1Padding(rsaSize, toEncrypt);
		Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
		rsa.init(Cipher.ENCRYPT_MODE, privKey, TLSSystem
				.getRandomNumberGenerator());
		// Encrypting the padded block with the private key under raw RSA produces the signature,
		// which is rsaSize bytes long.
		return rsa.doFinal(toEncrypt, 0, toEncrypt.length);
	}

	int getHandshakeType() {
		return CERTIFICATE_VERIFY;
	}
}
