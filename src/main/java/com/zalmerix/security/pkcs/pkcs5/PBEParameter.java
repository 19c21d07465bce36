/*
 * Holds the salt and iteration count of password-based encryption, read from or written to a
 * SEQUENCE of an OCTET STRING followed by an INTEGER.
 */
package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;

/**
 * PKCS#5 PBEParameter ::= SEQUENCE { salt OCTET STRING (8 bytes), iterationCount INTEGER }.
 */
public class PBEParameter extends ASN1Sequence {

    /**
     * The default constructor leaves these empty until decodeContents fills them.
     */
    private ASN1OctetString salt = new ASN1OctetString();
    private ASN1Integer iterationCount = new ASN1Integer();

    public PBEParameter() {
    }

    public PBEParameter(byte[] salt, int iterations) {
        this.salt = new ASN1OctetString(salt);
        iterationCount = new ASN1Integer(BigInteger.valueOf(iterations));
    }

    public byte[] getSalt() {
        return salt.toByteArray();
    }

    public int getIterationCount() {
        // intValue keeps only the low 32 bits, so an encoded count of 2^32+5 comes back as 5.
        return iterationCount.getValue().intValue();
    }

    protected void decodeContents(ASN1InputStream in)
            throws CertificateParsingException {
        salt.decode(in);
        iterationCount.decode(in);
    }

    protected void encodeContents(ASN1OutputStream out) {
        salt.encode(out);
        iterationCount.encode(out);
    }
}
