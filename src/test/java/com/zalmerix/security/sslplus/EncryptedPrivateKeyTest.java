/*
 * Tests EncryptedPrivateKey: a key encrypted under a password decodes back under that password, a
 * wrong password gives null, and encrypted data of a bad length is refused.
 */
package com.zalmerix.security.sslplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class EncryptedPrivateKeyTest {

    @Test
    void keyRoundTripsUnderItsPassword() throws Exception {
        byte[] key = new byte[100];
        new Random().nextBytes(key);
        byte[] encoded = new EncryptedPrivateKey(key, "pass word", new Random()).encode();
        // The 100 bytes ending four before the end must differ from the plain key, so the encoding
        // does not carry it in clear.
        assertFalse(Arrays.equals(key, Arrays.copyOfRange(encoded, encoded.length - 104, encoded.length - 4)));

        EncryptedPrivateKey decoded = new EncryptedPrivateKey();
        decoded.decode(encoded);
        assertArrayEquals(key, decoded.getPrivateKey("pass word"));
    }

    @Test
    void encryptedDataOfABadLengthIsRefused() throws Exception {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        // Builds the structure by hand: a pbeWithMD5AndDES-CBC identifier, then an OCTET STRING,
        // tag 4, of 12 bytes, which is not a whole number of 8-byte DES blocks.
        contents.writeBytes(new AlgorithmIdentifier("1.2.840.113549.1.5.3", new PBEParameter(new byte[8], 2048)).encode());
        contents.writeBytes(new byte[] {4, 12});
        contents.writeBytes(new byte[12]);
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        der.write(0x30);
        // A one-byte length is valid DER only while the contents stay under 128 bytes.
        der.write(contents.size());
        contents.writeTo(der);

        EncryptedPrivateKey key = new EncryptedPrivateKey();
        key.decode(der.toByteArray());
        // The refusal surfaces as a NullPointerException carrying resource message 223.
        NullPointerException e = assertThrows(NullPointerException.class, () -> key.getPrivateKey("pw"));
        assertEquals(Resources.getMessage("223"), e.getMessage());
    }

    @Test
    void aWrongPasswordGivesNoKey() throws Exception {
        // A seeded Random makes the run repeatable.
        assertNull(new EncryptedPrivateKey(new byte[20], "right", new Random(1)).getPrivateKey("wrong"));
    }
}
