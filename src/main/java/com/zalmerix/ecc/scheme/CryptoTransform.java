package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Key factory transform: decodes key bytes into a key of the class given at init.
 * EC private keys are raw scalars or SEC1 structures, EC public keys X9.62 points,
 * RSA public keys SubjectPublicKeyInfo structures.
 */
public class CryptoTransform {

    public static final String TYPE = "CryptoTransform";

    private static final int DECODE_KEY = 5;

    private Class keyClass;
    private ECParams params;

    /**
     * Mode 5 decodes keys; args holds the key interface and, for EC keys, the curve.
     */
    public void init(int mode, Object[] args, Object random) {
        if (mode != DECODE_KEY)
            throw new IllegalArgumentException("mode " + mode);
        keyClass = (Class) args[0];
        params = args.length > 1 ? (ECParams) args[1] : null;
    }

    public Object transformToObject(byte[] data, int offset, int length, boolean last) {
        if (keyClass == ECPrivateKey.class)
            return new ECPrivateKeySpec(0, params, data, offset, length);
        byte[] in = Arrays.copyOfRange(data, offset, offset + length);
        if (keyClass == ECPublicKey.class)
            return new ECPublicKeySpec(params, params.getDomain().getCurve().decodePoint(in));
        try {
            org.bouncycastle.asn1.pkcs.RSAPublicKey key = org.bouncycastle.asn1.pkcs.RSAPublicKey
                .getInstance(SubjectPublicKeyInfo.getInstance(in).parsePublicKey());
            return new RSAPublicKey(key.getModulus(), key.getPublicExponent());
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("not an RSA public key: " + e.getMessage());
        }
    }
}
