/*
 * Builds RSA keys for the provider. Private keys come from PKCS#8 or PKCS#1 bytes through the
 * inherited decode helpers. Public keys come from encoded bytes through a CryptoTransform decoder,
 * or directly from modulus and exponent. Private-key parse errors and unrecognised encodings give
 * null instead of an exception.
 */
package com.zalmerix.tls.provider.kf;

import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.RSAPrivateCrtKeySpec;

public final class ECCpresso_RSAKeyFactory extends KeyFactory {

    /**
     * Created once per factory instance and reinitialised on every call to createPublicKey.
     */
    private CryptoTransform keyFactory =
        (CryptoTransform)CryptoManager.getInstance(
        CryptoTransform.TYPE, "RSAKEYFAC");

    /**
     * Create a private key from the byte array.
     */
    public PrivateKey createPrivateKey(byte[] data, String encoding) {

        try {
            // A null encoding is treated as PKCS#8. Any name other than pkcs8 or rsa_pkcs1 falls
            // through to return null.
            if(encoding == null || encoding.equals("pkcs8")){

                RSAPrivateCrtKeySpec spec = decodePKCS8RSAPrivateKey(data);

                // All eight CRT components are copied from the spec in constructor order.
                return new ECCpresso_RSAPrivateKey(
                    spec.getModulus(), spec.getPublicExponent(),
                    spec.getPrivateExponent(), spec.getPrimeP(),
                    spec.getPrimeQ(), spec.getPrimeExponentP(),
                    spec.getPrimeExponentQ(), spec.getCrtCoefficient());

            } else if(encoding.equals("rsa_pkcs1")){

    	        RSAPrivateCrtKeySpec spec = decodePKCS1RSAPrivateKey(data);

                return new ECCpresso_RSAPrivateKey(
                    spec.getModulus(), spec.getPublicExponent(),
                    spec.getPrivateExponent(), spec.getPrimeP(),
                    spec.getPrimeQ(), spec.getPrimeExponentP(),
                    spec.getPrimeExponentQ(), spec.getCrtCoefficient());
    	    }

    	    return null;

    	} catch (CertificateParsingException e) {

    	    return null;
    	}
    }

    /**
     * Create a public key from the byte array.
     */
    public PublicKey createPublicKey(byte[] data, String encoding) {

		// Unlike the EC factory, the init arguments hold only the RSA public key interface Class,
		// with no curve parameters. That Class is loaded once and cached in rsaPublicKeyClass.
		keyFactory.init(5, 
			new Object[]{rsaPublicKeyClass
		     	== null ? (rsaPublicKeyClass =
		        classForName("com.zalmerix.ecc.rsa.RSAPublicKey")) 
			 	: rsaPublicKeyClass}, null);
        // No exception is caught here, so anything transformToObject throws reaches the caller.
        RSAPublicKey publicKey=
            (RSAPublicKey)keyFactory.transformToObject(data, 0, 
			data.length, true);

        return new ECCpresso_RSAPublicKey(publicKey);
    }

    /**
     * Create a public key from the RSA modulus and public exponent.
     */
    public PublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {

        // Builds the key straight from the two values, with no decoding step.
        return new ECCpresso_RSAPublicKey(modulus, exponent);
    }
    /**
     * Turns a missing class into NoClassDefFoundError, so callers see an unchecked error.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class rsaPublicKeyClass;
}
