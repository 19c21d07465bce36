package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.alert.Alert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

import javax.crypto.interfaces.DHPublicKey;

/**
 * The server waiting for a client hello, in TLS or SSL 2.0 format: it
 * chooses the version and the suite, and answers with its hello and the
 * key exchange messages, or resumes the session the client names.
 */
final class ServerStateNoHandshake extends HandshakeState implements ProtocolVersions
{
	ServerStateNoHandshake(HandshakeHandler handler)
	{
		super(handler);
	}

	void handle(HandshakeMessage message) throws IOException, GeneralSecurityException
	{
		if (message.getHandshakeType() != HandshakeTypes.CLIENT_HELLO)
		{
			handler.fireAlert(Alert.FATAL, 10);
			return;
		}
		MessageClientHello hello;
		if (message instanceof MessageClientHelloVersion2)
		{
			hello = ((MessageClientHelloVersion2)message).createTLSClientHello();
			handler.setChallengeLength(((MessageClientHelloVersion2)message).getChallenge().length);
		}
		else
			hello = (MessageClientHello)message;
		ProtocolVersion version = chooseVersion(hello.getProtocolVersion());
		if (version == null)
		{
			handler.fireAlert(Alert.FATAL, 70);
			return;
		}
		handler.setPeerHelloProtocol(hello.getProtocolVersion());
		handler.setProtocolVersion(version);
		handler.setClientRandom(hello.getRandom().getRandomBytes());
		Vector suites = commonCipherSuites(hello.getCipherSuites(), version.equals(SSL20));
		if (version.equals(SSL20))
		{
			sendServerHelloVersion2(suites);
			return;
		}
		if (suites.isEmpty())
		{
			handler.fireAlert(Alert.FATAL, 40);
			return;
		}
		MessageRandom random = new MessageRandom();
		handler.setServerRandom(random.getRandomBytes());
		TLSSessionImpl session = null;
		if (!hello.getSessionID().isEmpty())
			session = (TLSSessionImpl)handler.getSessionDB().get(hello.getSessionID());
		if (session != null && version.equals(session.getProtocolVersion()) && suites.contains(session.getCipher()))
			resume(session, random, version);
		else
			sendServerHello((CipherSuite)suites.elementAt(0), random, version);
	}

	/**
	 * The client's version if it equals the own one, or if the own one
	 * allows rolling forward or back to it; a higher one is answered with
	 * the own version unless rolling forward is allowed.
	 */
	private ProtocolVersion chooseVersion(ProtocolVersion offered)
	{
		ProtocolVersion own = handler.getProtocolVersion();
		int client = offered.getMajor() << 8 | offered.getMinor();
		int server = own.getMajor() << 8 | own.getMinor();
		if (client > server && own.isRollForward())
			server = Math.min(client, TLS10.getMajor() << 8 | TLS10.getMinor());
		else if (client < server && own.isRollBack())
			server = client;
		else if (client < server)
			return null;
		return new ProtocolVersion(server >> 8, server & 0xFF);
	}

	/**
	 * The offered suites, in the client's order, that this server may
	 * choose; for SSL 2.0 only those with an SSL 2.0 cipher kind.
	 */
	private Vector commonCipherSuites(CipherSuite[] offered, boolean ssl2)
	{
		Vector authenticated = handler.getConnectionImpl().getAuthenticatedCipherSuitesVector();
		Vector suites = new Vector();
		for (int i = 0; i < offered.length; i++)
			if (authenticated.contains(offered[i]) && (!ssl2 || MapCipher.isSSL2Cipher(offered[i].getTag()) == 1))
				suites.addElement(offered[i]);
		return suites;
	}

	private void resume(TLSSessionImpl session, MessageRandom random, ProtocolVersion version) throws IOException
	{
		handler.setPendingSession(session);
		handler.setPendingCipherSuite(session.getCipher());
		handler.setMasterSecret(session.getMasterSecret());
		handler.write(new MessageServerHello(session.getSessionID(), session.getCipher().getTag(), random, version));
		handler.generateSecurityParameters();
		handler.changeCipherSpec();
		handler.write(new MessageFinished(handler.getVerifyData(false)));
		handler.flush();
		handler.setState(new ServerStateSentFinished(handler));
	}

