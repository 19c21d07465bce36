package com.zalmerix.tls.provider.cipher.des;

import com.zalmerix.tls.provider.cipher.CipherImpl;

import java.security.GeneralSecurityException;

/**
 * Built-in DES ("DES") or triple DES ("TDES") in CBC mode without padding.
 */
public final class ECCpresso_DESCBCNoPad extends CipherImpl {
  public ECCpresso_DESCBCNoPad(String variant) throws GeneralSecurityException {
    super(variant.equals("TDES") ? "DESede/CBC/NoPadding" : "DES/CBC/NoPadding",
        variant.equals("TDES") ? "DESede" : "DES");
  }
}
