/*
 * Tests X509V3CertImpl and related helpers on PEM certificates: signature checks, expiry, critical
 * extensions, key usage, the server-gated-crypto type and conversion to and from the
 * javax.security.cert form.
 */
package com.zalmerix.security.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.provider.Pem;

import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.junit.jupiter.api.Test;

import weblogic.security.utils.SSLCertUtility;

class X509V3CertImplTest {

    private static X509V3CertImpl cert(String name) throws Exception {
        return new X509V3CertImpl(Pem.read(name + ".pem", "CERTIFICATE"));
    }

    @Test
    void opensslChainsVerifyAndATamperedSignatureIsRefused() throws Exception {
        // Each algorithm has a self-signed CA that verifies under its own key and a leaf signed by
        // it.
        for (String name : new String[] {"rsa", "dsa", "ec"}) {
            X509V3CertImpl ca = cert(name + "-ca");
            X509V3CertImpl leaf = cert(name);
            ca.verify(ca.getPublicKey());
            leaf.verify(ca.getPublicKey());
            leaf.checkValidity();

            byte[] der = leaf.getEncoded();
            // The signature is the last field of the certificate, so flipping a bit two bytes from
            // the end leaves the DER readable but the signature wrong.
            der[der.length - 2] ^= 1;
            X509V3CertImpl tampered = new X509V3CertImpl(der);
            SignatureException e = assertThrows(SignatureException.class, () -> tampered.verify(ca.getPublicKey()), name);
            // The refusal carries resource message 60 as its text.
            assertEquals(Resources.getMessage("60"), e.getMessage());
        }
    }

    @Test
    void anExpiredCertificateIsRefusedWithItsDate() throws Exception {
        X509V3CertImpl expired = cert("expired");
        CertificateExpiredException e = assertThrows(CertificateExpiredException.class, expired::checkValidity);
        // The message is resource message 29 followed by the notAfter date, which for this file
        // falls in 2021.
        assertEquals(Resources.getMessage("29") + expired.getNotAfter(), e.getMessage());
        assertTrue(e.getMessage().contains("2021"));
    }

    @Test
    void serverGatedCryptoTypeComesFromTheExtendedKeyUsage() throws Exception {
        // A leaf whose extended key usage marks it for server-gated crypto gives type 1; the plain
        // rsa leaf gives 0.
        assertEquals(1, new ServerGatedCryptoCert(new X509Certificate[] {cert("sgc"), cert("rsa-ca")}).getSGCCertificateType());
        assertEquals(0, new ServerGatedCryptoCert(new X509Certificate[] {cert("rsa"), cert("rsa-ca")}).getSGCCertificateType());
    }

    @Test
    @SuppressWarnings("removal")
    void certificatesConvertToTheJavaxFormAndBack() throws Exception {
        X509V3CertImpl ca = cert("ec-ca");
        javax.security.cert.X509Certificate[] chain = SSLCertUtility.toJavaX509(new X509Certificate[] {cert("ec"), ca});
        // 2 is the ASN.1 value of version 3.
        assertEquals(2, chain[0].getVersion());
        assertEquals("CN=localhost,O=Test", chain[0].getSubjectDN().getName());
        chain[0].verify(ca.getPublicKey());
        // Converting back keeps the CA's encoding byte for byte, and a null array converts to
        // null.
        assertArrayEquals(ca.getEncoded(), SSLCertUtility.toJavaX509(chain)[1].getEncoded());
        assertNull(SSLCertUtility.toJavaX509((X509Certificate[]) null));
    }

    @Test
    void verifyHashesWithTheNamedAlgorithm() throws Exception {
        // verify also takes the signature algorithm by name, here with SHA-1 for EC and SHA-256
        // for a DSA certificate.
        cert("ec").verify(cert("ec-ca").getPublicKey(), "SHA1withECDSA");
        cert("dsa-sha256").verify(cert("dsa-ca").getPublicKey(), "SHA256withDSA");
    }

    @Test
    void criticalExtensionsAreOidStringsAndAnUnknownOneIsUnsupported() throws Exception {
        X509V3CertImpl rsa = cert("rsa");
        assertEquals(Set.of("2.5.29.19", "2.5.29.15"), rsa.getCriticalExtensionOIDs());
        assertFalse(rsa.hasUnsupportedCriticalExtension());
        byte[] der = rsa.getEncoded();
        // The match is the OID's tag, length and three content bytes; offset 4 is its last content
        // byte, so only the OID changes and the DER stays valid.
        der[new String(der, StandardCharsets.ISO_8859_1).indexOf("\6\3U\35\17") + 4] = 99; // keyUsage becomes 2.5.29.99
        X509V3CertImpl unknown = new X509V3CertImpl(der);
        assertTrue(unknown.hasUnsupportedCriticalExtension());
        assertNull(unknown.getKeyUsage());
    }

    @Test
    void aCertificateWithoutExtensionsIsNoCaAndHasNoKeyUsage() throws Exception {
        X509V3CertImpl v1 = cert("expired");
        // -1 means the certificate has no basicConstraints and is no CA.
        assertEquals(-1, v1.getBasicConstraints());
        assertNull(v1.getKeyUsage());
        assertNull(v1.getExtensionValue("2.5.29.15"));
        assertNull(cert("rsa").getExtensionValue("2.5.29.37"));
        // The value comes back still wrapped in its OCTET STRING, tag 4, as the extnValue field is
        // encoded.
        assertArrayEquals(new byte[] {4, 4, 3, 2, 7, (byte) 0x80}, cert("dsa").getExtensionValue("2.5.29.15"));
    }
}
