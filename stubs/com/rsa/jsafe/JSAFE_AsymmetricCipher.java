/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had. Only the members that
 * the library calls are here; they do real RSA through the JDK's "RSA/ECB/PKCS1Padding" and
 * "RSA/ECB/NoPadding" ciphers on the "Java" device.
 */
package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

/**
 * Maps two toolkit transformation names onto JDK RSA ciphers and runs them in one shot: an init
 * call builds a JDK RSA key from the key data's first two arrays (modulus, exponent), read as
 * unsigned numbers, and clears the buffer. Update calls only buffer bytes and return empty arrays.
 * A final call, which needs an earlier init, sends the whole buffer through one doFinal, empties
 * the buffer, and rethrows JDK failures as toolkit exceptions.
 */
public final class JSAFE_AsymmetricCipher {
    private final String transformation;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private Cipher cipher;

    private JSAFE_AsymmetricCipher(String transformation) {
        this.transformation = transformation;
    }

    public static JSAFE_AsymmetricCipher getInstance(String transformation, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (!"Java".equals(device)) {
            throw new JSAFE_InvalidParameterException("unknown device " + device);
        }
        if (transformation.equals("RSA/PKCS1Block02Pad")) {
            return new JSAFE_AsymmetricCipher("RSA/ECB/PKCS1Padding");
        }
        if (transformation.equals("RSA/NoPad")) {
            return new JSAFE_AsymmetricCipher("RSA/ECB/NoPadding");
        }
        throw new JSAFE_UnimplementedException(transformation);
    }

    public void encryptInit(JSAFE_PublicKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        byte[][] data = key.getKeyData();
        init(Cipher.ENCRYPT_MODE, new RSAPublicKeySpec(new BigInteger(1, data[0]), new BigInteger(1, data[1])), random);
    }

    public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        byte[][] data = key.getKeyData("RSAPrivateKey");
        init(Cipher.DECRYPT_MODE, new RSAPrivateKeySpec(new BigInteger(1, data[0]), new BigInteger(1, data[1])),
                new SecureRandom());
    }

    private void init(int mode, Object spec, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key key = spec instanceof RSAPublicKeySpec ? factory.generatePublic((RSAPublicKeySpec) spec)
                    : factory.generatePrivate((RSAPrivateKeySpec) spec);
            cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key, random);
            input.reset();
        } catch (InvalidKeySpecException | InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }

    public byte[] encryptUpdate(byte[] data, int offset, int length)
            throws JSAFE_InputException, JSAFE_InvalidUseException {
        input.write(data, offset, length);
        return new byte[0];
    }

    public byte[] decryptUpdate(byte[] data, int offset, int length)
            throws JSAFE_InputException, JSAFE_InvalidUseException {
        input.write(data, offset, length);
        return new byte[0];
    }

    public byte[] encryptFinal() throws JSAFE_InputException, JSAFE_InvalidUseException {
        try {
            return finish();
        } catch (JSAFE_PaddingException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    public byte[] decryptFinal() throws JSAFE_InputException, JSAFE_InvalidUseException, JSAFE_PaddingException {
        return finish();
    }

    private byte[] finish() throws JSAFE_InputException, JSAFE_PaddingException {
        try {
            return cipher.doFinal(input.toByteArray());
        } catch (BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InputException(e.getMessage());
        } finally {
            input.reset();
        }
    }
}
