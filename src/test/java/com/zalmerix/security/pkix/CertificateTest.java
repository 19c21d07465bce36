/*
 * Decodes certificates with the package's Certificate class and compares each checked field with
 * what the JDK's CertificateFactory reads from the same DER, checks that encoding gives back the
 * original bytes, and feeds truncated and corrupted DER to make sure decoding fails only with
 * CertificateParsingException.
 */
package com.zalmerix.security.pkix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.cert.internal.x509.PrincipalImpl;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CertificateTest {

	static byte[] pem(String file) throws Exception {
		String s = Files.readString(Path.of("src/test/resources/pki", file));
		// Reads the first PEM block, from the end of the file's first line to the END marker.
		return Base64.getMimeDecoder().decode(s.substring(s.indexOf('\n'), s.indexOf("-----END")));
	}

	static Certificate decode(byte[] der) throws CertificateParsingException {
		Certificate cert = new Certificate();
		cert.decode(der);
		return cert;
	}

	@Test
	void opensslCertificatesDecodeAsTheJdkReadsThemAndEncodeBackToTheSameBytes() throws Exception {
		// Each case is a file name, the key algorithm name and the signature algorithm name that
		// Certificate reports.
		String[][] cases = { { "rsa", "RSA", "SHA1withRSA" }, { "dsa", "DSA", "SHA1withDSA" },
			{ "ec", "ECDSA", "ECDSA" }, { "rsa-ca", "RSA", "SHA1withRSA" } };
		for (String[] c : cases) {
			byte[] der = pem(c[0] + ".pem");
			Certificate cert = decode(der);
			X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));

			// 2 is the ASN.1 value of an X.509 version 3 certificate.
			assertEquals(2, cert.getVersion());
			assertEquals(jdk.getSerialNumber(), cert.getSerialNumber());
			assertEquals(new PrincipalImpl(jdk.getIssuerX500Principal().getEncoded()), new PrincipalImpl(cert.getIssuer()));
			assertEquals(jdk.getSubjectX500Principal().getName(), new PrincipalImpl(cert.getSubject()).getName());
			assertEquals(jdk.getNotBefore(), cert.getValidity().getStart().getTime());
			assertEquals(jdk.getNotAfter(), cert.getValidity().getExpiration().getTime());
			assertEquals(c[1], cert.getPublicKeyInfo().getAlgId().getAlgorithm());
			assertArrayEquals(jdk.getPublicKey().getEncoded(), cert.getPublicKeyInfo().encode());
			assertEquals(c[2], cert.getSignatureAlgorithm());
			assertArrayEquals(jdk.getTBSCertificate(), cert.getSignedData());
			assertArrayEquals(jdk.getSignature(), cert.getSignatureBytes());

			BasicConstraints bc = cert.getExtensions().getBasicConstraints();
			// getPathLen matches the JDK's getBasicConstraints, which is -1 for a non-CA, and isCA
			// holds just when that is not -1.
			assertEquals(jdk.getBasicConstraints(), bc.getPathLen());
			assertEquals(jdk.getBasicConstraints() != -1, bc.isCA());
			boolean[] usage = jdk.getKeyUsage();
			int bits = cert.getExtensions().getKeyUsage().getBits();
			for (int i = 0; i < usage.length; i++)
				assertEquals(usage[i], (bits << i) < 0, c[0] + " key usage bit " + i);
			assertEquals(2, cert.getExtensions().getCriticalExtensionOIDs().size());

			// Re-encoding gives the exact input bytes, whether decoded from the array or from the
			// element DERInputStream reads.
			assertArrayEquals(der, cert.encode());
			assertArrayEquals(der, decode(new DERInputStream(new ByteArrayInputStream(der)).readElement()).encode());
		}
	}

	@Test
	void dsaPublicKeyIsReadWithTheParametersOfItsAlgorithmIdentifier() throws Exception {
		byte[] der = pem("dsa.pem");
		DSAPublicKey jdk = (DSAPublicKey)CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
		DSAPublicKeySpec spec = decode(der).getPublicKeyInfo().getDSAKeySpec();
		assertEquals(jdk.getY(), spec.getY());
		assertEquals(jdk.getParams().getP(), spec.getP());
		assertEquals(jdk.getParams().getQ(), spec.getQ());
		assertEquals(jdk.getParams().getG(), spec.getG());
	}

	@Test
	void aVersion1CertificateHasNoExtensions() throws Exception {
		Certificate cert = decode(pem("expired.pem"));
		assertEquals(0, cert.getVersion());
		assertNull(cert.getExtensions());
	}

	@Test
	void truncatedOrMalformedDerGivesCertificateParsingException() throws Exception {
		byte[] der = pem("ec.pem");
		// Every proper prefix, down to the empty array, must be refused.
		for (int length = 0; length < der.length; length++) {
			byte[] cut = Arrays.copyOf(der, length);
			assertThrows(CertificateParsingException.class, () -> decode(cut), "cut at " + length);
		}
		// Each byte in turn is set to four values; decoding and reading the extensions may
		// succeed, but any exception other than CertificateParsingException fails the test.
		for (int i = 0; i < der.length; i++)
			for (int value : new int[] { 0x00, 0x80, 0x84, 0xff }) {
				byte[] bad = der.clone();
				bad[i] = (byte)value;
				try {
					Extensions ext = decode(bad).getExtensions();
					if (ext != null) {
						ext.getBasicConstraints();
						ext.getKeyUsage();
					}
				} catch (CertificateParsingException expected) {
				}
			}
		// DERInputStream itself refuses an element cut short after 100 bytes.
		assertThrows(CertificateParsingException.class,
			() -> new DERInputStream(new ByteArrayInputStream(Arrays.copyOf(der, 100))).readElement());
	}
}
