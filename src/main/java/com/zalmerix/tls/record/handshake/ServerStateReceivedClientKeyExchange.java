/*
 * Handles the server's next handshake message after the client key exchange: a certificate verify,
 * a finished message, or anything else, which draws a fatal alert. The constructor receives the
 * client certificate chain and the MD5 and SHA handshake digest clones made by the previous state.
 * The certificate verify branch turns those digests into hashes and checks the client's signature
 * with the first certificate's public key. The finished branch switches the cipher spec, writes
 * the server's own finished message, completes the handshake and moves the handler to
 * ServerStateSentFinished. receivedCertVerify links the two branches: a finished message with no
 * earlier certificate verify is refused when a non-empty chain exists, unless the fixed-ECDH flag
 * is set.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

/**
 * This class represents the state of the Handshake Handler, after receipt of
 * the client key exchange message, or in the case of client authentication,
 * the received certificate verify messages.
 */
public final class ServerStateReceivedClientKeyExchange
    extends HandshakeState implements CryptoNames{

    /**
     * Held as Object and cast to X509Certificate[] where it is used; null when the client sent no
     * certificate message.
     */
    Object clientCertificate = null;
    /**
     * Clones of the running handshake digests, made by the previous state only when a certificate
     * message arrived, so both are null otherwise.
     */
    MessageDigest md5MessageDigest = null;
    MessageDigest shaMessageDigest = null;
    /**
     * Set by the certificate verify branch and read by the finished branch.
     */
    boolean receivedCertVerify = false;

    ServerStateReceivedClientKeyExchange(HandshakeHandler handler,
                                         Object cert, Object md5Digest, Object shaDigest){
        super(handler);
        clientCertificate = cert;
        md5MessageDigest = (MessageDigest)md5Digest;
        shaMessageDigest = (MessageDigest)shaDigest;
    }

    void handle(HandshakeMessage msg)
        throws IOException,
               NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        ProtocolVersion version = handler.getProtocolVersion();
        switch (msg.getHandshakeType()){
            case HandshakeTypes.CERTIFICATE_VERIFY:


                if(handler.returnDebugFlag()){
                    System.out.println("CERTIFICATE_VERIFY \nEnd.");
                }

                receivedCertVerify = true;
                if(clientCertificate == null){
                    // fatal, unexpected message
                    handler.fireAlert(Alert.FATAL, 10);
                }

                byte[] tempMD5Hash = null;
                byte[] tempSHAHash = null;

                // Only the first certificate of the chain supplies the verification key.
                PublicKey certPublicKey = ((X509Certificate[])clientCertificate)[0].getPublicKey();
                // The signature field is read as a byte vector with a 16-bit length prefix.
                byte[] certVerifySignature = Util.readBytesLength16(((MessageCertificateVerify)msg).getSignature());
                if(certPublicKey.getAlgorithm().equalsIgnoreCase("RSA")){
                    // Version 3.1 (TLS 1.0) uses the digests as they stand; version 3.0 (SSL 3.0)
                    // has the handler build its own certificate-verify hashes from the same
                    // digests.
                    if(version.getMajor()==3 && version.getMinor()==1){
                        tempMD5Hash = md5MessageDigest.digest();
                        tempSHAHash = shaMessageDigest.digest();
                    }
                    else if(version.getMajor()==3 && version.getMinor()==0){
                        tempMD5Hash = handler.getV3CertificateVerifyMD5Hash(md5MessageDigest);
                        tempSHAHash = handler.getV3CertificateVerifySHAHash(shaMessageDigest);
                    }
                    // The RSA signature must cover the MD5 and SHA-1 hashes together, 16 + 20 = 36
                    // bytes.
                    boolean val = verifyMessageRSASignature(certPublicKey, tempMD5Hash,
                                                                 tempSHAHash,
                                                                 certVerifySignature);
                    if(!val)
                        // fatal, decrypt error
                        handler.fireAlert(Alert.FATAL, 51);
                }
                else if(certPublicKey.getAlgorithm().equalsIgnoreCase("DSA")){
                    if(version.getMajor()==3 && version.getMinor()==1){
                        tempSHAHash = shaMessageDigest.digest();
                    }
                    else if(version.getMajor()==3 && version.getMinor()==0){
                        tempSHAHash = handler.getV3CertificateVerifySHAHash(shaMessageDigest);
                    }
                    // RawDSA checks the 20-byte SHA-1 hash as given, with no second hashing; the
                    // MD5 hash plays no part for DSA.
                    Signature dsa = Signature.getInstance("RawDSA");
                    dsa.initVerify(certPublicKey);
                    dsa.update(tempSHAHash);

                    boolean val = dsa.verify(certVerifySignature);
                    if(!val)
                        handler.fireAlert(Alert.FATAL, 51);
                }
                else if(certPublicKey.getAlgorithm().startsWith("EC")){
                    tempMD5Hash = md5MessageDigest.digest();
                    tempSHAHash = shaMessageDigest.digest();

                    Signature ecdsa = Signature.getInstance("ECDSA");
                    ecdsa.initVerify(certPublicKey);
                    ecdsa.update(tempSHAHash);

                    boolean val = ecdsa.verify(certVerifySignature);
                    if(!val)
                        handler.fireAlert(Alert.FATAL, 51);
                }
                else{
                    // fatal, illegal parameter
                    handler.fireAlert(Alert.FATAL, 47);
                }
            break;

            case HandshakeTypes.FINISHED:

                if(handler.returnDebugFlag()){
                    System.out.println("FINISHED \nEnd.");
                }

                if((receivedCertVerify == false) && (clientCertificate != null)
                    && ((X509Certificate[])clientCertificate).length > 0
                    && handler.getECDSA_fixed_ECDHFlag()==false) {
                    handler.fireAlert(Alert.FATAL, 10);
                }
                // The cipher spec change comes before the server's finished message is built and
                // written.
                handler.changeCipherSpec();
                MessageFinished finished = new MessageFinished(handler.getVerifyData(handler.isClient()));
                if (handler.returnDebugFlag())
                    System.out.print("Type: "
                                     + "FINISHED ");
                handler.write(finished);
                // Flushing pushes the finished message out before the handshake is marked complete
                // and the state changes.
                handler.flush();
                handler.completeHandshake();
                handler.setState(new ServerStateSentFinished(handler));

            break;

            default:
                handler.fireAlert(Alert.FATAL, 10);
        }
    }

    /**
     * Decrypts the signature with the client's public key using raw RSA, strips the PKCS#1 padding
     * through the handler, and accepts only a 36-byte result whose first 16 bytes equal md5 and
     * whose next 20 equal sha; for example, a 128-byte signature from a 1024-bit key decrypts to
     * 128 bytes, and after padding removal exactly 36 must remain.
     */
    private boolean verifyMessageRSASignature(PublicKey key, byte[] md5, byte[] sha,
                                              byte[] signature)
        throws NoSuchAlgorithmException, InvalidKeyException
    {
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, key, TLSSystem.getRandomNumberGenerator());
        byte[] paddedDigest = rsa.doFinal(signature, 0, signature.length);
        byte[] rsaResult = handler.removePKCS1Padding(paddedDigest);
        if(rsaResult.length != 16 + 20) return false;

        boolean md5valid = handler.isEqual(rsaResult, 0, 16, md5, 0, md5.length);
        // The SHA comparison runs only when the MD5 part already matched.
        boolean shaValid = md5valid && handler.isEqual(rsaResult, 16, 20, sha, 0, sha.length);
        if((md5valid==false)||(shaValid==false)) return false;
        return true;
    }
}
