package com.zalmerix.ecc.interfaces;

import java.security.Key;

/**
 * An elliptic curve key together with its curve.
 */
public interface ECKey extends Key {

    ECParams getECParams();
}
