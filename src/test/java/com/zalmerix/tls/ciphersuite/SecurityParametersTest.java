/*
 * Checks the key derivation in SecurityParameters: the TLS PRF against a value from openssl, the
 * SSL 3.0 key block against the formula rebuilt with MessageDigest, and, for several suites and
 * protocol versions, that the ciphers and MACs of a client and a server made from the same secrets
 * work as pairs.
 */
package com.zalmerix.tls.ciphersuite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SecurityParametersTest {

	private static final HexFormat HEX = HexFormat.of();
	/**
	 * Fixed inputs with the sizes of a master secret, 48 bytes, and of the client and server
	 * randoms, 32 bytes each.
	 */
	private static final byte[] MASTER = HEX.parseHex("0f".repeat(48));
	private static final byte[] CLIENT_RANDOM = HEX.parseHex("c1".repeat(32));
	private static final byte[] SERVER_RANDOM = HEX.parseHex("5e".repeat(32));

	@Test
	void tlsPrfGivesTheValueOfOpenSSL() throws Exception {
		// openssl kdf -keylen 40 -kdfopt digest:MD5-SHA1 -kdfopt hexsecret:0102030405060708090a0b0c0d
		//   -kdfopt hexseed:<"test label">a0a1a2a3b0b1b2 TLS1-PRF
		byte[] prf = SecurityParameters.TLS_PRF(HEX.parseHex("0102030405060708090a0b0c0d"),
			"test label".getBytes(), HEX.parseHex("a0a1a2a3"), HEX.parseHex("b0b1b2"), 40);
		assertArrayEquals(HEX.parseHex("87b9d8df8370b240fac3fa65a2d0846723d6025c3ed184e38b34929077e731483bdb1f9eb8938a0e"), prf);
	}

	@Test
	void ssl3DerivationFollowsTheSpecification() throws Exception {
		byte[] expected = new byte[32];
		// Block i is MD5(master + SHA-1(label + master + client random + server random)) with
		// label A, then BB; two 16-byte MD5 blocks fill the 32 bytes asked for.
		for (int i = 0; i < 2; i++) {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update((i == 0 ? "A" : "BB").getBytes());
			sha.update(MASTER);
			sha.update(CLIENT_RANDOM);
			sha.update(SERVER_RANDOM);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(MASTER);
			System.arraycopy(md5.digest(sha.digest()), 0, expected, 16 * i, 16);
		}
		assertArrayEquals(expected, SecurityParameters.SSL3_PRF(MASTER, CLIENT_RANDOM, SERVER_RANDOM, 32));
	}

	@Test
	void cbcSuiteKeysOfBothSidesMatch() throws Exception {
		// -1 means no challenge, which selects the constructor without one.
		assertSidesMatch(CipherSuites.TLS_RSA_WITH_3DES_EDE_CBC_SHA, ProtocolVersions.TLS10, -1);
	}

	@Test
	void exportSuiteKeysOfBothSidesMatch() throws Exception {
		assertSidesMatch(CipherSuites.TLS_RSA_EXPORT_WITH_DES40_CBC_SHA, ProtocolVersions.TLS10, -1);
		assertSidesMatch(CipherSuites.TLS_RSA_EXPORT_WITH_RC4_40_MD5, ProtocolVersions.SSL30, -1);
	}

	@Test
	void ssl2Rc4SuiteKeysOfBothSidesMatch() throws Exception {
		// SSL 2.0 uses the constructor with the challenge argument, here 16.
		assertSidesMatch(CipherSuites.TLS_RSA_WITH_RC4_128_MD5, ProtocolVersions.SSL20, 16);
	}

	/** What one side writes, the other side reads, in both directions. */
	private static void assertSidesMatch(CipherSuite suite, ProtocolVersion version, int challenge)
			throws Exception {
		SecurityParameters client = create(suite, version, challenge, true);
		SecurityParameters server = create(suite, version, challenge, false);
		assertTransfer(client.createWriteCipher(), client.createWriteMac(),
			server.createReadCipher(), server.createReadMac());
		assertTransfer(server.createWriteCipher(), server.createWriteMac(),
			client.createReadCipher(), client.createReadMac());
	}

	private static SecurityParameters create(CipherSuite suite, ProtocolVersion version,
			int challenge, boolean client) throws Exception {
		return challenge < 0
			? new SecurityParameters(suite, MASTER, CLIENT_RANDOM, SERVER_RANDOM, version, client)
			: new SecurityParameters(suite, MASTER, CLIENT_RANDOM, SERVER_RANDOM, version, challenge, client);
	}

	private static void assertTransfer(Cipher encrypt, Mac writeMac, Cipher decrypt, Mac readMac) {
		// Sixteen bytes are two whole 8-byte blocks, so the block ciphers among these suites need
		// no padding.
		byte[] text = "sixteen bytes!!!".getBytes();
		assertArrayEquals(text, decrypt.update(encrypt.update(text)));
		// Both sides must compute the same MAC over the same text.
		assertArrayEquals(writeMac.doFinal(text), readMac.doFinal(text));
	}
}
