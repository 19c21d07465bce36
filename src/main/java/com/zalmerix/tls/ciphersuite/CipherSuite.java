package com.zalmerix.tls.ciphersuite;

import java.io.Serializable;

/**
 * A cipher suite: its tag, name, key agreement, bulk cipher and MAC.
 * <p>
 * Key agreement codes: 1 DH_anon, 2 DHE_DSS, 3 DHE_DSS_EXPORT,
 * 4 DHE_DSS_EXPORT1024, 5 ECDH_ECDSA, 6 RSA, 7 RSA_EXPORT, 8 RSA_EXPORT1024,
 * 9 DH_anon_EXPORT, 10 DHE_RSA, 11 DHE_RSA_EXPORT, 12 ECDH_RSA.
 * An exportable suite has "EXPORT" in its name.
 */
public final class CipherSuite implements Serializable
{
	private int tag;
	private String description;
	private int keyAgreement;
	private String cipher;
	private int keyMaterialLength;
	private String mac;

	/**
	 * @param cipher the bulk cipher: "RC4", "DES", "DESede", "AES" or "NullCipher"
	 * @param keyMaterialLength the bytes of each write key taken from the key block
	 * @param mac the MAC hash: "MD5", "SHA", or null for no MAC
	 */
	CipherSuite(int tag, String description, int keyAgreement, String cipher,
		int keyMaterialLength, String mac)
	{
		this.tag = tag;
		this.description = description;
		this.keyAgreement = keyAgreement;
		this.cipher = cipher;
		this.keyMaterialLength = keyMaterialLength;
		this.mac = mac;
	}

	public int getTag()
	{
		return tag;
	}

	public String getDescription()
	{
		return description;
	}

	public String toString()
	{
		return description;
	}

	public int getKeyAgreementAlgorithm()
	{
		return keyAgreement;
	}

	/**
	 * Returns "Anonymous", "DSS", "ECDSA", "RSA", or "None" for the null suite.
	 */
	public String getCertificateType()
	{
		switch (keyAgreement)
		{
		case 0:
			return "None";
		case 1:
		case 9:
			return "Anonymous";
		case 2:
		case 3:
		case 4:
			return "DSS";
		case 5:
			return "ECDSA";
		default:
			return "RSA";
		}
	}

	public boolean isExportable()
	{
		return description.indexOf("EXPORT") >= 0;
	}

	public String getCipherAlgorithm()
	{
		return cipher;
	}

	public String getMacAlgorithm()
	{
		return mac;
	}

	public int getMacLength()
	{
		return mac == null ? 0 : mac.equals("MD5") ? 16 : 20;
	}

	/**
	 * Returns the length of each write key as the cipher uses it, after the
	 * export expansion.
	 */
	public int getCipherKeyLength()
	{
		if (!isExportable())
			return keyMaterialLength;
		return cipher.equals("RC4") ? 16 : 8;
	}

	/**
	 * Returns the length of each write key in the key block; in SSL 2.0, the
	 * secret part of the master key.
	 */
	public int getCipherKeyMaterialLength()
	{
		return keyMaterialLength;
	}

	/**
	 * Returns the IV length, which is the cipher's block size.
	 */
	public int getIVLength()
	{
		if (cipher.startsWith("DES"))
			return 8;
		return cipher.equals("AES") ? 16 : 0;
	}
}
