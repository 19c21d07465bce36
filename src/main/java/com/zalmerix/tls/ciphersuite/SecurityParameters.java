package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.MessageDigest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * The keys, IVs and MAC secrets of a connection, derived from the master
 * secret and the randoms as SSL 2.0, SSL 3.0 or TLS 1.0 prescribe, and the
 * ciphers and MACs made from them for the read and the write side.
 */
public final class SecurityParameters
{
	private static final byte[] KEY_EXPANSION = "key expansion".getBytes();
	private static final byte[] CLIENT_WRITE_KEY = "client write key".getBytes();
	private static final byte[] SERVER_WRITE_KEY = "server write key".getBytes();
	private static final byte[] IV_BLOCK = "IV block".getBytes();

	private CipherSuite suite;
	private String macName;
	private byte[] clientMacSecret, serverMacSecret;
	private byte[] clientKey, serverKey;
	private byte[] clientIV, serverIV;
	private boolean client;

	/**
	 * SSL 2.0: the master key, the challenge (the last
	 * <code>challengeLength</code> bytes of the client random) and the
	 * connection id (the server random) give the keys; each key is also the
	 * MAC secret of its side.
	 */
	public SecurityParameters(CipherSuite suite, byte[] masterKey, byte[] clientRandom,
		byte[] serverRandom, ProtocolVersion version, int challengeLength, boolean client)
		throws NoSuchAlgorithmException
	{
		this.suite = suite;
		this.client = client;
		macName = "SSL2MAC_" + suite.getMacAlgorithm();
		int keyLength = suite.getCipherKeyLength();
		byte[] material = new byte[2 * keyLength];
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (int i = 0, pos = 0; pos < material.length; i++)
		{
			md5.update(masterKey);
			md5.update((byte)('0' + i));
			md5.update(clientRandom, clientRandom.length - challengeLength, challengeLength);
			md5.update(serverRandom);
			pos = copy(md5.digest(), material, pos);
		}
		// KEY-MATERIAL-0 is the client read key, KEY-MATERIAL-1 the client write key
		serverKey = serverMacSecret = slice(material, 0, keyLength);
		clientKey = clientMacSecret = slice(material, keyLength, keyLength);
		clientIV = serverIV = new byte[0];
	}

	/**
	 * SSL 3.0 and TLS 1.0: the key block, and for an exportable suite the
	 * final keys and IVs.
	 */
	public SecurityParameters(CipherSuite suite, byte[] masterSecret, byte[] clientRandom,
		byte[] serverRandom, ProtocolVersion version, boolean client)
		throws NoSuchAlgorithmException
	{
		this.suite = suite;
		this.client = client;
		boolean tls = version.equals(ProtocolVersions.TLS10);
		if (suite.getMacAlgorithm() == null)
			macName = "NullMac";
		else if (tls)
			macName = suite.getMacAlgorithm().equals("MD5") ? "HmacMD5" : "HmacSHA1";
		else
			macName = "SSL3MAC_" + suite.getMacAlgorithm();
		boolean export = suite.isExportable();
		int macLength = suite.getMacLength();
		int keyLength = suite.getCipherKeyMaterialLength();
		int ivLength = export ? 0 : suite.getIVLength();
		int blockLength = 2 * (macLength + keyLength + ivLength);
		byte[] block = tls
			? TLS_PRF(masterSecret, KEY_EXPANSION, serverRandom, clientRandom, blockLength)
			: SSL3_PRF(masterSecret, serverRandom, clientRandom, blockLength);
		clientMacSecret = slice(block, 0, macLength);
		serverMacSecret = slice(block, macLength, macLength);
		clientKey = slice(block, 2 * macLength, keyLength);
		serverKey = slice(block, 2 * macLength + keyLength, keyLength);
		clientIV = slice(block, 2 * (macLength + keyLength), ivLength);
		serverIV = slice(block, 2 * (macLength + keyLength) + ivLength, ivLength);
		if (!export)
			return;

		int finalLength = suite.getCipherKeyLength();
		ivLength = suite.getIVLength();
		if (tls)
		{
			clientKey = TLS_PRF(clientKey, CLIENT_WRITE_KEY, clientRandom, serverRandom, finalLength);
			serverKey = TLS_PRF(serverKey, SERVER_WRITE_KEY, clientRandom, serverRandom, finalLength);
			byte[] ivBlock = TLS_PRF(new byte[0], IV_BLOCK, clientRandom, serverRandom, 2 * ivLength);
			clientIV = slice(ivBlock, 0, ivLength);
			serverIV = slice(ivBlock, ivLength, ivLength);
		}
		else
		{
			clientKey = slice(md5(clientKey, clientRandom, serverRandom), 0, finalLength);
			serverKey = slice(md5(serverKey, serverRandom, clientRandom), 0, finalLength);
			clientIV = slice(md5(new byte[0], clientRandom, serverRandom), 0, ivLength);
			serverIV = slice(md5(new byte[0], serverRandom, clientRandom), 0, ivLength);
		}
	}

