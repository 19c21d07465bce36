package com.zalmerix.ecc.system;

import com.zalmerix.ecc.scheme.CryptoTransform;

/**
 * Gives the toolkit's engines by type and name.
 */
public final class CryptoManager {

    private CryptoManager() {
    }

    /**
     * Returns a new key factory transform for the names "KEYFAC" (EC keys) and "RSAKEYFAC" (RSA
     * public keys).
     */
    public static Object getInstance(String type, String name) {
        if (type.equals(CryptoTransform.TYPE) && (name.equals("KEYFAC") || name.equals("RSAKEYFAC")))
            return new CryptoTransform();
        throw new IllegalArgumentException(type + " " + name);
    }
}
