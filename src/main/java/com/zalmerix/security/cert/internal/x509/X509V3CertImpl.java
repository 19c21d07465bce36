package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkix.BasicConstraints;
import com.zalmerix.security.pkix.Certificate;
import com.zalmerix.security.pkix.Extensions;
import com.zalmerix.security.pkix.Extensions.Extension;
import com.zalmerix.security.pkix.KeyUsage;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Signature;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * An X.509 certificate backed by a parsed {@link Certificate}.
 */
public final class X509V3CertImpl extends java.security.cert.X509Certificate {
    /**
     * Certificate version 1.
     */
    public static final int v1 = 0;
    /**
     * Certificate version 2.
     */
    public static final int v2 = 1;
    /**
     * Certificate version 3.
     */
    public static final int v3 = 2;

    private Certificate cert = new Certificate();

    // we cache the public key value here for speed.
    private PublicKey cachePublicKey = null;
    private boolean isCachedPublicKey = false;

    /**
     * Constructs an X509V3CertImpl object from the encoded certificate
     * contained in the specified input stream.
     *
     * @param in - a DER-encoded input stream
     *
     * @exception CertificateParsingException if the certificate contains errors
     *            or the input stream is invalid.
     */
    public X509V3CertImpl(InputStream in)
          throws CertificateParsingException {

        DERInputStream dis = new DERInputStream(in);
        cert.decode(dis);
    }

    /**
     * Constructs an X509V3CertImpl object from the encoded certificate
     * contained in the specified byte array.
     *
     * @param bytes - a DER-encoded byte array
     *
     * @exception CertificateParsingException if the certificate contains errors
     *            or the byte array is invalid.
     */
    public X509V3CertImpl(byte[] bytes)
          throws CertificateParsingException {

        cert.decode(bytes);
    }

    /**
     * Creates a new X509V3CertImpl object and populates it with the specified
     * certificate object.
     *
     * @param cert - the certificate
     */
    X509V3CertImpl(Certificate cert) {
        this.cert = cert;
    }

    private X509V3CertImpl() {
    }

    ////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////
    // java.security.cert.X509Certificate Abstract Methods
    ////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////

    /**
     * Throws CertificateExpiredException if the certificate
     * is expired.
     *
     * @exception CertificateExpiredException if the certificate is expired.
     * @exception CertificateNotYetValidException if the certificate is not yet valid.
     */
    public void checkValidity()
          throws java.security.cert.CertificateExpiredException,
          java.security.cert.CertificateNotYetValidException {

        checkValidity(new Date());
    }

    /**
     * Throws CertificateExpiredException if the certificate
     * is expired.
     *
     * @exception CertificateExpiredException if the certificate is expired.
     * @exception CertificateNotYetValidException if the certificate is not yet valid
     *            at the specified Date.
     */
    public void checkValidity(Date date)
          throws java.security.cert.CertificateExpiredException,
          java.security.cert.CertificateNotYetValidException {

        // Get the validity dates and check...
        // The validity dates are inclusive, meaning the certificate is valid
        // at the beginning and ending dates.
        Date start = cert.getValidity().getStart().getTime();
        Date end = cert.getValidity().getExpiration().getTime();
        if (date.before(start)) {
            throw new CertificateNotYetValidException(Resources.getMessage("30")
                  + start.toString());
        }

        if (date.after(end)) {
            throw new java.security.cert.CertificateExpiredException(Resources.getMessage("29")
                  + end.toString());
        }
    }

    /**
     * Get issuer principal for this certificate.
     *
     * @return issuer Principal for certificate.
     */
    public java.security.Principal getIssuerDN() {
        return new PrincipalImpl(cert.getIssuer());
    }

    /**
     * Get the last time the certificate is valid.
     *
     * @return Date time the certificate is valid to.
     */
    public Date getNotAfter() {
        return cert.getValidity().getExpiration().getTime();
    }

    /**
     * Get the first time the certificate is valid.
     *
     * @return Date time the certificate is valid from.
     */
    public Date getNotBefore() {
        return cert.getValidity().getStart().getTime();
    }

    /**
     * Get the serial number of this certificate.  This is defined as
     * a big integer assigned to the certificate by the CA.
     *
     * @return BigInteger representing the serial number.
     */
    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    /**
     * Get the friendly signature algorithm name.
     *
     * @return String representation of the signature algorithm.
     */
    public String getSigAlgName() {
        return cert.getSignatureAlgorithm();
    }

    /**
     * Get the object identifier for the signature algorithm..
     *
     * @return String representation of the signature algorithm object identifier.
     */
    public String getSigAlgOID() {
        return cert.getSignatureAlgOID();
    }

    /**
     * Get the encoded parameters of the signature algorithm.
     *
     * @return byte array representing DER encoded algorithm parameters.
     */
    public byte[] getSigAlgParams() {

        ASN1Type params = cert.getSignatureAlgorithmId().getParameters();

        if (params == null) {
            return null;
        } else {
            return params.encode();
        }
    }

