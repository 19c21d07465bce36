/*
 * Adapts a JSAFE_AsymmetricCipher to the provider's Cipher API for RSA, with PKCS#1 padding or
 * with no padding. The constructor picks the JSAFE transformation once. init turns any of four key
 * types into JSAFE keys, starts encryption or decryption, and records the mode in opmode. update
 * and doFinal read opmode to choose the encrypt or decrypt calls, so init has to succeed before
 * either is used. A key of the opposite kind to the mode is accepted by copying its key data into
 * a JSAFE key of the kind the mode needs. JSAFE exceptions are rethrown as JCA or unchecked
 * exceptions.
 */
package com.zalmerix.tls.provider.cipher;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.spec.JSAFE_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.JSAFE_RSAPublicKey;
import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class JSAFE_RSA extends Cipher implements CryptoNames {

    // implementation variables
    JSAFE_AsymmetricCipher rsa=null;
    /**
     * Holds the mode from the last init. It is assigned only after the switch completes, so an
     * init that throws leaves the previous mode in place. update and doFinal treat every value
     * other than ENCRYPT_MODE as decrypt.
     */
    int opmode;

    public JSAFE_RSA(String algorithm)
	    throws NoSuchAlgorithmException, ClassNotFoundException {
    	try{

    	    // Only these two transformation strings are accepted, matched exactly and
    	    // case-sensitively. A null algorithm fails both equals checks and reaches the
    	    // NoSuchAlgorithmException.
    	    if("RSA/ECB/PKCS1Padding".equals(algorithm)) {

                rsa = JSAFE_AsymmetricCipher.getInstance(
                    "RSA/PKCS1Block02Pad", "Java");

    	    } else if("RSA/ECB/NoPadding".equals(algorithm)) {

                rsa = JSAFE_AsymmetricCipher.getInstance(
                    "RSA/NoPad", "Java");
    	    } else {

    		    throw new NoSuchAlgorithmException();
    	    }

    	}catch (JSAFE_UnimplementedException e) {
    	    throw new NoSuchAlgorithmException(e.getMessage());
    	} catch (JSAFE_InvalidParameterException e) {
    	    throw new NoSuchAlgorithmException(e.getMessage());
    	}
    }

    /**
     * not implemented
     */
    public int getBlockSize() { return 0;}

    /**
     * not implemented
     */
    public void init(int opmode, Key key, byte[] params) {}


    /**
     * Chooses encryptInit or decryptInit by opmode and converts the key to the JSAFE form that
     * call needs. Provider JSAFE keys are unwrapped with getKey(). Standard RSAPublicKey keys are
     * rebuilt from their modulus and public exponent, and standard RSAPrivateKey keys from their
     * getEncoded() bytes. The random source is passed only to encryption.
     */
    public void init(int opmode,Key key,SecureRandom random)
	    throws InvalidKeyException {

        try{

            switch(opmode)
            {

    		case ENCRYPT_MODE: // encrypt

    		    if(key instanceof JSAFE_RSAPublicKey){

			        rsa.encryptInit(
				        ((JSAFE_RSAPublicKey)key).getKey(), random);

    		    } else if(key instanceof JSAFE_RSAPrivateKey) {

                    // A private key used for encryption is rewrapped as a JSAFE public key that
                    // holds the same key data.
                    JSAFE_PublicKey pubKey = generateFakePublicKey(
                        ((JSAFE_RSAPrivateKey)key).getKey());

                    rsa.encryptInit( pubKey, random);

    		    } else if(key instanceof java.security.interfaces.RSAPublicKey) {

                    JSAFE_RSAPublicKey pubKey = new JSAFE_RSAPublicKey(
                        ((java.security.interfaces.RSAPublicKey)key).getModulus(),
                        ((java.security.interfaces.RSAPublicKey)key).getPublicExponent()
                    );

                    rsa.encryptInit(pubKey.getKey(), random);

    	    	} else if(key instanceof java.security.interfaces.RSAPrivateKey) {

                    // The key is converted to the provider's JSAFE private key first and then
                    // copied into a public key, the same path as the branch above.
                    JSAFE_PublicKey pubKey = generateFakePublicKey(
                        new JSAFE_RSAPrivateKey(
                            ((java.security.interfaces.RSAPrivateKey)key).
                                getEncoded()).getKey()
                    );

                    rsa.encryptInit( pubKey, random);

        		} else {

    		        throw new InvalidKeyException();
    	        }

                break;

    		case DECRYPT_MODE: // decrypt

    		    if(key instanceof JSAFE_RSAPrivateKey) {

    		        rsa.decryptInit(
				        ((JSAFE_RSAPrivateKey)key).getKey());

    		    }else if(key instanceof java.security.interfaces.RSAPrivateKey) {

                    JSAFE_RSAPrivateKey privKey = new JSAFE_RSAPrivateKey(
                        ((java.security.interfaces.RSAPrivateKey)key).getEncoded()
                    );

                    rsa.decryptInit(privKey.getKey());

        		}else if(key instanceof JSAFE_RSAPublicKey) {

               	    // For decryption with a public key, that key's data is copied into a JSAFE
               	    // private key object.
               	    JSAFE_PrivateKey privKey = generateFakePrivateKey(
                        ((JSAFE_RSAPublicKey)key).getKey()
                    );

                    rsa.decryptInit( privKey);

        		}else if(key instanceof java.security.interfaces.RSAPublicKey) {

                    JSAFE_PrivateKey privKey = generateFakePrivateKey(
                        new JSAFE_RSAPublicKey(
                            ((java.security.interfaces.RSAPublicKey)key).getModulus(),
                            ((java.security.interfaces.RSAPublicKey)key).getPublicExponent()
                        ).getKey()
                    );

                    rsa.decryptInit( privKey);

        		} else {

    		        throw new InvalidKeyException();
    	        }

                break;

    	    }

    	}catch(JSAFE_InvalidUseException e) {
    	    throw new InvalidKeyException();
    	}catch(JSAFE_InvalidKeyException e) {
    	    throw new InvalidKeyException();
    	}

        this.opmode = opmode;
    }

    // key conversions, creates fake keys for this implementation
    private JSAFE_PrivateKey generateFakePrivateKey(
	    JSAFE_PublicKey pubKey)
	    throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {

    	// Reads the public key's data in its default form and stores it under the RSAPrivateKey
    	// format. An unavailable JSAFE implementation becomes JSAFE_InvalidUseException, which
    	// init maps to InvalidKeyException.
    	try{

    	    JSAFE_PrivateKey privateKey = JSAFE_PrivateKey.getInstance(
                                            "RSA", "Java");

    	    privateKey.setKeyData(
				"RSAPrivateKey", pubKey.getKeyData());

    	    return privateKey;

    	}catch (JSAFE_UnimplementedException e) {
    	    throw new JSAFE_InvalidUseException(e.getMessage());
    	}
    }

    // key conversions, creates fake keys for this implementation
    JSAFE_PublicKey generateFakePublicKey(JSAFE_PrivateKey privKey)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {

        try{

            // Works the other way round from generateFakePrivateKey: the private key's data is
            // exported in the RSAPrivateKey format and loaded into a new RSA public key object.
            JSAFE_PublicKey publicKey = JSAFE_PublicKey.getInstance(
                                            "RSA", "Java");

    	    publicKey.setKeyData(
				privKey.getKeyData("RSAPrivateKey"));

            return publicKey;

    	}catch(JSAFE_UnimplementedException e) {
    	    throw new JSAFE_InvalidUseException(e.getMessage());
		}
    }

    /**
     * Passes the range straight to the JSAFE update call for the current mode. JSAFE input and
     * usage errors become unchecked IllegalStateException, so callers handle no checked
     * exceptions.
     */
    public byte[] update(byte[] input, int inputOffset, int inputLength){

        try{

            if(opmode == ENCRYPT_MODE) {
                return rsa.encryptUpdate(input,inputOffset,inputLength);
            } else { // DECRYPT_MODE
                return rsa.decryptUpdate(input,inputOffset,inputLength);
            }

        }catch(JSAFE_InputException e) {
    		throw new IllegalStateException(e.getMessage());
    	} catch(JSAFE_InvalidUseException e) {
    		throw new IllegalStateException(e.getMessage());
    	}
    }
    public byte[] update(byte[] input){

    	// Covers the whole array. A null input throws NullPointerException at input.length.
    	return update(input, 0, input.length);
    }

    public byte[] doFinal(byte[] input, int inputOffset, int inputLength) {

	    // Holds the update output and the final output in one buffer. 1024 is only the starting
	    // capacity, and the buffer grows for larger results.
	    ByteArrayOutputStream output = new ByteArrayOutputStream(1024);

    	// ByteArrayOutputStream.write(byte[]) is declared through OutputStream to throw
    	// IOException, which is why that checked exception must be caught below.
    	try{

    	    if(opmode == ENCRYPT_MODE){

        		// Update runs before encryptFinal so that this call's input is part of the single
        		// result returned.
        		output.write(rsa.encryptUpdate(input, inputOffset, inputLength));

        		output.write(rsa.encryptFinal());

    	    }else{ // DECRYPT_MODE

        		output.write(rsa.decryptUpdate(input, inputOffset, inputLength));

        		output.write(rsa.decryptFinal());
    	    }

    	} catch(IOException e){

    	} catch(JSAFE_InputException iie) {

    		throw new IllegalStateException(iie.getMessage());

    	} catch(JSAFE_InvalidUseException ie) {

    		throw new IllegalStateException();

    	} catch(JSAFE_PaddingException pe) {

    		// Padding errors are reported as IllegalStateException with no message.
    		throw new IllegalStateException();
    	}

    	// Returns a new array, which is empty if neither JSAFE call produced output.
    	return output.toByteArray();


    }
}
