/*
 * Supplies RSA keys backed by the provider's JSAFE key classes. PKCS#8 private keys are handed to
 * JSAFE_RSAPrivateKey as they are. PKCS#1 private keys are first decoded into CRT components.
 * Public keys are built from encoded bytes or from modulus and exponent.
 */
package com.zalmerix.tls.provider.kf;

import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.JSAFE_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.JSAFE_RSAPublicKey;
import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.RSAPrivateCrtKeySpec;

public final class JSAFE_RSAKeyFactory extends KeyFactory {

    public JSAFE_RSAKeyFactory() {

        // Requesting a JSAFE cipher here makes construction fail with NoClassDefFoundError when
        // the JSAFE classes are absent. The JSAFE lookup exceptions are ignored.
        try{

            JSAFE_AsymmetricCipher.getInstance(
                "RSA/PKCS1Block02Pad","Java");

        }catch (NoClassDefFoundError cnf) {
            throw cnf;
        }catch (JSAFE_UnimplementedException e) {}
        catch (JSAFE_InvalidParameterException e) {}
    }

    /**
     * Create a private key from the byte array.
     */
    public PrivateKey createPrivateKey(byte[] data, String encoding) {

        // A null encoding means PKCS#8. Unrecognised encodings return null.
        if(encoding == null || encoding.equals("pkcs8")){
            return new JSAFE_RSAPrivateKey(data);
        } else if(encoding.equals("rsa_pkcs1")){

    	    try{

    	        RSAPrivateCrtKeySpec spec = decodePKCS1RSAPrivateKey(data);

                return new JSAFE_RSAPrivateKey(
                    spec.getModulus(), spec.getPublicExponent(),
                    spec.getPrivateExponent(), spec.getPrimeP(),
                    spec.getPrimeQ(), spec.getPrimeExponentP(),
                    spec.getPrimeExponentQ(), spec.getCrtCoefficient()
                );

    	    } catch (CertificateParsingException e) {
      	        // A PKCS#1 parse failure yields null, the same result as an unrecognised encoding.
      	        return null;
    	    }
    	}

    	return null;
    }

    /**
     * Create a public key from the byte array.
     */
    public PublicKey createPublicKey(byte[] data, String encoding) {

        return new JSAFE_RSAPublicKey( data);
    }

    /**
     * Create a public key from the RSA modulus and public exponent.
     */
    public PublicKey createPublicKey(BigInteger modulus, BigInteger exponent) {

        return new JSAFE_RSAPublicKey( modulus, exponent);
    }
}
