/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had; see JSAFE_AsymmetricCipher.
 * An RSA public key held as its key data {modulus, exponent}, unsigned big-endian bytes.
 */
package com.rsa.jsafe;

public final class JSAFE_PublicKey {
    private byte[][] keyData;

    private JSAFE_PublicKey() {
    }

    public static JSAFE_PublicKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException {
        if (!"RSA".equals(algorithm) || !"Java".equals(device)) {
            throw new JSAFE_UnimplementedException(algorithm + "/" + device);
        }
        return new JSAFE_PublicKey();
    }

    public void setKeyData(byte[][] keyData) {
        this.keyData = keyData;
    }

    public byte[][] getKeyData() {
        return keyData;
    }
}
