/*
 * Checks which cipher suites a TLSSystem's client offers, and in what order. A client writes its
 * ClientHello into a byte buffer while its peer stream is empty, and offered reads the suite codes
 * back out of those bytes. Each test starts from system(), which sets only the TLS1 hello. It then
 * changes the enabled set or the export and strong limits and compares offered(system) with the
 * expected list.
 */
package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The suites a TLSSystem's client offers in its ClientHello.
 */
class CipherSuiteManagementTest {

	private static final String RC4 = "TLS_RSA_WITH_RC4_128_MD5";
	private static final String DES3 = "TLS_RSA_WITH_3DES_EDE_CBC_SHA";
	private static final String AES = "TLS_RSA_WITH_AES_128_CBC_SHA";

	private static TLSSystem system() {
		TLSSystem system = new TLSSystem();
		system.setHelloProtocol("TLS1");
		return system;
	}

	/** Reads the suites of the ClientHello a client writes before its peer's stream ends. */
	private static List<String> offered(TLSSystem system) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The peer stream is empty, so the client writes its hello into out and the handshake then
		// ends with the IOException that assertThrows requires.
		TLSConnection client = system.createClient(new ByteArrayInputStream(new byte[0]), out, null);
		assertThrows(IOException.class, client::completeHandshake);
		DataInputStream hello = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		// record header, handshake header, version, random, session id
		hello.skipBytes(5 + 4 + 2 + 32);
		// The session ID has a variable length, and its length byte says how many bytes to skip.
		hello.skipBytes(hello.readUnsignedByte());
		List<String> suites = new ArrayList<>();
		// The suite list length counts bytes and each suite is a two-byte code, so a length of 4
		// gives two iterations.
		for (int n = hello.readUnsignedShort() / 2; n > 0; n--)
			suites.add(CipherSuiteSupport.getCipherSuite(hello.readUnsignedShort()).getDescription());
		return suites;
	}

	@Test
	void enabledSuitesAreOfferedInOrder() throws Exception {
		TLSSystem system = system();
		system.setEnabledCipherSuites(new String[] { RC4, DES3 });
		assertEquals(List.of(RC4, DES3), offered(system));
		system.enableCipherSuite(AES);
		system.enableCipherSuite(DES3);
		// enableCipherSuite puts the suite first and moves one that is already enabled rather than
		// adding it twice: [RC4, DES3] becomes [AES, RC4, DES3], then [DES3, AES, RC4].
		assertEquals(List.of(DES3, AES, RC4), offered(system));
		system.disableCipherSuite(RC4);
		assertEquals(List.of(DES3, AES), offered(system));
	}

	@Test
	void supportedSuitesAreListed() {
		system();
		assertTrue(List.of(TLSSystem.getSupportedCipherSuites()).containsAll(List.of(RC4, DES3, AES)));
	}

	@Test
	void exportLimitedSystemOffersOnlyExportableSuites() throws Exception {
		TLSSystem system = system();
		system.setIsExportedLimited(true);
		List<String> suites = offered(system);
		// Without this check, the forEach below would pass on an empty list.
		assertFalse(suites.isEmpty());
		suites.forEach(suite -> assertTrue(suite.contains("EXPORT"), suite));
	}

	@Test
	void strongLimitedSystemDropsAnonymousAndNullSuites() throws Exception {
		TLSSystem system = system();
		// The default system offers no anonymous or NULL suites; once the strong limit is off,
		// both kinds are offered.
		offered(system).forEach(suite -> assertFalse(suite.contains("anon") || suite.contains("NULL"), suite));
		system.setIsStrongCipherSuiteLimited(false);
		assertTrue(offered(system).containsAll(List.of("TLS_DH_anon_WITH_RC4_128_MD5", "TLS_RSA_WITH_NULL_SHA")));
	}

	@Test
	void unknownSuiteIsRefused() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
			() -> system().setEnabledCipherSuites(new String[] { RC4, "TLS_NO_SUCH_SUITE" }));
		// The message is the unknown name, a space, then the localized text of resource 134.
		assertEquals("TLS_NO_SUCH_SUITE " + Resources.getMessage("134"), e.getMessage());
	}
}
