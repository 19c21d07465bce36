package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.SystemConfig;

import org.bouncycastle.math.ec.ECPoint;

/**
 * Specification for an Elliptic Curve Cryptography public key: a point with its curve.
 */
public class ECPublicKeySpec implements ECPublicKey {

    private final ECParams params;
    private final ECPoint w;

    public ECPublicKeySpec(ECParams params, ECPoint w) {
        this.params = params;
        this.w = w.normalize();
    }

    public ECParams getECParams() {
        return params;
    }

    public ECPoint getW() {
        return w;
    }

    public String getAlgorithm() {
        return "ECPublicKey";
    }

    /**
     * The X9.62 point, compressed as the system configuration says.
     */
    public byte[] getEncoded() {
        return w.getEncoded(SystemConfig.getConfig().getPtCompression() != 0);
    }

    public String getFormat() {
        return "X9.62";
    }
}
