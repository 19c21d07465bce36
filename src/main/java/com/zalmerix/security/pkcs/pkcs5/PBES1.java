package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.spec.GenericKey;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * PBES1 assists in the encryption and decryption of a message using PKCS 5.
 * <p>
 * This class requires DES and MD5 algorithms to be supported to encrypt/decrypt data.
 */
public final class PBES1 {

    /**
     * Plaintext message.
     */
    private byte[] plainMessage = null;

    /**
     * Encrypted message.
     */
    private byte[] encryptedMessage = null;

    /**
     * PBE parameter.
     */
    private PBEParameter pbeParams = null;

    /**
     * Algorithm name.
     */
    private String algorithm = null;

    /**
     * Constructor.
     *
     * @param alg - algorithm
     * @param eMsg - data to encrypt
     * @param pwd - password
     * @param rnd - random
     * @param iterations - iteration count
     */
    public PBES1(String alg, byte[] eMsg, String pwd,
                 Random rnd, int iterations) {
        algorithm = alg;
        plainMessage = eMsg;

        byte[] salt = new byte[8];
        rnd.nextBytes(salt);
        pbeParams = new PBEParameter(salt, iterations);

        byte[] key = doIterations(alg, pwd, salt, iterations);
        try {
            encryptedMessage = doEncrypt(alg, eMsg, key);
        } catch (NoSuchAlgorithmException nsae) {
            // ignore
        }
    }

    /**
     * Constructor.
     *
     * @param alg - algorithm
     * @param eMsg - data to decrypt
     * @param pwd - password
     * @param params - PBE parameters
     */
    public PBES1(String alg, byte[] eMsg, String pwd, PBEParameter params) {
        algorithm = alg;
        encryptedMessage = eMsg;
        pbeParams = params;
        byte[] key = doIterations(alg, pwd, params.getSalt(), params.getIterationCount());
        try {
            plainMessage = doDecrypt(alg, eMsg, key);
        } catch (NoSuchAlgorithmException nsae) {
            // ignore
        }
    }

    /**
     * Returns the plaintext data.
     *
     * @return plain data or {@code null} if decryption failed
     */
    public byte[] getPlainMessage() {
        return plainMessage;
    }

    /**
     * Returns the encrypted data.
     *
     * @return encrypted data  or {@code null} if encryption failed
     */
    public byte[] getEncryptedMessage() {
        return encryptedMessage;
    }

    /**
     * Returns the algorithm.
     *
     * @return algorithm name
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the encryption parameters.
     *
     * @return parameters
     */
    public PBEParameter getParameters() {
        return pbeParams;
    }

    /**
     * Implementation of PKCS#5 RSA iterations, this requires the MD5
     * algorithm.
     */
    private static byte[] doIterations(String algorithm, String password,
                                       byte[] salt, int iterationCount) {

        byte[] pwdBytes = password.getBytes();
        byte[] T = null;

        for (int ii = 0; ii < iterationCount; ii++) {
            // get a digest representation
            MessageDigest d = null;
            try {
                d = MessageDigest.getInstance("MD5");
            } catch (Exception ee) {
                // should not happen
            }

            if (ii == 0) {
                d.update(pwdBytes);
                d.update(salt);
            } else {
                d.update(T);
            }
            T = d.digest();
        }
        return T;
    }

    /**
     * PKCS#5 decryption with DES and padding removal.
     */
    private byte[] doDecrypt(String algorithm, byte[] encryptedMessage, byte[] key)
            throws NoSuchAlgorithmException {

        if (encryptedMessage.length < 8) {
            throw new NullPointerException(Resources.getMessage("222"));
        }

        if ((encryptedMessage.length % 8) != 0) {
            throw new NullPointerException(Resources.getMessage("223"));
        }

        // first create the iv and keyvalue
        byte[] iv = new byte[8];
        byte[] rawVal = new byte[8];
        System.arraycopy(key, 0, rawVal, 0, 8);
        System.arraycopy(key, 8, iv, 0, 8);

        // set odd parity on the DES key bytes
        convertDESKey(rawVal);

        // build the key and initialize for decryption...
        GenericKey desKey = new GenericKey(rawVal, "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, desKey, iv);

        // get the decrypted buffer
        byte[] decryptedBuffer = cipher.update(encryptedMessage);

        // find out how much was padded
        int count = decryptedBuffer[decryptedBuffer.length - 1];
        if (count < 1 || count > 8) {
            return null;
        }

        // reduce the buffer size...
        byte[] decryptedVal = new byte[decryptedBuffer.length - count];
        System.arraycopy(decryptedBuffer, 0, decryptedVal, 0, decryptedVal.length);

        return decryptedVal;
    }

    /**
     * PKCS#5 encryption with padding and DES.
     */
    private static byte[] doEncrypt(String algorithm, byte[] plainMessage, byte[] key)
            throws NoSuchAlgorithmException {
        // calculate the count:
        byte count = (byte) (plainMessage.length % 8 == 0 ? 8 : 8 - (plainMessage.length % 8));

        byte[] rawVal = new byte[8];
        byte[] iv = new byte[8];
        byte[] pad = new byte[8];
        byte[] newPlainText = new byte[plainMessage.length + count];

        // fill in the pad...
        for (int i = 0; i < 8; i++) {
            pad[i] = count;
        }

        // first create the iv and keyvalue
        System.arraycopy(key, 0, rawVal, 0, 8);
        System.arraycopy(key, 8, iv, 0, 8);

        // set odd parity on the DES key bytes
        convertDESKey(rawVal);

        // build the key and initialize for encryption...
        GenericKey desKey = new GenericKey(rawVal, "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, desKey, iv);

        // set the data...
        System.arraycopy(plainMessage, 0, newPlainText, 0, plainMessage.length);
        System.arraycopy(pad, 0, newPlainText, plainMessage.length, count);

        // get the encrypted buffer
        return cipher.update(newPlainText);
    }

    /**
     * Sets the low bit of each DES key byte so that the byte has odd parity.
     */
    private static void convertDESKey(byte[] vals) {
        for (int ii = 0; ii < vals.length; ii++) {

            int count = 0;
            for (int jj = 0; jj < 7; jj++) {
                if (((vals[ii] >> (jj + 1)) & 0x01) != 0) {
                    count++;
                }
            }

            if ((count & 0x01) == 0) {
                // even so add 1
                vals[ii] = (byte) (vals[ii] | 0x01);
            } else {
                // odd, so remove
                vals[ii] = (byte) (vals[ii] & 0xFE);
            }
        }
    }
}
