/*
 * Handles the server's handshake messages that arrive after the client has taken the server's
 * certificate public key, up to ServerHelloDone. A ServerKeyExchange is verified and turned into a
 * premaster secret, and control then moves to ClientStateReceivedServerKeyExchange. A
 * CertificateRequest only records what the server asked for. ServerHelloDone makes the client send
 * its own Certificate, ClientKeyExchange, optional CertificateVerify, ChangeCipherSpec and
 * Finished, and then moves to ClientStateSentFinished. Each path that derives a secret calls
 * setPremasterSecret, then generateMasterSecret, then generateSecurityParameters, before anything
 * that needs the new keys is sent.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPublicKey;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

final class ClientStateReceivedCertificate
    extends HandshakeState
    implements CryptoNames, CryptoLabels {

    /**
     * Server public key taken from its certificate, or null when ClientStateReceivedServerHello
     * forwards a ServerKeyExchange that came without a certificate; it is used to check
     * signatures, to encrypt the RSA premaster secret and as the peer key in ECDH.
     */
    private PublicKey peerKey;
    /**
     * Private key of the client's first authentication certificate; it is set only on the fixed
     * ECDH path at ServerHelloDone.
     */
    private PrivateKey kaPrivateKey;

    ClientStateReceivedCertificate(HandshakeHandler handler, PublicKey peerKey) {
        super(handler);
        this.peerKey = peerKey;
    }

    void handle(HandshakeMessage msg) throws IOException, NoSuchAlgorithmException, SignatureException {
        // Chooses among the key exchange paths below: 7 and 8 use an RSA ServerKeyExchange, 1, 2,
        // 3, 4, 9, 10 and 11 use a Diffie-Hellman one, and 5 and 12 take the elliptic curve branch
        // at ServerHelloDone.
        int algorithm =
            handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
        switch (msg.getHandshakeType()) {
        case HandshakeTypes.HELLO_REQUEST:
            // A HelloRequest in the middle of a handshake is ignored and the state does not
            // change.
            break;
        case HandshakeTypes.SERVER_KEY_EXCHANGE:
            if (handler.returnDebugFlag())
                System.out.println("SERVER_KEY_EXCHANGE \nEnd.");
            try {
                // Algorithms outside the Diffie-Hellman set come here; only 7 and 8 are processed,
                // and any other value just breaks and leaves the state unchanged.
                if (algorithm != 2 &&
                    algorithm != 3 &&
                    algorithm != 10 &&
                    algorithm != 11 &&
                    algorithm != 4 &&
                    algorithm != 1 &&
                    algorithm != 9) {
                    if (algorithm == 7 || algorithm == 8) {
                        // The RSA message carries the server's temporary RSA key, and its
                        // signature is checked against the certificate key held in peerKey.
                        MessageServerKeyExchangeRSA serverKeyExch =
                            (MessageServerKeyExchangeRSA) msg;
                        // verify message signature
                        if (verifyMessageRSASignature(
                                serverKeyExch.getRSAMessage(),
                                serverKeyExch.getSignature()) == false) {
                            // A signature mismatch raises a fatal decrypt_error (51).
                            handler.fireAlert(Alert.FATAL, 51);
                        }
                        // get public key
                        RSAPublicKey publicKey = serverKeyExch.getPublicKey();
                        // do the key exchange
                        byte[] clientKeyShare = doRSAKE();
                        // doRSAKE has already set the premaster secret and derived keys; the next
                        // state gets the temporary RSA key and that secret so it can encrypt the
                        // secret into ClientKeyExchange at ServerHelloDone.
                        handler.setState(
                            new ClientStateReceivedServerKeyExchange(handler,
                            publicKey, clientKeyShare));
                    }
                    break;
                }
                // For the Diffie-Hellman path the signature check depends on the algorithm: 10 and
                // 11 use the MD5 plus SHA-1 check in verifyMessageRSASignature, 1 and 9 have no
                // check here, and 2, 3 and 4 verify with SHA1withDSA.
                MessageServerKeyExchangeDH serverKeyExch =
                    (MessageServerKeyExchangeDH) msg;
                // verify message signature
                if (algorithm != 10 && algorithm != 11) {
                    if (algorithm != 1 && algorithm != 9) {
                        Signature signing;
                        if (algorithm != 10 && algorithm != 11) {
                            signing = Signature.getInstance("SHA1withDSA");
                        } else {
                            signing = Signature.getInstance("RSA");
                        }
                        // verify signature of the message
                        signing.initVerify(peerKey);
                        // The signed data is fed as client random, then server random, then the
                        // raw DH parameters; verify fails if the order differs from the one the
                        // server signed.
                        signing.update(handler.getClientRandom());
                        signing.update(handler.getServerRandom());
                        signing.update(serverKeyExch.getDHMessage());
                        if (!signing.verify(serverKeyExch.getSignature())) {
                            handler.fireAlert(Alert.FATAL, 51);
                        }
                    }
                } else if (!verifyMessageRSASignature(
                        serverKeyExch.getDHMessage(),
                        serverKeyExch.getSignature())) {
                    handler.fireAlert(Alert.FATAL, 51);
                }

                // get the public key information
                DHParameters serverSpec =
                    serverKeyExch.getDHParameters();
                DHPublicKey serverPublicKey =
                    serverKeyExch.getDHPublicKey();

                // initialize the generator with the server's parameters
                KeyPairGenerator keyPairGenerator =
                    KeyPairGenerator.getInstance("DiffieHellman");
                // The client key pair must use the server's own group parameters, or the agreed
                // secret would not match the server's.
                keyPairGenerator.initialize(serverSpec, TLSSystem.getRandomNumberGenerator());

                // create the key pair and then generate the secret
                KeyPair clientKeyPair =
                    keyPairGenerator.genKeyPair();
                // send our public key to the server
                PublicKey clientPublicKey = clientKeyPair.getPublic();

                // generate the secret
                KeyAgreement clientKA =
                    KeyAgreement.getInstance("DiffieHellman");
                clientKA.init(clientKeyPair.getPrivate(), TLSSystem.getRandomNumberGenerator());
                // doPhase with lastPhase true completes the two-party agreement using the server's
                // DH public value.
                clientKA.doPhase(serverPublicKey, true);
                byte[] secret = clientKA.generateSecret();

                // pass secret onto the handler
                handler.setPremasterSecret(secret);
                // The master secret and security parameters are derived here, before
                // ServerHelloDone, so the keys exist when changeCipherSpec runs later.
                handler.generateMasterSecret();
                handler.generateSecurityParameters();
                // The client's DH public key goes to the next state, which sends its Y value in
                // ClientKeyExchange; no premaster is passed because it is already set on the
                // handler.
                handler.setState(
                    new ClientStateReceivedServerKeyExchange(handler, clientPublicKey,
                    null));
            } catch (NoSuchAlgorithmException nsae) {
                // A missing algorithm or an unusable key raises the handler's default alert
                // instead of propagating the exception.
                handler.fireAlert();
            } catch (InvalidKeyException ike) {
                handler.fireAlert();
            }
            break;

        case HandshakeTypes.CERTIFICATE_REQUEST:
            if (handler.returnDebugFlag())
                System.out.println("CERTIFICATE_REQUEST \nEnd.");
            // Only the requested signature types and distinguished names are stored and the state
            // does not change; non-null signature types later tell ServerHelloDone to send a
            // client Certificate.
            MessageCertificateRequest certificateRequest =
                (MessageCertificateRequest) msg;
            handler.setClientCertSignatureTypes(
                certificateRequest.getSignatureTypes());
            handler.setClientCertDistinguishedNames(
                certificateRequest.getDistinguishedNames());
            break;
        case HandshakeTypes.SERVER_HELLO_DONE:
            if (handler.returnDebugFlag())
                System.out.println("SERVER_HELLO_DONE \nEnd.");
            //Setup client certPath
            if (handler.getClientCertSignatureTypes() != null) {
                // Looks up a client chain that matches the stored request; the result is read back
                // through getClientCertChain.
                MessageCertificateRequest.findCertificateChainForHandler(handler);
                ProtocolVersion myproto = handler.getProtocolVersion();
                // With no chain under SSL 3.0 a no_certificate warning (41) is sent instead of a
                // Certificate message; under any other version a Certificate message is built from
                // the chain even when it is null.
                if(handler.getClientCertChain() == null && myproto.equals(ProtocolVersions.SSL30) )
                    //when we can't find the certpath, and in SSLv3, I must explicitly say so
                    handler.fireAlert(Alert.WARNING, 41);
                else {                    
                    MessageCertificate messageCertificate =
                        new MessageCertificate(handler.getClientCertChain());
                    handler.write(messageCertificate);
                }
            }
            //Send Client Key Exchange
            if (handler.returnDebugFlag())
                System.out.print("\nType: CLIENT_KEY_EXCHANGE ");
            byte[] clientSharedSecret = null;
            try {
                // Any algorithm other than 5 and 12 takes the RSA path: doRSAKE sets the 48-byte
                // premaster and the derived keys, then the secret is PKCS#1-encrypted under the
                // certificate key in peerKey.
                if (algorithm != 5 && algorithm != 12) {
                    clientSharedSecret = doRSAKE();
                    Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsaCipher.init(Cipher.ENCRYPT_MODE, peerKey,TLSSystem.getRandomNumberGenerator());
                    byte[] encryptedSecret = rsaCipher.doFinal(clientSharedSecret, 0, clientSharedSecret.length);
                    MessageClientKeyExchangeRSA cke =
                        new MessageClientKeyExchangeRSA(encryptedSecret, handler.getProtocolVersion());
                    handler.write(cke);
                }
                else {
                    // Fixed ECDH uses the client's static certificate key for the agreement, so
                    // the ClientKeyExchange carries no public value.
                    if (handler.getECDSA_fixed_ECDHFlag() || handler.getRSA_fixed_ECDHFlag()) {
                        CertificateSupport csupport = handler.getCertificateSupport();
                        X509Certificate[] clientAuth = null;
                        if (handler.getECDSA_fixed_ECDHFlag()) {
                            // The chain is looked up as "ECDSA" or "HYBRID" depending on which
                            // fixed ECDH flag is set, and the private key of its first certificate
                            // is used.
                            clientAuth = csupport.getAuthChain("ECDSA", 0);
                        } else if (handler.getRSA_fixed_ECDHFlag()) {
                            clientAuth = csupport.getAuthChain("HYBRID", 0);
                        }

                        kaPrivateKey = csupport.getPrivateKey(clientAuth[0]);

                        SecureRandom rng = TLSSystem.getRandomNumberGenerator();
                        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                        ka.init(kaPrivateKey , rng);
                        ka.doPhase(peerKey, true);

                        byte[] secret = ka.generateSecret();
                        handler.setPremasterSecret(secret);
                        handler.generateMasterSecret();
                        handler.generateSecurityParameters();


                        // Built with no key, because the client's static EC key is the one in its
                        // certificate.
                        MessageClientKeyExchangeECDH clientKeyExch=new MessageClientKeyExchangeECDH();
                        handler.write(clientKeyExch);
                    } else {
                        
                        // Ephemeral ECDH: a fresh key pair is generated and agreed with the
                        // server's key, and its public half is sent in ClientKeyExchange.
                        KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA");
                        kpg.initialize(0, TLSSystem.getRandomNumberGenerator());
                        KeyPair clientKeyShare = kpg.genKeyPair();
                        PublicKey clientPubKey = clientKeyShare.getPublic();
                        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                        ka.init(clientKeyShare.getPrivate(), TLSSystem.getRandomNumberGenerator());
                        ka.doPhase(peerKey, true);

                        byte[] secret = ka.generateSecret();

                        //pass secret onto the handler

                        handler.setPremasterSecret(secret);
                        handler.generateMasterSecret();
                        handler.generateSecurityParameters();
                        MessageClientKeyExchangeECDH clientKeyExch=new MessageClientKeyExchangeECDH((ECPublicKey)clientPubKey);
                        handler.write(clientKeyExch);
                    }
                }

                // no CertificateVerify with fixed ECDH
                if (!handler.getECDSA_fixed_ECDHFlag() && !handler.getRSA_fixed_ECDHFlag()
                        && handler.getClientCertChain() != null) {
                    // A CertificateVerify follows only when a client chain exists and neither
                    // fixed ECDH flag is set; with fixed ECDH the key agreement already uses the
                    // certificate's private key.
                    MessageCertificateVerify certificateVerify =
                        new MessageCertificateVerify(handler);
                    handler.write(certificateVerify);
                }
                // ChangeCipherSpec must come before Finished so that Finished is sent under the
                // newly derived keys; getVerifyData(true) gives the client-side verify data.
                handler.changeCipherSpec();
                MessageFinished fin =
                    new MessageFinished(handler.getVerifyData(true));
                handler.write(fin);
                // Flushes the buffered flight; the client then waits for the server's
                // ChangeCipherSpec and Finished in ClientStateSentFinished.
                handler.flush();
                handler.setState(new ClientStateSentFinished(handler));
            } catch (NoSuchAlgorithmException nsae) {
                handler.fireAlert();
            } catch (InvalidKeyException ike) {
                handler.fireAlert();
            }
            break;
        // Any other message type is out of order in this state and raises a fatal
        // unexpected_message (10).
        default:
            // shouldn't happen
            handler.fireAlert(Alert.FATAL, 10);
            break;
        }
    }

    /**
     * Checks an RSA signature made of an MD5 and a SHA-1 digest. The signature is raw-decrypted
     * with peerKey and handler.removePKCS1Padding strips the padding. The remaining 36 bytes must
     * equal the 16-byte MD5 result followed by the 20-byte SHA result of hashRandomAndParams on
     * the message. A digest of any other length, for example 35 bytes, returns false before any
     * hashing.
     */
    private boolean verifyMessageRSASignature(byte[] rsaMessage,
        byte[] serverSignature) throws NoSuchAlgorithmException,
        InvalidKeyException {
        // decrypt the signature
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
        rsaCipher.init(Cipher.DECRYPT_MODE, peerKey, TLSSystem.getRandomNumberGenerator());
        byte[] paddedDigest = rsaCipher.doFinal(serverSignature, 0, serverSignature.length);
        // remove padding                                                                          
        byte[] digest =
            handler.removePKCS1Padding(
            paddedDigest);
        if (digest.length != 16 + 20) {
            return false;
        }
        // create a md5 and sha hash with client random and server random
        byte[] md5SigHash = hashRandomAndParams("MD5", rsaMessage);
        byte[] shaSigHash = hashRandomAndParams("SHA", rsaMessage);
        // check the digest returned from our signature
        if (handler.isEqual(digest, 0, 16, md5SigHash, 0, md5SigHash.length) &&
            handler.isEqual(digest, 16, 20, shaSigHash, 0, shaSigHash.length)) {
            return true;
        }
        // not equal
        return false;
    }

    /**
     * Builds the 48-byte RSA premaster secret from random bytes whose first two are overwritten
     * with the major and minor version, so major 3 and minor 1 give bytes 3 and 1. The version is
     * the one offered in ClientHello, or the negotiated one when the rollback bug flag is set. The
     * secret is stored and the master secret and security parameters are derived before it is
     * returned, so callers only have to encrypt it.
     */
    private byte[] doRSAKE() throws IOException,
        NoSuchAlgorithmException, InvalidKeyException {
        byte[] rsaClientKeyShare = new byte[48];
        TLSSystem.getRandomNumberGenerator().nextBytes(rsaClientKeyShare);
        ProtocolVersion clientHelloVersion = handler.getHelloProtocol();
        if (handler.getHandshakeRollBackBug()) {
            clientHelloVersion = handler.getProtocolVersion();
        }
        rsaClientKeyShare[0] = (byte)clientHelloVersion.getMajor();
        rsaClientKeyShare[1] = (byte)clientHelloVersion.getMinor();
        handler.setPremasterSecret(rsaClientKeyShare);
        handler.generateMasterSecret();
        handler.generateSecurityParameters();
        return rsaClientKeyShare;
    }
}
