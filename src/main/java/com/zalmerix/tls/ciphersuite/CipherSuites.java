/*
 * Holds the fixed catalogue of cipher suites as shared CipherSuite constants, each built from a
 * tag, a name, a key agreement code, a bulk cipher, the key material length and a MAC hash. Every
 * derived property comes from these six values through CipherSuite: a suite is exportable only
 * because its name contains "EXPORT", the MAC length follows from the hash name, and the IV length
 * follows from the cipher name. SecurityParameters reads these lengths to size the key block and
 * to decide whether the export key expansion runs.
 */
package com.zalmerix.tls.ciphersuite;

/**
 * The cipher suites of this implementation. The tags are those of RFC 2246,
 * RFC 3268 (AES), the 56-bit export draft (0x0062-0x0066) and the first TLS
 * ECC draft (0x0047-0x0058). The DES_40 suites, twins of the DES40 ones,
 * have tags from the private range 0xFFxx.
 */
public interface CipherSuites
{
	/**
	 * Key agreement 0 gives certificate type "None", and the null MAC gives MAC length 0, so
	 * SecurityParameters picks "NullMac" and sizes the key block as 2 * (0 + 0 + 0) = 0 bytes.
	 */
	CipherSuite TLS_NULL_WITH_NULL_NULL =
		new CipherSuite(0x0000, "TLS_NULL_WITH_NULL_NULL", 0, "NullCipher", 0, null);

