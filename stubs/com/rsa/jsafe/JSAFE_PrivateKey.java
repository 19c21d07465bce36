/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had; see JSAFE_AsymmetricCipher.
 * An RSA private key held as its "RSAPrivateKey" key data {modulus, private exponent}, unsigned big-endian bytes.
 */
package com.rsa.jsafe;

public final class JSAFE_PrivateKey {
    private byte[][] keyData;

    private JSAFE_PrivateKey() {
    }

    public static JSAFE_PrivateKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        if (!"RSA".equals(algorithm) || !"Java".equals(device)) {
            throw new JSAFE_UnimplementedException(algorithm + "/" + device);
        }
        return new JSAFE_PrivateKey();
    }

    public void setKeyData(String format, byte[][] keyData) {
        this.keyData = keyData;
    }

    public byte[][] getKeyData(String format) {
        return keyData;
    }
}
