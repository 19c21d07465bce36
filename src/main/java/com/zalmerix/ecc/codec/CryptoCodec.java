package com.zalmerix.ecc.codec;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.sec.ECPrivateKey;

/**
 * The "ECPrivateKey" codec: writes a private scalar as a SEC1 ECPrivateKey structure naming its
 * curve, and reads it back from that structure or from the raw scalar.
 */
public class CryptoCodec {

    private static final String FORMAT = "SEC1";

    private int mode;
    private String oid;

    private CryptoCodec() {
    }

    public static CryptoCodec getInstance(String name, int codecType) {
        if (!name.equals("ECPrivateKey"))
            throw new IllegalArgumentException(name);
        return new CryptoCodec();
    }

    /**
     * Mode 1 encodes, mode 2 decodes; args holds the curve OID, or is null.
     */
    public void init(int mode, Object[] args) {
        this.mode = mode;
        oid = args == null ? null : (String) args[0];
    }

    /**
     * Decoding gives {format, curve OID (or "ImplicitlyCA", or "ECParameters" for explicit
     * parameters), scalar}; encoding gives {format, SEC1 bytes}.
     */
    public Object codecToObject(byte[] data, int offset, int length, boolean last) {
        byte[] in = Arrays.copyOfRange(data, offset, offset + length);
        try {
            if (mode == 1) {
                ASN1ObjectIdentifier curve = oid == null ? null : new ASN1ObjectIdentifier(oid);
                return new Object[] {FORMAT, new ECPrivateKey(in.length * 8, new BigInteger(1, in), curve).getEncoded()};
            }
            String curve = oid;
            if (in.length > 0 && in[0] == 0x30) {
                ECPrivateKey sec1 = ECPrivateKey.getInstance(in);
                ASN1Object params = sec1.getParametersObject();
                if (params instanceof ASN1ObjectIdentifier)
                    curve = ((ASN1ObjectIdentifier) params).getId();
                else if (params != null)
                    curve = "ECParameters";
                in = sec1.getPrivateKey().getOctets();
            }
            return new Object[] {FORMAT, curve == null ? "ImplicitlyCA" : curve, in};
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("bad EC private key: " + e.getMessage());
        }
    }

    public String getFormat() {
        return FORMAT;
    }
}
