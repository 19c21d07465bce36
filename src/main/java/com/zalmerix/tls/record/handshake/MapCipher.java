package com.zalmerix.tls.record.handshake;

/**
 * Maps the SSL 2.0 cipher kinds to the TLS cipher suites with the same
 * cipher: RC4_128_WITH_MD5 and RC4_128_EXPORT40_WITH_MD5.
 */
final class MapCipher
{
	private static final int[] TLS = { 0x0004, 0x0003 };
	private static final int[] SSL2 = { 0x010080, 0x020080 };

	private MapCipher()
	{
	}

	/**
	 * Returns 1 if the TLS suite has an SSL 2.0 twin, else 0.
	 */
	static int isSSL2Cipher(int tag)
	{
		return mapCipherToSSL2(tag) == -1 ? 0 : 1;
	}

	/**
	 * Returns the TLS tag of an SSL 2.0 cipher kind, or -1.
	 */
	static int mapCipherToTLS(int kind)
	{
		return map(kind, SSL2, TLS);
	}

	/**
	 * Returns the SSL 2.0 cipher kind of a TLS tag, or -1.
	 */
	static int mapCipherToSSL2(int tag)
	{
		return map(tag, TLS, SSL2);
	}

	private static int map(int value, int[] from, int[] to)
	{
		for (int i = 0; i < from.length; i++)
			if (from[i] == value)
				return to[i];
		return -1;
	}
}
