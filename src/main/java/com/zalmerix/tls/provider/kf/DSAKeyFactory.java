package com.zalmerix.tls.provider.kf;

import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.DSAPrivateKeyImpl;
import com.zalmerix.tls.provider.spec.DSAPublicKeyImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * This the DSA key factory that converts a byte[] into a PrivateKey or
 * PublicKey.
 */
public final class DSAKeyFactory extends KeyFactory {

	public DSAKeyFactory() {
	
	}

    /**
     * Create a private key from the byte array.
     */
    public PrivateKey createPrivateKey(byte[] data, String encoding) {

		DSAPrivateKeySpec spec = null;

		try {

			// With a null encoding, PKCS#8 is tried first, and the OpenSSL form only if that
			// produced no spec.
			if ("dsa_pkcs8".equals(encoding) || encoding == null)
            	spec = decodePKCS8DSAPrivateKey(data);

			// check for OpenSSL DSA Private Key file
			if("dsa_openssl_asn1".equals(encoding)
					|| encoding == null
					&& spec == null)
	            spec = decodePEMDSAPrivateKey(data);

            // Null is returned when the encoding names neither supported form or when decoding
            // yields no spec.
            if (spec == null)
				return null;

            return new DSAPrivateKeyImpl(spec.getP(), spec.getQ(),
				spec.getG(), spec.getX());

		}catch (CertificateParsingException e) {

            return null;
        }
    }

    /**
     * Create a public key from the byte array.
     */
    public PublicKey createPublicKey(byte[] data, String encoding) {

        try {

            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();

            info.decode(data);

            // The encoding argument is ignored; data must hold a SubjectPublicKeyInfo structure.
            DSAPublicKeySpec spec = info.getDSAKeySpec();
            return new DSAPublicKeyImpl(spec.getP(), spec.getQ(),
				spec.getG(), spec.getY());

        } catch (CertificateParsingException e) {

            return null;
        }
    }

    /**
     * Create a public key from the RSA modulus and public exponent.
     * This doesn't make sense for DSA since the exponent and modulus
     * are parts of the key as well as the public part of the key.
     */
    public PublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {

        // Always null, because DSA keys cannot be built from a modulus and an exponent.
        return null;
    }
}
