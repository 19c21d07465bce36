/*
 * Resolves a curve name or dotted OID through the library's named-curve table and wraps the result
 * in a private ECParams whose identity is its OID. byName maps "ImplicitlyCA" to sect163k1, turns
 * the name into an OID, fetches the X9 parameters by that OID and builds a new domain object on
 * every call.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECParams;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * The named curves, looked up by name ("sect163k1") or dotted OID. "ImplicitlyCA" names the
 * library's default curve, sect163k1.
 */
public final class CurveList {

    private CurveList() {
    }

    public static ECParams byName(String name) {
        String curve = name.equals("ImplicitlyCA") ? "sect163k1" : name;
        // A leading digit means a dotted OID such as "1.3.132.0.1", anything else a curve name; an
        // empty name makes charAt throw, and an unknown name gives a null OID that falls through
        // to the exception below.
        ASN1ObjectIdentifier oid = Character.isDigit(curve.charAt(0))
            ? new ASN1ObjectIdentifier(curve) : ECNamedCurveTable.getOID(curve);
        X9ECParameters x9 = oid == null ? null : ECNamedCurveTable.getByOID(oid);
        if (x9 == null)
            throw new IllegalArgumentException("unknown curve " + name);
        // The stored name is looked up again by OID, so a curve requested by OID still prints as
        // its name in toString.
        return new Curve(ECNamedCurveTable.getName(oid), oid.getId(), new ECDomainParameters(x9));
    }

    private static final class Curve implements ECParams {

        private final String name;
        private final String oid;
        private final ECDomainParameters domain;

        Curve(String name, String oid, ECDomainParameters domain) {
            this.name = name;
            this.oid = oid;
            this.domain = domain;
        }

        public String getOID() {
            return oid;
        }

        /**
         * Rebuilt from N on each call, unsigned, so no leading sign byte is added.
         */
        public byte[] getPointOrder() {
            return BigIntegers.asUnsignedByteArray(domain.getN());
        }

        public ECDomainParameters getDomain() {
            return domain;
        }

        /**
         * Equality and hash use only the dotted OID, so two lookups of one curve, by name or by
         * OID, are equal although each holds its own domain object.
         */
        public boolean equals(Object obj) {
            return obj instanceof ECParams && oid.equals(((ECParams) obj).getOID());
        }

        public int hashCode() {
            return oid.hashCode();
        }

        public String toString() {
            return name;
        }
    }
}
