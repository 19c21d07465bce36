package com.zalmerix.security.cert.internal.x509;

import java.security.Principal;
import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name read from its DER encoding; two are equal when their names are.
 */
public final class PrincipalImpl implements Principal {

    private final X500Principal name;

    /**
     * @param derName the DER encoding of an X.500 Name
     * @exception IllegalArgumentException if the encoding is not a Name
     */
    public PrincipalImpl(byte[] derName) {
        name = new X500Principal(derName);
    }

    public byte[] getEncoded() {
        return name.getEncoded();
    }

    public String getName() {
        return name.getName();
    }

    public boolean equals(Object other) {
        return other instanceof PrincipalImpl && name.equals(((PrincipalImpl) other).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name.toString();
    }
}
