/*
 * Decodes elliptic-curve private and public keys from bytes into provider key objects, using one
 * CryptoTransform key decoder from CryptoManager. Each create method first strips a DER wrapper
 * when one is present: PKCS#8, optionally followed by SEC1, for private keys, and
 * SubjectPublicKeyInfo for public keys. It then reinitialises the shared transform with the target
 * key interface and the fixed sect163k1 curve parameters before decoding. The key interface Class
 * objects are loaded once and cached in static fields.
 */
package com.zalmerix.tls.provider.kf;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.security.sslplus.SEC1PrivateKey;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;

public final class ECCpresso_ECKeyFactory extends KeyFactory {

	/**
	 * Every key from this factory is decoded against this one named curve.
	 */
	private static final ECParams params
        = CurveList.byName("sect163k1");

    private CryptoTransform keyFactory;

    public ECCpresso_ECKeyFactory() {

        // Applied to the configuration from SystemConfig.getConfig() each time a factory is built,
        // before the decoder is obtained.
        SystemConfig.getConfig().setPtCompression(2);
        keyFactory = (CryptoTransform)CryptoManager.
            getInstance(CryptoTransform.TYPE, "KEYFAC");
    }

    /**
     * Create a private key from the byte array.
     */
    public PrivateKey createPrivateKey(byte[] data, String encoding) {

		// First check for a PKCS8 structure
        if(data[0] == 0x30
				&& (data[2] == 0x02 || data[3] == 0x02)){

			// 0x30 is the DER SEQUENCE tag and 0x02 the INTEGER tag. The INTEGER sits at index 2
			// when the length takes one byte (30 46 02 ...) and at index 3 when it takes two (30
			// 81 87 02 ...).
			try{

                PrivateKeyInfo info = new PrivateKeyInfo();
                info.decode(data);

				// data is replaced only after decode succeeds, so a parse failure leaves the
				// original bytes to be decoded directly.
				data = info.getRawKey();

				// Check for SEC1 structure
				if("ecc_sec1".equals(encoding)) {

            		// data is replaced by the inner SEC1 raw key.
            		SEC1PrivateKey sec1Key = new SEC1PrivateKey();
            		// If SEC1 decoding throws, data keeps the inner PKCS#8 key bytes assigned
            		// above.
            		sec1Key.decode(data);

            		data = sec1Key.getRawKey();
				}

			}catch(CertificateParsingException e) {}
		}

    ECKey ecKey = null;

	// 5 selects key decoding for the given key class and curve
	keyFactory.init(5, 
		new Object[]{ecPrivateKeyClass
		     == null ? (ecPrivateKeyClass =
             classForName("com.zalmerix.ecc.interfaces.ECPrivateKey"))
			 : ecPrivateKeyClass, params}, null);

    // The init just above is needed because the transform is shared and createPublicKey
    // reinitialises it for public keys.
    ecKey = (ECKey)keyFactory.transformToObject(data, 0, data.length, true);

    return new ECCpresso_ECPrivateKey( (ECPrivateKeySpec)ecKey );
    }

    /**
     * Create a public key from the byte array.
     */
    public PublicKey createPublicKey(byte[] data, String encoding) {

        // Any of the three conditions triggers a SubjectPublicKeyInfo unwrap, including a non-X509
        // encoding whose data starts with 0x30. On failure the bytes are passed on unchanged.
        if(encoding == null || encoding.equals("X509") || data[0] == 0x30){
            try {

                SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();

                info.decode(data);

                data = info.getKey();

            } catch (CertificateParsingException e) {
                ;
            }
        }

        ECKey ecKey = null;

		keyFactory.init(5, 
			new Object[]{ecPublicKeyClass
		     	== null ? (ecPublicKeyClass =
		        classForName("com.zalmerix.ecc.interfaces.ECPublicKey")) 
			 	: ecPublicKeyClass, params}, null);
		
        ecKey = (ECKey)
			keyFactory.transformToObject(data, 0, data.length, true);

        return new ECCpresso_ECPublicKey((ECPublicKeySpec)ecKey);
    }

    /**
     * Create a public key from a modulus and public exponent.
     * This doesn't make sense for EC keys, so null is returned.
     */
    public PublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {

        return null;
    }
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the create methods
     * declare no checked exception.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Both fields are filled on first use by the create methods and reused after that.
     */
    static Class ecPrivateKeyClass;
    static Class ecPublicKeyClass;
}
