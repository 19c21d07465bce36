package weblogic.jce;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Gives the JCE cipher of the installed providers for a transformation.
 */
public final class WLCipher {
	private WLCipher() {
	}

	public static Cipher getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(transformation);
	}
}
