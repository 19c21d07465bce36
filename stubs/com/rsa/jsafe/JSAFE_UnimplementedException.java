/*
 * Stand-in for the outside RSA toolkit (com.rsa.jsafe), which cannot be had; see JSAFE_AsymmetricCipher.
 */
package com.rsa.jsafe;

public class JSAFE_UnimplementedException extends Exception {
    public JSAFE_UnimplementedException(String message) {
        super(message);
    }
}
