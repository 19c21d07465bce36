package com.zalmerix.ecc.interfaces;

import org.bouncycastle.math.ec.ECPoint;

/**
 * An elliptic curve public key: a point on the curve.
 */
public interface ECPublicKey extends ECKey {

    ECPoint getW();
}