	/**
	 * With 0 bytes of key material the write keys are empty, so createCipher returns the cipher
	 * without initializing it; "NullCipher" matches neither DES nor AES, so the IV length is 0.
	 */
	CipherSuite TLS_RSA_WITH_NULL_MD5 =
		new CipherSuite(0x0001, "TLS_RSA_WITH_NULL_MD5", 6, "NullCipher", 0, "MD5");
	CipherSuite TLS_RSA_WITH_NULL_SHA =
		new CipherSuite(0x0002, "TLS_RSA_WITH_NULL_SHA", 6, "NullCipher", 0, "SHA");
	/**
	 * This suite is exportable, so its key block is 2 * (16 + 5 + 0) = 42 bytes, and each 5-byte
	 * key is then expanded to getCipherKeyLength() = 16 bytes for RC4.
	 */
	CipherSuite TLS_RSA_EXPORT_WITH_RC4_40_MD5 =
		new CipherSuite(0x0003, "TLS_RSA_EXPORT_WITH_RC4_40_MD5", 7, "RC4", 5, "MD5");
	CipherSuite TLS_RSA_WITH_RC4_128_MD5 =
		new CipherSuite(0x0004, "TLS_RSA_WITH_RC4_128_MD5", 6, "RC4", 16, "MD5");
	CipherSuite TLS_RSA_WITH_RC4_128_SHA =
		new CipherSuite(0x0005, "TLS_RSA_WITH_RC4_128_SHA", 6, "RC4", 16, "SHA");
	/**
	 * The DES export path takes 5 bytes per key from a 2 * (20 + 5 + 0) = 50-byte block, expands
	 * each key to 8 bytes, and derives the 8-byte IVs separately.
	 */
	CipherSuite TLS_RSA_EXPORT_WITH_DES40_CBC_SHA =
		new CipherSuite(0x0008, "TLS_RSA_EXPORT_WITH_DES40_CBC_SHA", 7, "DES", 5, "SHA");
	/**
	 * Its parameters match the 0x0008 suite, so apart from the tag both derive the same keys.
	 */
	CipherSuite TLS_RSA_EXPORT_WITH_DES_40_CBC_SHA =
		new CipherSuite(0xFF08, "TLS_RSA_EXPORT_WITH_DES_40_CBC_SHA", 7, "DES", 5, "SHA");
	CipherSuite TLS_RSA_WITH_DES_CBC_SHA =
		new CipherSuite(0x0009, "TLS_RSA_WITH_DES_CBC_SHA", 6, "DES", 8, "SHA");
	/**
	 * The IV length is 8 because "DESede" starts with "DES", so the key block is 2 * (20 + 24 + 8)
	 * = 104 bytes.
	 */
	CipherSuite TLS_RSA_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x000A, "TLS_RSA_WITH_3DES_EDE_CBC_SHA", 6, "DESede", 24, "SHA");

	/**
	 * Codes 2, 3 and 4 map to certificate type "DSS".
	 */
	CipherSuite TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA =
		new CipherSuite(0x0011, "TLS_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 3, "DES", 5, "SHA");
	CipherSuite TLS_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA =
		new CipherSuite(0xFF11, "TLS_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA", 3, "DES", 5, "SHA");
	CipherSuite TLS_DHE_DSS_WITH_DES_CBC_SHA =
		new CipherSuite(0x0012, "TLS_DHE_DSS_WITH_DES_CBC_SHA", 2, "DES", 8, "SHA");
	CipherSuite TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x0013, "TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 2, "DESede", 24, "SHA");
	CipherSuite TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA =
		new CipherSuite(0x0014, "TLS_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", 11, "DES", 5, "SHA");
	CipherSuite TLS_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA =
		new CipherSuite(0xFF14, "TLS_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA", 11, "DES", 5, "SHA");
	CipherSuite TLS_DHE_RSA_WITH_DES_CBC_SHA =
		new CipherSuite(0x0015, "TLS_DHE_RSA_WITH_DES_CBC_SHA", 10, "DES", 8, "SHA");
	CipherSuite TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x0016, "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", 10, "DESede", 24, "SHA");

	/**
	 * Codes 1 and 9 map to "Anonymous".
	 */
	CipherSuite TLS_DH_anon_EXPORT_WITH_RC4_40_MD5 =
		new CipherSuite(0x0017, "TLS_DH_anon_EXPORT_WITH_RC4_40_MD5", 9, "RC4", 5, "MD5");
	CipherSuite TLS_DH_anon_WITH_RC4_128_MD5 =
		new CipherSuite(0x0018, "TLS_DH_anon_WITH_RC4_128_MD5", 1, "RC4", 16, "MD5");
	CipherSuite TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA =
		new CipherSuite(0x0019, "TLS_DH_anon_EXPORT_WITH_DES40_CBC_SHA", 9, "DES", 5, "SHA");
	CipherSuite TLS_DH_anon_EXPORT_WITH_DES_40_CBC_SHA =
		new CipherSuite(0xFF19, "TLS_DH_anon_EXPORT_WITH_DES_40_CBC_SHA", 9, "DES", 5, "SHA");
	CipherSuite TLS_DH_anon_WITH_DES_CBC_SHA =
		new CipherSuite(0x001A, "TLS_DH_anon_WITH_DES_CBC_SHA", 1, "DES", 8, "SHA");
	CipherSuite TLS_DH_anon_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x001B, "TLS_DH_anon_WITH_3DES_EDE_CBC_SHA", 1, "DESede", 24, "SHA");

	/**
	 * AES gives a 16-byte IV, so the block is 2 * (20 + 16 + 16) = 104 bytes.
	 */
	CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA =
		new CipherSuite(0x002F, "TLS_RSA_WITH_AES_128_CBC_SHA", 6, "AES", 16, "SHA");
	/**
	 * Here the block is 2 * (20 + 32 + 16) = 136 bytes.
	 */
	CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA =
		new CipherSuite(0x0035, "TLS_RSA_WITH_AES_256_CBC_SHA", 6, "AES", 32, "SHA");

	/**
	 * Code 5 is the only code that maps to "ECDSA".
	 */
	CipherSuite TLS_ECDH_ECDSA_WITH_NULL_SHA =
		new CipherSuite(0x0047, "TLS_ECDH_ECDSA_WITH_NULL_SHA", 5, "NullCipher", 0, "SHA");
	CipherSuite TLS_ECDH_ECDSA_WITH_RC4_128_SHA =
		new CipherSuite(0x0048, "TLS_ECDH_ECDSA_WITH_RC4_128_SHA", 5, "RC4", 16, "SHA");
	CipherSuite TLS_ECDH_ECDSA_WITH_DES_CBC_SHA =
		new CipherSuite(0x0049, "TLS_ECDH_ECDSA_WITH_DES_CBC_SHA", 5, "DES", 8, "SHA");
	CipherSuite TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x004A, "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA", 5, "DESede", 24, "SHA");
	/**
	 * Code 12 has no case of its own in getCertificateType, so the default returns "RSA".
	 */
	CipherSuite TLS_ECDH_RSA_WITH_RC4_128_SHA =
		new CipherSuite(0x004E, "TLS_ECDH_RSA_WITH_RC4_128_SHA", 12, "RC4", 16, "SHA");
	CipherSuite TLS_ECDH_RSA_WITH_DES_CBC_SHA =
		new CipherSuite(0x004F, "TLS_ECDH_RSA_WITH_DES_CBC_SHA", 12, "DES", 8, "SHA");
	CipherSuite TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite(0x0050, "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", 12, "DESede", 24, "SHA");
	CipherSuite TLS_ECDH_ECDSA_EXPORT_WITH_RC4_40_SHA =
		new CipherSuite(0x0057, "TLS_ECDH_ECDSA_EXPORT_WITH_RC4_40_SHA", 5, "RC4", 5, "SHA");
	/**
	 * The 7 bytes of key material are expanded to 16, as for every exportable RC4 suite.
	 */
	CipherSuite TLS_ECDH_ECDSA_EXPORT_WITH_RC4_56_SHA =
		new CipherSuite(0x0058, "TLS_ECDH_ECDSA_EXPORT_WITH_RC4_56_SHA", 5, "RC4", 7, "SHA");

	/**
	 * "EXPORT1024" contains "EXPORT", so this suite takes the export path even though its 8-byte
	 * DES key keeps its length after expansion.
	 */
	CipherSuite TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA =
		new CipherSuite(0x0062, "TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA", 8, "DES", 8, "SHA");
	CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA =
		new CipherSuite(0x0063, "TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", 4, "DES", 8, "SHA");
	CipherSuite TLS_RSA_EXPORT1024_WITH_RC4_56_SHA =
		new CipherSuite(0x0064, "TLS_RSA_EXPORT1024_WITH_RC4_56_SHA", 8, "RC4", 7, "SHA");
	CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA =
		new CipherSuite(0x0065, "TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", 4, "RC4", 7, "SHA");
	/**
	 * Its name lacks "EXPORT", so despite its tag it is not exportable and uses its 16 bytes of
	 * key material directly.
	 */
	CipherSuite TLS_DHE_DSS_WITH_RC4_128_SHA =
		new CipherSuite(0x0066, "TLS_DHE_DSS_WITH_RC4_128_SHA", 2, "RC4", 16, "SHA");
}
