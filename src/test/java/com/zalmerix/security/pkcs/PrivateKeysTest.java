/*
 * Decodes PEM private keys with the package's RSA, DSA and EC key classes and checks the numbers
 * against the matching certificate's public key or the openssl command's printout, and reads the
 * PBE parameters of an encrypted key.
 */
package com.zalmerix.security.pkcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.openssl.PEMDSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.sslplus.SEC1PrivateKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class PrivateKeysTest {

	/**
	 * Skips to the first BEGIN line of the given type and decodes from the end of that line to the
	 * next END marker; the MIME decoder ignores the line breaks.
	 */
	static byte[] pem(String file, String type) throws Exception {
		String s = Files.readString(Path.of("src/test/resources/pki", file));
		s = s.substring(s.indexOf("-----BEGIN " + type));
		return Base64.getMimeDecoder().decode(s.substring(s.indexOf('\n'), s.indexOf("-----END")));
	}

	static java.security.PublicKey certificateKey(String file) throws Exception {
		return CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(pem(file, "CERTIFICATE"))).getPublicKey();
	}

	/**
	 * Runs the command with errors merged into its output and reads that to the end; the command
	 * must be on the path.
	 */
	static String openssl(String... args) throws Exception {
		Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
		return new String(p.getInputStream().readAllBytes());
	}

	@Test
	void pkcs1RsaKeyDecodesToTheNumbersOfItsCertificate() throws Exception {
		RSAPrivateKey key = new RSAPrivateKey();
		key.decode(pem("rsa.key", "RSA"));
		RSAPrivateCrtKeySpec spec = key.getKeySpec();
		RSAPublicKey pub = (RSAPublicKey)certificateKey("rsa.pem");
		// The modulus and exponent must match the certificate, and the private parts must satisfy
		// n = p*q, dP = d mod (p-1) and qInv*q = 1 mod p.
		assertEquals(pub.getModulus(), spec.getModulus());
		assertEquals(pub.getPublicExponent(), spec.getPublicExponent());
		assertEquals(spec.getModulus(), spec.getPrimeP().multiply(spec.getPrimeQ()));
		assertEquals(spec.getPrivateExponent().mod(spec.getPrimeP().subtract(BigInteger.ONE)), spec.getPrimeExponentP());
		assertEquals(BigInteger.ONE, spec.getCrtCoefficient().multiply(spec.getPrimeQ()).mod(spec.getPrimeP()));
	}

	@Test
	void opensslDsaKeyDecodesToTheNumbersOfItsCertificate() throws Exception {
		PEMDSAPrivateKey key = new PEMDSAPrivateKey();
		key.decode(pem("dsa.key", "DSA"));
		DSAPrivateKeySpec spec = key.getKeySpec();
		DSAPublicKey pub = (DSAPublicKey)certificateKey("dsa.pem");
		assertEquals(pub.getParams().getP(), spec.getP());
		assertEquals(pub.getParams().getQ(), spec.getQ());
		assertEquals(pub.getParams().getG(), spec.getG());
		// x belongs to the certificate's key when g^x mod p equals its public y.
		assertEquals(pub.getY(), spec.getG().modPow(spec.getX(), spec.getP()));
	}

	@Test
	void sec1EcKeyDecodesToThePrivateValueOpensslPrints() throws Exception {
		SEC1PrivateKey key = new SEC1PrivateKey();
		key.decode(pem("ec.key", "EC"));
		String text = openssl("openssl", "ec", "-in", "src/test/resources/pki/ec.key", "-noout", "-text");
		// Keeps only the hex digits between priv: and pub:, dropping the colons, spaces and line
		// breaks of the printout.
		String hex = text.substring(text.indexOf("priv:") + 5, text.indexOf("pub:")).replaceAll("[^0-9a-f]", "");
		// Signum 1 reads the raw bytes as unsigned, so a high first bit does not make the number
		// negative.
		assertEquals(new BigInteger(hex, 16), new BigInteger(1, key.getRawKey()));
	}

	@Test
	void pbeAlgorithmIdentifierCarriesSaltAndIterationCount() throws Exception {
		AlgorithmIdentifier algId = new AlgorithmIdentifier();
		algId.decode(new DERInputStream(pem("client-identity.pem", "ENCRYPTED PRIVATE KEY")).readConstructed(0x30));
		PBEParameter params = (PBEParameter)algId.getParameters();
		// 1.2.840.113549.1.5.3 is PKCS #5 pbeWithMD5AndDES-CBC, whose parameters are an 8-byte
		// salt and an iteration count.
		assertEquals("1.2.840.113549.1.5.3", algId.getOID().toString());
		assertEquals(2048, params.getIterationCount());
		assertEquals(8, params.getSalt().length);
	}
}