	public Cipher createReadCipher() throws NoSuchAlgorithmException
	{
		return client ? createCipher(Cipher.DECRYPT_MODE, serverKey, serverIV)
			: createCipher(Cipher.DECRYPT_MODE, clientKey, clientIV);
	}

	public Cipher createWriteCipher() throws NoSuchAlgorithmException
	{
		return client ? createCipher(Cipher.ENCRYPT_MODE, clientKey, clientIV)
			: createCipher(Cipher.ENCRYPT_MODE, serverKey, serverIV);
	}

	public Mac createReadMac() throws NoSuchAlgorithmException
	{
		return createMac(macName, client ? serverMacSecret : clientMacSecret);
	}

	public Mac createWriteMac() throws NoSuchAlgorithmException
	{
		return createMac(macName, client ? clientMacSecret : serverMacSecret);
	}

	/**
	 * The TLS 1.0 PRF: P_MD5 over the first half of the secret XOR P_SHA-1
	 * over the second half, with the label and seeds as seed.
	 */
	public static byte[] TLS_PRF(byte[] secret, byte[] label, byte[] seed1, byte[] seed2, int length)
		throws NoSuchAlgorithmException
	{
		int half = (secret.length + 1) / 2;
		byte[] seed = new byte[label.length + seed1.length + seed2.length];
		copy(seed2, seed, copy(seed1, seed, copy(label, seed, 0)));
		byte[] result = pHash("HmacMD5", slice(secret, 0, half), seed, length);
		byte[] sha = pHash("HmacSHA1", slice(secret, secret.length - half, half), seed, length);
		for (int i = 0; i < length; i++)
			result[i] ^= sha[i];
		return result;
	}

	/**
	 * The SSL 3.0 key derivation: MD5(secret + SHA("A" + secret + seeds)),
	 * then with "BB", "CCC" and so on.
	 */
	public static byte[] SSL3_PRF(byte[] secret, byte[] seed1, byte[] seed2, int length)
		throws NoSuchAlgorithmException
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		MessageDigest sha = MessageDigest.getInstance("SHA");
		byte[] result = new byte[length];
		for (int i = 0, pos = 0; pos < length; i++)
		{
			for (int j = 0; j <= i; j++)
				sha.update((byte)('A' + i));
			sha.update(secret);
			sha.update(seed1);
			sha.update(seed2);
			md5.update(secret);
			pos = copy(md5.digest(sha.digest()), result, pos);
		}
		return result;
	}

	private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length)
		throws NoSuchAlgorithmException
	{
		// HMAC pads its key with zeros, so one zero byte stands for an empty secret
		Mac mac = createMac(algorithm, secret.length == 0 ? new byte[1] : secret);
		byte[] result = new byte[length];
		byte[] a = seed;
		for (int pos = 0; pos < length; )
		{
			a = mac.doFinal(a);
			mac.update(a);
			pos = copy(mac.doFinal(seed), result, pos);
		}
		return result;
	}

	private Cipher createCipher(int mode, byte[] key, byte[] iv) throws NoSuchAlgorithmException
	{
		String algorithm = suite.getCipherAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);
		if (key.length == 0)
			return cipher;
		SecretKeySpec spec = new SecretKeySpec(key, algorithm);
		try
		{
			// a stream cipher takes no IV
			if (iv.length == 0)
				cipher.init(mode, spec, (SecureRandom)null);
			else
				cipher.init(mode, spec, iv);
		}
		catch (InvalidKeyException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		}
		return cipher;
	}

	private static Mac createMac(String algorithm, byte[] secret) throws NoSuchAlgorithmException
	{
		Mac mac = Mac.getInstance(algorithm);
		if (secret.length == 0)
			return mac;
		try
		{
			mac.init(new SecretKeySpec(secret, algorithm));
		}
		catch (InvalidKeyException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		}
		return mac;
	}

	private static byte[] md5(byte[] first, byte[] second, byte[] third) throws NoSuchAlgorithmException
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(first);
		md5.update(second);
		return md5.digest(third);
	}

	private static byte[] slice(byte[] data, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	/**
	 * Copies as much of <code>data</code> as fits into <code>target</code>
	 * at <code>pos</code> and returns the position after it.
	 */
	private static int copy(byte[] data, byte[] target, int pos)
	{
		int length = Math.min(data.length, target.length - pos);
		System.arraycopy(data, 0, target, pos, length);
		return pos + length;
	}
}
