/*
 * Checks that CipherSuiteSupport finds the same CipherSuite object by name, by numeric tag and by
 * reading its tag from a stream, and refuses unknown suites.
 */
package com.zalmerix.tls.ciphersuite;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.tls.interfaceimpl.ProtocolVersions;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

class CipherSuiteSupportTest {

	@Test
	void suiteIsFoundByNameTagAndStream() throws Exception {
		CipherSuite suite = CipherSuites.TLS_RSA_WITH_3DES_EDE_CBC_SHA;
		assertSame(suite, CipherSuiteSupport.getCipherSuite("TLS_RSA_WITH_3DES_EDE_CBC_SHA"));
		assertSame(suite, CipherSuiteSupport.getCipherSuite(0x000A));
		// TLS reads a two-byte tag and SSL 2.0 a three-byte one; with a leading zero both give
		// 0x000A.
		assertSame(suite, CipherSuiteSupport.getCipherSuite(
			new ByteArrayInputStream(new byte[] { 0, 0x0A }), ProtocolVersions.TLS10));
		assertSame(suite, CipherSuiteSupport.getCipherSuite(
			new ByteArrayInputStream(new byte[] { 0, 0, 0x0A }), ProtocolVersions.SSL20));
	}

	@Test
	void des40TwinsAreDistinctSuites() throws Exception {
		// The two DES40 names differ by one underscore yet name separate suites with their own
		// tags.
		CipherSuite des40 = CipherSuiteSupport.getCipherSuite("TLS_RSA_EXPORT_WITH_DES40_CBC_SHA");
		CipherSuite des_40 = CipherSuiteSupport.getCipherSuite("TLS_RSA_EXPORT_WITH_DES_40_CBC_SHA");
		assertNotEquals(des40.getTag(), des_40.getTag());
		assertSame(des_40, CipherSuiteSupport.getCipherSuite(des_40.getTag()));
	}

	@Test
	void unknownSuiteIsRefused() {
		// Unknown names and tags throw rather than return null.
		assertThrows(NoSuchAlgorithmException.class, () -> CipherSuiteSupport.getCipherSuite("TLS_NO_SUCH_SUITE"));
		assertThrows(NoSuchAlgorithmException.class, () -> CipherSuiteSupport.getCipherSuite(0x1234));
	}
}
