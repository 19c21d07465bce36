/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had; see JSAFE_AsymmetricCipher.
 */
package com.rsa.jsafe;

public class JSAFE_InvalidKeyException extends Exception {
    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }
}
