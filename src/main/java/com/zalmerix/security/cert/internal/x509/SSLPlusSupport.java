/*
 * Turns PEM text into certificates and private keys. readText pulls the whole stream into one
 * string, the PEM pattern finds each labelled block, and the MIME Base64 decoder turns each block
 * body into DER. getLocalIdentity parses certificates with X509V3CertImpl and gives the one key
 * block to readKey, which chooses a decoder by the block label. getTrustedCertificates keeps only
 * CERTIFICATE blocks. Both methods throw KeyManagementException when parsing fails or when the
 * input yields nothing usable.
 */
package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.sslplus.EncryptedPrivateKey;
import com.zalmerix.tls.provider.KeyFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads local identities and trusted certificates from PEM text.
 */
public final class SSLPlusSupport
{
	/**
	 * The backreference \1 makes a block end only at an END line with the same label. DOTALL lets
	 * the body span lines, and the lazy match stops at the first such END, so each block is found
	 * separately.
	 */
	private static final Pattern PEM =
		Pattern.compile("-----BEGIN ([A-Z ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

	private SSLPlusSupport()
	{
	}

	/**
	 * Reads a certificate chain, end entity first, and one private key:
	 * ENCRYPTED PRIVATE KEY (decrypted with the password), PRIVATE KEY,
	 * RSA PRIVATE KEY, DSA PRIVATE KEY or EC PRIVATE KEY.
	 *
	 * @return the certificates, then the key
	 */
	public static Vector getLocalIdentity(InputStream in, char[] password)
		throws KeyManagementException
	{
		Vector identity = new Vector();
		PrivateKey key = null;
		Matcher pem = PEM.matcher(readText(in));
		try
		{
			while (pem.find())
			{
				byte[] der = Base64.getMimeDecoder().decode(pem.group(2));
				// A certificate is accepted only before the key. A CERTIFICATE block after the
				// key, or a second key, reaches the last branch and fails with the block's label.
				if (pem.group(1).equals("CERTIFICATE") && key == null)
					identity.addElement(new X509V3CertImpl(der));
				else if (key == null)
					key = readKey(pem.group(1), der, password);
				else
					throw new KeyManagementException(pem.group(1));
			}
		}
		catch (KeyManagementException e)
		{
			// Rethrown as is, so it is not rewrapped by the general handler below.
			throw e;
		}
		catch (Exception e)
		{
			// Bad Base64, certificate parse errors and key decoding errors all end up here,
			// reported through their toString.
			throw new KeyManagementException(e.toString());
		}
		if (identity.isEmpty() || key == null)
			throw new KeyManagementException("No certificate and private key");
		// The key goes last, so a caller finds the chain at indexes 0 to size-2 and the key at
		// size-1.
		identity.addElement(key);
		return identity;
	}

	/**
	 * Reads the certificates of a PEM text.
	 */
	public static X509Certificate[] getTrustedCertificates(InputStream in)
		throws KeyManagementException
	{
		Vector certificates = new Vector();
		Matcher pem = PEM.matcher(readText(in));
		try
		{
			// Blocks with any other label, such as keys, are skipped.
			while (pem.find())
				if (pem.group(1).equals("CERTIFICATE"))
					certificates.addElement(new X509V3CertImpl(Base64.getMimeDecoder().decode(pem.group(2))));
		}
		catch (Exception e)
		{
			throw new KeyManagementException(e.toString());
		}
		if (certificates.isEmpty())
			throw new KeyManagementException("No certificate");
		X509Certificate[] result = new X509Certificate[certificates.size()];
		certificates.copyInto(result);
		return result;
	}

	private static PrivateKey readKey(String type, byte[] der, char[] password) throws Exception
	{
		if (type.equals("ENCRYPTED PRIVATE KEY"))
		{
			EncryptedPrivateKey encrypted = new EncryptedPrivateKey();
			encrypted.decode(der);
			der = encrypted.getPrivateKey(new String(password));
			// The decrypted bytes are a PKCS#8 PrivateKeyInfo, so relabelling lets the next branch
			// decode them.
			type = "PRIVATE KEY";
		}
		if (type.equals("PRIVATE KEY"))
		{
			PrivateKeyInfo info = new PrivateKeyInfo();
			info.decode(der);
			return info.getPrivateKey();
		}
		if (type.equals("RSA PRIVATE KEY"))
			return KeyFactory.getInstance("RSA").createPrivateKey(der, KeyFactory.ENC_RSA_PKCS1);
		if (type.equals("DSA PRIVATE KEY"))
			return KeyFactory.getInstance("DSA").createPrivateKey(der, KeyFactory.ENC_DSA_OPENSSL_DER);
		if (type.equals("EC PRIVATE KEY"))
			return KeyFactory.getInstance("ECDSA").createPrivateKey(der, KeyFactory.ENC_ECC_SEC1);
		// The label is none of the supported key types.
		throw new KeyManagementException(type);
	}

	private static String readText(InputStream in) throws KeyManagementException
	{
		try
		{
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			in.transferTo(text);
			// ISO-8859-1 maps every byte to exactly one char, so no input fails to decode before
			// the pattern runs.
			return text.toString("ISO-8859-1");
		}
		catch (IOException e)
		{
			throw new KeyManagementException(e.toString());
		}
	}
}
