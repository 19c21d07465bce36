/*
 * Holds an elliptic-curve private scalar as a big-endian byte array with its curve parameters. It
 * is built either by decoding an encoded key through a lazily created codec, or from a BigInteger
 * padded to the byte length of the curve order. getEncoded runs the same codec in encode mode.
 * Equality ignores leading zero bytes, so both ways of building a key compare equal for the same
 * scalar.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;

/**
 * Specification for an Elliptic Curve Cryptography private key.
 * It holds the private key bytes together with the curve parameters.
 */
public class ECPrivateKeySpec implements ECPrivateKey {

    private byte[] keyBytes;

    private ECParams params;
    private int codecType;
    /**
     * Transient, so it is null after deserialization and getCodec rebuilds it from codecType on
     * next use.
     */
    private transient CryptoCodec codec = null;

    private CryptoCodec getCodec() {
        if(codec == null)
            codec = CryptoCodec.getInstance("ECPrivateKey", codecType);
            
        return codec;
    }

    public boolean equals(Object obj) {
        if(obj instanceof ECPrivateKeySpec) {
            ECPrivateKeySpec that = (ECPrivateKeySpec)obj;

			// Leading zeros are skipped so that, for example, {0,0,5,7} and {5,7} are equal; the
			// remaining bytes are then compared from the last byte backwards.
			if (this.params.equals(that.getECParams())) {

	            //skip past all leading zeros
		        int thiz = 0;
			    while(thiz < this.keyBytes.length && this.keyBytes[thiz] == 0)
				    thiz++;
			    int thaz = 0;
			    while(thaz < that.keyBytes.length && that.keyBytes[thaz] == 0)
				    thaz++;

	            if (this.keyBytes.length-thiz != that.keyBytes.length-thaz)
		            return false;

			    /* now we know that both arrays of key bytes have the same length despite their leading zeros */

			    int len = this.keyBytes.length-thiz;
			    for (int i=0; len-- > 0; i++) {
				    if (this.keyBytes[this.keyBytes.length-(i+1)] != that.keyBytes[that.keyBytes.length-(i+1)])
					    return false;
			    }

                return true;
            }
        }

        return false;
    }
    
    public ECPrivateKeySpec(int codecType, ECParams params, byte []key, int offset, int length) {
        this.codecType = codecType;
        this.params = params;
        String oid = null;
        if(this.params != null)
            oid = this.params.getOID();
        // mode 2: decode
        getCodec().init(2, oid == null ? null : new Object[] { oid });
        // In decode mode the result array carries the curve identifier at index 1 and the raw key
        // bytes at index 2.
        Object[] ret = (Object[])getCodec().codecToObject(key, offset, length, true);
        keyBytes = (byte[])ret[2];

		String curveName = (String)ret[1];
		if(curveName.equals("ECParameters"))
			throw new IllegalArgumentException("cannot decode full params");
		// The decoded curve replaces the supplied params when it names the implicit curve, when no
		// OID was supplied, or when it differs from the supplied OID.
		if( curveName.equals("ImplicitlyCA")  || oid == null || !curveName.equals(oid))
			this.params = CurveList.byName(curveName);
    }

    public ECPrivateKeySpec(int codecType, BigInteger S, ECParams params) {
        this.codecType = codecType;
        this.params = params;
		int i = 0;
        byte[] sBytes = S.toByteArray();
        // Strips the sign byte that toByteArray adds: 255 gives {0x00,0xFF}, so i becomes 1.
        while(i < sBytes.length && sBytes[i] == 0) 
			i++;
		keyBytes = new byte[params.getPointOrder().length];
        // Right-aligns the scalar. With a 32-byte order, 255 lands in keyBytes[31] after 31 zero
        // bytes; a scalar longer than the order makes arraycopy throw.
        System.arraycopy(sBytes, i, keyBytes, keyBytes.length - (sBytes.length-i), sBytes.length-i);
    }

    public java.lang.String getAlgorithm() {
        return new String("ECPrivateKey");
    }

    public ECParams getECParams() {
        // A missing curve falls back to the implicit curve, and that choice is cached in params.
        if(params == null)
            params = CurveList.byName("ImplicitlyCA");
        return params;
    }

    public byte[] getEncoded() {
        String oid = null;
        if(params != null)
            oid = params.getOID();
        // mode 1: encode
        getCodec().init(1, oid == null ? null : new Object[] { oid });
        Object[]ret = (Object[])getCodec().codecToObject(keyBytes, 0, keyBytes.length, true);
        // In encode mode the encoded bytes come back at index 1 of the result.
        return (byte[])ret[1];
        
    }

    public byte[] getExp() {
        byte[] ret = new byte[keyBytes.length];
        // Returns a copy so callers cannot change the stored scalar.
        System.arraycopy(keyBytes, 0, ret, 0, ret.length);
        return ret;
    }

    public java.lang.String getFormat() {
        return getCodec().getFormat();
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("[ key: ")
    	  .append(Conversion.OS2Hex(keyBytes, 2))
    	  .append(" curve: ")
    	  .append(params.toString())
    	  .append(" ] ");
    	return sb.toString();
    }
    
}