	private void sendServerHello(CipherSuite suite, MessageRandom random, ProtocolVersion version)
		throws IOException, GeneralSecurityException
	{
		handler.setPendingCipherSuite(suite);
		newSession(32);
		handler.write(new MessageServerHello(handler.getPendingSessionID(), suite.getTag(), random, version));
		int algorithm = suite.getKeyAgreementAlgorithm();
		CertificateSupport support = handler.getCertificateSupport();
		X509Certificate[] chain = support.getAuthChain(chainAlgorithm(algorithm), 0);
		PrivateKey kaPrivateKey = null;
		if (chain != null)
		{
			handler.write(new MessageCertificate(chain));
			kaPrivateKey = support.getPrivateKey(chain[0]);
		}
		PrivateKey signingKey = kaPrivateKey;
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		if (algorithm == 7 || algorithm == 8)
		{
			// an RSA key longer than the export limit is replaced by a temporary one
			int limit = algorithm == 7 ? 512 : 1024;
			if (((RSAPublicKey)chain[0].getPublicKey()).getModulus().bitLength() > limit)
			{
				KeyPair exportKey = support.getRSAExportKey(limit);
				RSAPublicKey publicKey = (RSAPublicKey)exportKey.getPublic();
				Util.writeBytesLength16(Util.toUnsignedInteger(publicKey.getModulus()), params);
				Util.writeBytesLength16(Util.toUnsignedInteger(publicKey.getPublicExponent()), params);
				kaPrivateKey = exportKey.getPrivate();
			}
		}
		else if (algorithm != 5 && algorithm != 6 && algorithm != 12)
		{
			// Diffie-Hellman in a group of the JDK, 512 bits for export suites
			java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DH");
			generator.initialize(suite.isExportable() ? 512 : 1024, TLSSystem.getRandomNumberGenerator());
			KeyPair pair = generator.generateKeyPair();
			DHPublicKey publicKey = (DHPublicKey)pair.getPublic();
			kaPrivateKey = new DHPrivateKey(((javax.crypto.interfaces.DHPrivateKey)pair.getPrivate()).getX(),
				publicKey.getParams().getP(), publicKey.getParams().getG());
			Util.writeBytesLength16(Util.toUnsignedInteger(publicKey.getParams().getP()), params);
			Util.writeBytesLength16(Util.toUnsignedInteger(publicKey.getParams().getG()), params);
			Util.writeBytesLength16(Util.toUnsignedInteger(publicKey.getY()), params);
		}
		if (params.size() > 0)
		{
			byte[] signature = sign(algorithm, signingKey, params.toByteArray());
			if (algorithm == 7 || algorithm == 8)
				handler.write(new MessageServerKeyExchangeRSA(params.toByteArray(), signature));
			else
				handler.write(new MessageServerKeyExchangeDH(params.toByteArray(), signature));
		}
		if (handler.getNeedClientAuth() && algorithm != 1 && algorithm != 9)
		{
			X509Certificate[] trusted = support.getTrustedCertificates();
			PrincipalImpl[] authorities = new PrincipalImpl[trusted.length];
			for (int i = 0; i < trusted.length; i++)
				authorities[i] = (PrincipalImpl)CertificateSupport.convertToZalmerix(trusted[i].getSubjectDN());
			// rsa_sign and dss_sign
			handler.write(new MessageCertificateRequest(authorities, new byte[] { 1, 2 }));
		}
		handler.write(new MessageServerHelloDone());
		handler.flush();
		handler.setState(new ServerStateSentHelloDone(handler, kaPrivateKey));
	}

	/**
	 * The key algorithm of the server's chain for a key agreement, or
	 * null for the anonymous ones.
	 */
	private static String chainAlgorithm(int algorithm)
	{
		switch (algorithm)
		{
		case 2:
		case 3:
		case 4:
			return "SHA1withDSA";
		case 5:
			return "ECDSA";
		case 12:
			return "HYBRID";
		case 1:
		case 9:
			return "";
		default:
			return "RSA";
		}
	}

	/**
	 * Signs the randoms and the key exchange parameters: DSA for DHE_DSS,
	 * MD5 and SHA hashes in a PKCS#1 block for RSA; nothing when anonymous.
	 * The signature is returned with its length, as the message is written.
	 */
	private byte[] sign(int algorithm, PrivateKey key, byte[] params) throws IOException, GeneralSecurityException
	{
		if (algorithm == 1 || algorithm == 9)
			return new byte[0];
		byte[] signature;
		if (algorithm == 2 || algorithm == 3 || algorithm == 4)
		{
			Signature dsa = Signature.getInstance("SHA1withDSA");
			dsa.initSign(key, TLSSystem.getRandomNumberGenerator());
			dsa.update(handler.getClientRandom());
			dsa.update(handler.getServerRandom());
			dsa.update(params);
			signature = dsa.sign();
		}
		else
		{
			byte[] hashes = new byte[36];
			System.arraycopy(hashRandomAndParams("MD5", params), 0, hashes, 0, 16);
			System.arraycopy(hashRandomAndParams("SHA", params), 0, hashes, 16, 20);
			hashes = handler.addPKCS1Padding((((RSAPrivateKey)key).getModulus().bitLength() + 7) / 8, hashes);
			Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
			rsa.init(Cipher.ENCRYPT_MODE, key, TLSSystem.getRandomNumberGenerator());
			signature = rsa.doFinal(hashes, 0, hashes.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.writeBytesLength16(signature, out);
		return out.toByteArray();
	}

	/**
	 * SSL 2.0: the connection id as server random, the certificate and
	 * the cipher kinds both sides have.
	 */
	private void sendServerHelloVersion2(Vector suites) throws IOException
	{
		if (suites.isEmpty())
		{
			handler.write(new MessageSSL2Error(1));
			handler.flush();
			handler.handleSSL2Error(Alert.FATAL, 1);
			return;
		}
		byte[] connectionID = new byte[16];
		TLSSystem.getRandomNumberGenerator().nextBytes(connectionID);
		handler.setServerRandom(connectionID);
		newSession(16);
		CipherSuite[] kinds = new CipherSuite[suites.size()];
		suites.copyInto(kinds);
		X509Certificate[] chain = handler.getCertificateSupport().getAuthChain("RSA", 0);
		handler.write(new MessageServerHelloVersion2(connectionID, 0, kinds, chain[0]));
		handler.flush();
		handler.setState(new ServerStateSentHelloVersion2(handler, handler.getCertificateSupport().getPrivateKey(chain[0])));
	}

	/**
	 * A new pending session with a random id of the given length.
	 */
	private void newSession(int idLength)
	{
		byte[] id = new byte[idLength];
		TLSSystem.getRandomNumberGenerator().nextBytes(id);
		TLSSessionImpl session = handler.getPendingSession();
		handler.setPendingSession(new TLSSessionImpl(session.getPeerID(), session.getSessionDB(), new SessionID(id)));
	}
}