    /**
     * Get the certificate's signature.
     *
     * @return byte array representing the certificate signature.
     */
    public byte[] getSignature() {
        return cert.getSignatureBytes();
    }

    /**
     * Get the subject (certificate holder) principal.
     *
     * @return Principal representing subject
     */
    public java.security.Principal getSubjectDN() {
        return new PrincipalImpl(cert.getSubject());
    }

    /**
     * Get the entire tbsCertificate needed to verify the signature.
     *
     * @return byte array tbsCertificate the signed data of the certificate
     */
    public byte[] getTBSCertificate() {
        return cert.getSignedData();
    }

    /**
     * Get the certificate version number for this certificate.  Returns the
     * Integer 0 for X509Version1, Integer 1 for X509Version2, and Integer 2
     * for X509Version3.
     *
     * @return Integer representing version number (0, 1, or 2)
     */
    public int getVersion() {
        return cert.getVersion();
    }

    /**
     * The DER encoding of the certificate.
     *
     * @return byte array containing DER encoded certificate.
     * @exception CertificateEncodingException if an encoding error occurs.
     */
    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.encode();
    }

    /**
     * Verifies the certificate against a known certificate authority
     * certificate for the authenticity of the issuer.
     *
     * @param key the CA's public key to validate with
     *
     * @exception NoSuchAlgorithmException On unsupported signature
     * @exception NoSuchProviderException On no such provider exists.
     * @exception InvalidKeyException On incorrect key.
     * @exception SignatureException on signature errors.
     */
    public void verify(PublicKey key)
          throws NoSuchAlgorithmException, InvalidKeyException,
          NoSuchProviderException, SignatureException {
        // special case for default
        verify(key, getSigAlgName());
    }

    /**
     * Verifies the certificate against a known certificate authority
     * certificate for the authenticity of the issuer and against the
     * specified signature algorithm.  This
     * provides a more general abstraction than just the verify(PublicKey)
     * mechanism.
     *
     * @param key the CA's public key to validate with
     * @param sigalgname the signing algorithm name using which to verify
     * @exception NoSuchAlgorithmException On unsupported signature
     * @exception NoSuchProviderException On no such provider exists.
     * @exception InvalidKeyException On incorrect key.
     * @exception SignatureException on signature errors.
     */
    public void verify(PublicKey key, String sigalgname)
          throws NoSuchAlgorithmException, NoSuchProviderException,
          InvalidKeyException, SignatureException {
        // an algorithm other than RSA, ECDSA, or DSA leaves sig null
        // and is reported as NoSuchProviderException
        Signature sig = null;
        byte[] sig_data = null;
        MessageDigest md;

        if (sigalgname == null) {
            throw new NoSuchProviderException(Resources.getMessage("14"));
        }

        // MD5 if named in the algorithm
        if (sigalgname.indexOf("MD5") != -1) {
            md = MessageDigest.getInstance("MD5");
        } else if (sigalgname.matches("SHA(224|256|384|512)with.*")) {
            // a SHA-2 hash if named in the algorithm
            md = MessageDigest.getInstance("SHA-" + sigalgname.substring(3, 6));
        } else {
            // default is SHA-1
            md = MessageDigest.getInstance("SHA");
        }

        if (sigalgname.endsWith("ECDSA")) {
            // perform the hash on the outside
            sig = Signature.getInstance("ECDSA");
            sig_data = this.getSignature();

            sig.initVerify(key);
            md.update(getTBSCertificate());
            sig.update(md.digest());

        } else if (sigalgname.matches("SHA(224|256|384|512)withDSA")) {
            // the signature hashes the data itself here.
            sig = Signature.getInstance(sigalgname);
            sig_data = this.getSignature();

            sig.initVerify(key);
            sig.update(getTBSCertificate());

        } else if (sigalgname.equals("SHA/DSA")
                  || sigalgname.equals("SHA-1/DSA")
                  || sigalgname.indexOf("DSA") >= 0) {
            // perform the hash on the outside
            sig = Signature.getInstance("RawDSA");
            sig_data = this.getSignature();

            sig.initVerify(key);
            md.update(getTBSCertificate());
            sig.update(md.digest());
        }

        // the signature hashes the data itself here.
        else if (sigalgname.equals("MD5withRSA")
                  || sigalgname.equals("SHA1withRSA")
                  || sigalgname.equals("SHAwithRSA")
                  || sigalgname.equals("MD2withRSA")) {
            sig = Signature.getInstance(sigalgname);
            sig_data = this.getSignature();

            sig.initVerify(key);
            sig.update(getTBSCertificate());

            // do nothing for unknown algorithms
        }


        if ((sig == null) || (sig_data == null)) {
            throw new NoSuchProviderException(Resources.getMessage("24")
                  + sigalgname);
        }

        if (!sig.verify(sig_data)) {
            // throw an exception and let the caller know we were unable to verify it
            throw new SignatureException(Resources.getMessage("60"));
        }
    }

    /**
     * Return the string representation of this object.
     *
     * @return String representing this certificate
     */
    public String toString() {
        return cert.toString();
    }

    /**
     * PublicKey from the certificate decoded and returned.
     *
     * @return PublicKey public key of the subject, or null if its algorithm
     *         is not supported.
     */
    public PublicKey getPublicKey() {
        // public key hasn't been retrieved yet...
        if (isCachedPublicKey == false) {
            try {
                byte[] keyBytes = cert.getPublicKeyInfo().encode();
                String alg = cert.getPublicKeyInfo().getAlgId().getAlgorithm();
                if (alg.startsWith("EC")) {
                    keyBytes = cert.getPublicKeyInfo().getKey();
                }
                // if we are here, we can create the appropriate public key type
                KeyFactory factory = KeyFactory.getInstance(alg);
                cachePublicKey = factory.createPublicKey(keyBytes, null);
            } catch (NoSuchAlgorithmException nsae) {
                // ignore this exception and return null
            }
            // set the cache...
            isCachedPublicKey = true;
        }
        return cachePublicKey;
    }

    public Certificate getCertificate() {
        return cert;
    }

    public Extensions getExtensions() {
        return cert.getExtensions();
    }

    /**
     * Returns the path length from the basic constraints extension,
     * or -1 if it is absent or cannot be parsed.
     *
     * @see java.security.cert.X509Certificate#getBasicConstraints
     */
    public int getBasicConstraints() {
        if (getExtensions() == null) {
            return -1;
        }

        try {
            BasicConstraints cons = getExtensions().getBasicConstraints();

            if (cons == null) {
                return -1;
            }

            return cons.getPathLen();
        } catch (CertificateParsingException e) {
            return -1;
        }
    }

    /**
     * Returns the key usage for this certificate, or null if it has none
     */
    public boolean[] getKeyUsage() {
        if (getExtensions() == null) {
            return null;
        }

        int bits = 0;
        try {
            KeyUsage ku = getExtensions().getKeyUsage();

            if (ku == null) {
                return null;
            }
            bits = ku.getBits();
        } catch (CertificateParsingException e) {
            // ignore
        }

        // display as boolean array
        int mask = 1 << 23;
        boolean[] keyUsage = new boolean[9];
        for (int ii = 8; ii >= 0; ii--) {
            keyUsage[ii] = (bits & mask) != 0 ? true : false;
            mask <<= 1;
        }

        return keyUsage;
    }

    public Set getCriticalExtensionOIDs() {
        if (getExtensions() == null) {
            return null;
        }

        Vector critVec = getExtensions().getCriticalExtensionOIDs();

        if (critVec.size() == 0) {
            return null;
        }

        Set critSet = new HashSet<String>();
        for (int ii = 0; ii < critVec.size(); ii++) {
            critSet.add(critVec.elementAt(ii).toString());
        }
        return critSet;
    }

    public Set getNonCriticalExtensionOIDs() {
        if (getExtensions() == null) {
            return null;
        }

        Vector nonCritVec = getExtensions().getNonCriticalExtensionOIDs();

        if (nonCritVec.size() == 0) {
            return null;
        }

        Set nonCritSet = new HashSet<String>();
        for (int ii = 0; ii < nonCritVec.size(); ii++) {
            nonCritSet.add(nonCritVec.elementAt(ii).toString());
        }
        return nonCritSet;
    }

    public boolean hasUnsupportedCriticalExtension() {
        Set critSet = getCriticalExtensionOIDs();
        if (critSet == null) {
            return false;
        }

        // basic constraints and key usage are the ones supported
        critSet.remove("2.5.29.19");
        critSet.remove("2.5.29.15");
        return !critSet.isEmpty();
    }

    public boolean getIsCA() {
        try {
            Extensions extensions = getExtensions();
            if (extensions == null) {
                // we do not have any extensions, not a CA certificate
                return false;
            }

            BasicConstraints cons = extensions.getBasicConstraints();
            if (cons == null) {
                // we do not have basic constraints - cannot be a CA certificate
                return false;
            }

            return cons.isCA();
        } catch (CertificateParsingException e) {
            return false;
        }
    }

    public boolean getBasicConstraintsPresent() {
        try {
            Extensions extensions = getExtensions();
            if ((extensions == null) || (extensions.getBasicConstraints() == null)) {
                return false;
            }
            return true;
        } catch (CertificateParsingException e) {
            return false;
        }
    }

    public byte[] getExtensionValue(String oid) {
        Extension ext = (getExtensions() == null) ? null : getExtensions().getExtension(oid);
        if (ext == null) {
            return null;
        }
        return new ASN1OctetString(ext.getValue()).encode();
    }

    public boolean[] getSubjectUniqueID() {
        throw new RuntimeException(Resources.getMessage("258"));
    }

    public List getExtendedKeyUsage() {
        throw new RuntimeException(Resources.getMessage("256"));
    }

    public boolean[] getIssuerUniqueID() {
        throw new RuntimeException(Resources.getMessage("259"));
    }
}
