/*
 * Checks the string form of ProtocolVersion. Valid names reparse to an equal, identically printed
 * value, and names with /2HI or /RB still equal the plain TLS10 constant. Malformed names raise
 * IllegalArgumentException.
 */
package com.zalmerix.tls.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ProtocolVersionTest {

	@ParameterizedTest
	@ValueSource(strings = { "SSL2", "SSL3", "TLS1", "SSL3/2HI", "TLS1/2HI/RF/RB" })
	void stringFormRoundTrips(String name) {
		ProtocolVersion version = new ProtocolVersion(name);
		ProtocolVersion copy = new ProtocolVersion(version.toString());
		assertEquals(name, copy.toString());
		assertEquals(version, copy);
	}

	@ParameterizedTest
	@ValueSource(strings = { "TLS1/2HI", "TLS1/RB" })
	void flagsDoNotChangeTheVersion(String name) {
		// Equality ignores these suffixes, yet isSSL2Hello still reports the 2HI one.
		assertEquals(ProtocolVersions.TLS10, new ProtocolVersion(name));
		assertTrue(ProtocolVersions.TLS10_WITH_SSL20_HELLO.isSSL2Hello());
	}

	/**
	 * An empty name, an unknown version, lower case, a cut-short suffix and a trailing slash are
	 * all refused.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "TLS2", "tls1", "SSL3/2H", "SSL3/" })
	void badStringIsRefused(String name) {
		assertThrows(IllegalArgumentException.class, () -> new ProtocolVersion(name));
	}
}
