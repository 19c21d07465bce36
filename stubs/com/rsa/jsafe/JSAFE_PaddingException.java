/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had; see JSAFE_AsymmetricCipher.
 */
package com.rsa.jsafe;

public class JSAFE_PaddingException extends Exception {
    public JSAFE_PaddingException(String message) {
        super(message);
    }
}
