package com.zalmerix.ecc.interfaces;

import org.bouncycastle.crypto.params.ECDomainParameters;

/**
 * The parameters of a named elliptic curve.
 */
public interface ECParams {

    /** The curve's object identifier, dotted. */
    String getOID();

    /** The order of the base point, unsigned big-endian. */
    byte[] getPointOrder();

    /** The curve and base point for the arithmetic. */
    ECDomainParameters getDomain();
}
