/*
 * Holds an RSA server key exchange: modulus and exponent, each 16-bit length-prefixed, followed by
 * a signature. Parsing builds an RSAPublicKey from the values and keeps the raw parameter bytes in
 * message, and initMessage writes message then signature.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

final class MessageServerKeyExchangeRSA extends HandshakeMessage {
  
    private RSAPublicKey publicKey;
    private byte[] message;
    private byte[] signature;
    
    MessageServerKeyExchangeRSA (byte[] message, byte[] signature) {
        this.message = message;
        this.signature = signature;
    }
  
    MessageServerKeyExchangeRSA (ByteArrayInputStream in) throws IOException {
        byte[] mod = Util.readBytesLength16(in);
        byte[] exp = Util.readBytesLength16(in);
    
        // Rewinds to the stream's reset position, which must be the start of the modulus; e.g. a
        // 128-byte modulus and 3-byte exponent give 128 + 3 + 4 = 135 raw bytes.
        in.reset();
        message = new byte [mod.length + exp.length + 4];
        Util.readFully(message, in);
        // Unlike the Diffie-Hellman variant, the signature is always read.
        signature = Util.readBytesLength16(in);

        BigInteger modulus = new BigInteger (1, mod);
        BigInteger exponent = new BigInteger (1, exp);
        try {
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").createPublicKey (modulus, exponent);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IOException(nsae.toString ());
        }
    }

    void initMessage() {
        try {
            initBuffer (message.length + signature.length);
            buffer.write (message);
            buffer.write (signature);
        } catch (IOException ioe) {}
    }

    RSAPublicKey getPublicKey () {
        return publicKey;
    }
  
    byte[] getRSAMessage() {
        return message;
    }
  
    byte[] getSignature() {
        return signature;
    }
  
    int getHandshakeType() {
        return SERVER_KEY_EXCHANGE;
    }
}
