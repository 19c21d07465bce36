/*
 * CertificateRequest message carrying acceptable client certificate types and CA distinguished
 * names. Its wire form is an 8-bit length-prefixed type list and a 16-bit length-prefixed list of
 * 16-bit length-prefixed names. findCertificateChainForHandler works from values stored on the
 * handler and walks the requested types in order. For each type it asks certificate support for
 * candidate chains by index, and stores the first chain with an issuer among the requested CAs as
 * the client chain. Along the way it sets or clears the handler's fixed-ECDH flags.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Vector;

final class MessageCertificateRequest extends HandshakeMessage {

	/**
	 * x.509 distinquished names of acceptable certificate authorities.
	 */
	private PrincipalImpl[] cas;

	/**
	 * Types of acceptable client digital signatures.
	 */
	private byte[] types;

	/**
	 * Create a CertificateRequest message.
	 */
	MessageCertificateRequest(PrincipalImpl[] principals, byte[] types) {
		this.cas = principals;
		this.types = types;
	}

	/**
	 * Create a CertificateRequest message.
	 */
	MessageCertificateRequest(InputStream inputStream) throws IOException {
		// The type list is an 8-bit count followed by one byte per type.
		int typesLength = Util.readUInt8(inputStream);
		types = new byte[typesLength];
		for (int i = 0; i < typesLength; i++)
			types[i] = (byte) Util.readUInt8(inputStream);

		Vector vector = new Vector();
		int length = Util.readUInt16(inputStream);
		int count = 0;
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		for (int i = 0; i < length; count++) {
			int distinguishedNameLength = Util.readUInt16(inputStream);
			// Each name needs 2 length bytes plus its body within the remaining bytes. Example:
			// total 10 at offset 0 with a name length of 9 exceeds 8 and raises IOException.
			if (distinguishedNameLength < 0
					|| distinguishedNameLength > length - i - 2)
				throw new IOException();
			byte[] distinguishedName = new byte[distinguishedNameLength];
			dataInputStream.readFully(distinguishedName);
			vector.addElement(new PrincipalImpl(distinguishedName));
			i += 2 + distinguishedNameLength;
		}

		cas = new PrincipalImpl[vector.size()];
		for (int j = 0; j < vector.size(); j++)
			cas[j] = (PrincipalImpl) vector.elementAt(j);
	}

	void initMessage() {
		// 128 bytes per CA is only an initial capacity.
		initBuffer(cas.length * 128);
		try {
			Util.writeBytesLength8(types, buffer);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			for (int i = 0; i < cas.length; i++) {
				Util.writeBytesLength16(cas[i].getEncoded(),
						byteArrayOutputStream);
			}
			Util.writeBytesLength16(byteArrayOutputStream.toByteArray(), buffer);
		} catch (IOException ex) {
		}
	}

	int getHandshakeType() {
		return HandshakeMessage.CERTIFICATE_REQUEST;
	}

	/**
	 * Return the client digital signature types which are acceptable.
	 */
	byte[] getSignatureTypes() {
		return types;
	}

	/**
	 * Return the distinguished names of the acceptable certificate authorities.
	 */
	Principal[] getDistinguishedNames() {
		return cas;
	}

	/**
	 * Find the client certificate chain from the keystore and validate.
	 */
	public static void findCertificateChainForHandler(HandshakeHandler handler) {
		/* Extract fields we need to process the request */
		byte[] types = handler.getClientCertSignatureTypes();
		Principal[] cas = handler.getClientCertDistinguishedNames();
		CipherSuite cipherSuite = handler.getPendingCipherSuite();
		int keyAgreementAlgorithm = cipherSuite.getKeyAgreementAlgorithm();
		String certificateProtocol = "";
		// The chain is cleared first, so it stays null when nothing matches, including when cas or
		// types is null.
		handler.setClientCertChain(null);
		if (cas == null || types == null)
			return;
		for (int i = 0; i < types.length; i++) {

			// Each requested type maps to a key type name; unknown types map to the empty string
			// and are skipped.
			switch (types[i]) {
			case 1:
				certificateProtocol = "RSA";
				break;
			case 2:
				certificateProtocol = "SHA1withDSA";
				break;
			case 5:
				certificateProtocol = "EC";
				break;
			case 6:
				// Under key agreement 5 or 12, type 6 asks for HYBRID chains and sets the RSA
				// fixed-ECDH flag, and type 7 asks for EC and sets the ECDSA flag. Under other
				// algorithms both use plain EC without a flag.
				if (keyAgreementAlgorithm != 5
						&& keyAgreementAlgorithm != 12) {
					certificateProtocol = "EC";
					break;
				}
				certificateProtocol = "HYBRID";
				handler.setRSA_fixed_ECDHFlag(true);
				break;
			case 7:
				if (keyAgreementAlgorithm != 5
						&& keyAgreementAlgorithm != 12) {
					certificateProtocol = "EC";
					break;
				}
				certificateProtocol = "EC";
				handler.setECDSA_fixed_ECDHFlag(true);
				break;
			default:
				certificateProtocol = "";
				break;
			}
			if (!certificateProtocol.equals("")) {
				int count = 0;
				X509Certificate[] chain;
				// count indexes candidate chains for this type. A null chain means none are left;
				// the flag for a type 6 or 7 is then cleared and the next type is tried.
				do {
					chain = handler.getCertificateSupport().getAuthChain(
							certificateProtocol, count);
					if (chain == null) {
						if (types[i] == 7) {
							handler.setECDSA_fixed_ECDHFlag(false);
						} else if (types[i] == 6) {
							handler.setRSA_fixed_ECDHFlag(false);
						}
						break;
					}
					// Types 5 and 7 validate against the ECDSA flag and type 6 against the RSA
					// flag; a failed validation abandons the remaining candidates for this type.
					if (types[i] == 7
							|| types[i] == 5) {
						if (!(handler.getCertificateSupport())
								.validateECDSA_fixed_ECDH(handler
										.getECDSA_fixed_ECDHFlag(), chain, handler
										.getProtocolVersion())) {
							handler.setECDSA_fixed_ECDHFlag(false);
							break;
						}
					} else if (types[i] == 6) {
						if (!(handler.getCertificateSupport())
								.validateECDSA_fixed_ECDH(handler
										.getRSA_fixed_ECDHFlag(), chain, handler
										.getProtocolVersion())) {
							handler.setRSA_fixed_ECDHFlag(false);
							break;
						}
					}
					// accept the chain when one of its issuers is a requested CA
					for (int j = 0; j < chain.length; j++) {
						// Each issuer in the chain is compared with each requested CA after
						// converting both to the same principal form; the first match returns at
						// once, so later types are not tried.
						for (int m = 0; m < cas.length; m++)
							if (CertificateSupport
									.convertToZalmerix(cas[m]).equals(
									CertificateSupport.convertToZalmerix(chain[j]
											.getIssuerDN()))) {
								handler.setClientCertChain(chain);
								return;
							}

					}

					// No issuer matched, so the next candidate chain for the same type is fetched.
					count++;

				} while (true);

			}
		}

	}
}
