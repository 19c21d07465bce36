/*
 * Processes the client's reply after the server hello done: an optional certificate message, then
 * the client key exchange, from which the premaster secret is derived. The certificate branch has
 * the certificate support judge the chain, stores the completed chain in the pending session and,
 * for ECDH suites, keeps the first certificate's public key for fixed ECDH. The key exchange
 * branch clones the handshake digests when a certificate message came first, and then works out
 * the premaster secret by Diffie-Hellman, ECDH or RSA decryption with the server's key agreement
 * private key. The handler then derives the master secret and security parameters, and the chain
 * and digest clones pass to ServerStateReceivedClientKeyExchange. Any other message type draws a
 * fatal alert.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.interfaces.ECPrivateKey;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;
import com.zalmerix.tls.provider.spec.DHPrivateKey;
import com.zalmerix.tls.provider.spec.DHPublicKey;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

/**
 * This class represents the state of the Handshake Handler, after receiving
 * the client certificate or client key exchange message (if expected) from 
 * the client.
 */
public final class ServerStateSentHelloDone
    extends HandshakeState implements CryptoNames{
    /**
     * Null until a certificate message arrives; the chain it carries may be empty, which the code
     * treats apart from null.
     */
    private X509Certificate[] clientCertChain = null;
    /**
     * The server's key agreement private key, cast to DHPrivateKey or ECPrivateKey, or used as it
     * is for RSA decryption, according to the pending suite.
     */
    private PrivateKey kaPrivateKey;
    /**
     * Digest clones made only when a certificate message preceded the key exchange; passed on for
     * the certificate verify check.
     */
    private MessageDigest md5;
    private MessageDigest sha;
    /**
     * Set only for suites 5 and 12 with a non-empty chain; serves as the client's key in fixed
     * ECDH.
     */
    private PublicKey peerkaPublicKey = null;

    ServerStateSentHelloDone(HandshakeHandler handler,
                             PrivateKey kaPrivateKey)
    {
        super(handler);
        this.kaPrivateKey = kaPrivateKey;
    }

    void handle(HandshakeMessage msg) throws IOException
    {
        switch (msg.getHandshakeType()){

        case HandshakeTypes.CERTIFICATE:

            if(handler.returnDebugFlag()){
                System.out.println("CERTIFICATE \nEnd");
            }       

            MessageCertificate certMessage = (MessageCertificate)msg;
            clientCertChain = certMessage.getCertificateChain();

            CertificateSupport certSupport = handler.getCertificateSupport();
            boolean trusted;            
            // The trust decision receives the pending suite's description, the protocol version
            // and the connection's certificate callback reference.
            trusted = certSupport.isClientTrusted(clientCertChain,
                                                  handler.getPendingCipherSuite().
                                                                getDescription(),
                                                  handler.getProtocolVersion(),
                                                  handler.getConnectionImpl().
                                                        getCertificateCallbackRef());
            if(!trusted){
                // The alert chosen depends on whether the client sent any certificate at all.
                if(clientCertChain.length == 0){
                    // fatal, handshake failure
                    handler.fireAlert(Alert.FATAL, 40);
                }
                else{
                    // fatal, bad certificate
                    handler.fireAlert(Alert.FATAL, 42);
                }
            }

            // The session records the chain returned by completeCertChain, not the chain as
            // received.
            handler.getPendingSession().
                        setPeerCertChain(certSupport.
                                            completeCertChain(clientCertChain));
            int ckeytype = handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
            // ECDH key agreement algorithms
            if(ckeytype == 5 || ckeytype == 12){
                if(clientCertChain.length!=0)peerkaPublicKey = certMessage.getCertificateChain()[0].getPublicKey();
            }      
        break;
        
        case HandshakeTypes.CLIENT_KEY_EXCHANGE:

            if(handler.returnDebugFlag()){
                System.out.println("CLIENT_KEY_EXCHANGE \nEnd.");
            }

            try{
                int keyAgreementAlgorithm = handler.getPendingCipherSuite().getKeyAgreementAlgorithm();

                // Without a certificate message md5 and sha stay null, and the next state receives
                // null digests.
                if(clientCertChain != null){
                    md5 = handler.getMD5Clone();
                    sha = handler.getSHAClone();
                }
                if(clientCertChain != null &&
                   clientCertChain.length != 0){
                    if(keyAgreementAlgorithm == 5 ||
                       keyAgreementAlgorithm == 12){
                        // A key exchange message of length 4, or an ECDH message without Y, sets
                        // the fixed-ECDH flag, so the client's key is taken from its certificate.
                        if(msg.getMessageLength()==4){
                            handler.setECDSA_fixed_ECDHFlag(true);
                        }
                        else if (((MessageClientKeyExchangeECDH)msg).getY() == null){
                            handler.setECDSA_fixed_ECDHFlag(true);
                        }
                    
                        // Validation gets the flag, the chain and the version; failure draws the
                        // bad certificate alert.
                        boolean keyvalidate = handler.getCertificateSupport().
                    		validateECDSA_fixed_ECDH(handler.getECDSA_fixed_ECDHFlag(),
                                              clientCertChain, 
                                              handler.getProtocolVersion());
					    if(keyvalidate==false)handler.fireAlert(Alert.FATAL, 42);
                    
                    }
                }
                
                // One generator serves DH and ECDH initialisation, RSA decryption and the RSA
                // fallback bytes.
                SecureRandom secureRandom = TLSSystem.getRandomNumberGenerator();

                byte[] premasterSecretVal  = null;
                
                // Diffie-Hellman key agreement algorithms
                if (keyAgreementAlgorithm == 1 ||
                        keyAgreementAlgorithm == 9 ||
                        keyAgreementAlgorithm == 2 ||
                        keyAgreementAlgorithm == 3 ||
                        keyAgreementAlgorithm == 10 ||
                        keyAgreementAlgorithm == 11 ||
                        keyAgreementAlgorithm == 4){

                    DHPrivateKey serverPrivKey = (DHPrivateKey)kaPrivateKey;

     
                    // The client's Y is paired with the server's own P and G, so both keys use the
                    // same group.
                    DHPublicKey kaPublicKey =
                        new DHPublicKey(((MessageClientKeyExchangeDH)msg).getY(),
                                        serverPrivKey.getP(), serverPrivKey.getG());
                    KeyAgreement keyagreement_dh =
                        KeyAgreement.getInstance("DiffieHellman");
                    keyagreement_dh.init(serverPrivKey, secureRandom);
                    keyagreement_dh.doPhase(kaPublicKey, true);
                    premasterSecretVal = keyagreement_dh.generateSecret();

                    handler.setPremasterSecret(premasterSecretVal);
                }

                if (keyAgreementAlgorithm == 5 ||
                    keyAgreementAlgorithm == 12){

                    ECPrivateKey serverPrivKey = (ECPrivateKey)kaPrivateKey;
                    ECPublicKey clientkaPublicKey = null;
                    // With the flag clear, the key comes from the message (ephemeral); otherwise
                    // it is the certificate key stored when the certificate message arrived.
                    if(handler.getECDSA_fixed_ECDHFlag()==false){
                        clientkaPublicKey = ((MessageClientKeyExchangeECDH)msg).getY();
                    }
                    else{
                        clientkaPublicKey = (ECPublicKey) peerkaPublicKey;
                    }

                    KeyAgreement keyagreement = KeyAgreement.getInstance("ECDH");
                    keyagreement.init(serverPrivKey, secureRandom);
                    keyagreement.doPhase(clientkaPublicKey, true);

                    premasterSecretVal = keyagreement.generateSecret();
                    handler.setPremasterSecret(premasterSecretVal);
                }

                // RSA key exchange algorithms
                if (keyAgreementAlgorithm == 6 ||
                    keyAgreementAlgorithm == 7 ||
                    keyAgreementAlgorithm == 8) {

                    MessageClientKeyExchangeRSA rsamsg =
                        (MessageClientKeyExchangeRSA)msg;
                    byte[] encryptedPreMasterSecret = rsamsg.getEncryptedSecret();

                    // A premaster secret that cannot be recovered or carries
                    // the wrong version is replaced by random bytes, so the
                    // handshake fails at the finished messages instead.
                    ProtocolVersion helloVersion = handler.getPeerHelloProtocol();
                    // The fallback is built before decryption, whatever decryption later yields;
                    // with hello version 3.1 it holds bytes 3 and 1, followed by 46 random bytes.
                    byte[] randomPMS = new byte[48];
                    secureRandom.nextBytes(randomPMS);
                    randomPMS[0] = (byte)helloVersion.getMajor();
                    randomPMS[1] = (byte)helloVersion.getMinor();

                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, kaPrivateKey, secureRandom);
                    byte[] modifiedPMS;
                    try {
                        modifiedPMS = rsa.doFinal(encryptedPreMasterSecret,
                                                  0,
                                                  encryptedPreMasterSecret.length);
                    } catch (RuntimeException re) {
                        modifiedPMS = null;
                    }

                    // Only a result of exactly 48 bytes is used; any other length, or none,
                    // becomes the fallback.
                    if (modifiedPMS == null || modifiedPMS.length != 48) {
                        modifiedPMS = randomPMS;
                    }
                    else {
                        // The first two decrypted bytes are read as a version; if they differ from
                        // the hello version, the fallback replaces the secret unless the handler's
                        // rollback-bug flag is set, which accepts any version.
                        ProtocolVersion rpv = new ProtocolVersion(modifiedPMS[0],
                                                               modifiedPMS[1]);

                        if (!(handler.getHandshakeRollBackBug()
                              || helloVersion.equals(rpv))) {
                            modifiedPMS = randomPMS;
                        }
                    }

                    handler.setPremasterSecret(modifiedPMS);
                }

                // The master secret comes from the premaster secret just stored, and the security
                // parameters come from the master secret, so this order is required.
                handler.generateMasterSecret();
                handler.generateSecurityParameters();
            }catch(NoSuchAlgorithmException nsae){
                handler.fireAlert();
            } catch(CloneNotSupportedException cnse){
                handler.fireAlert();
            } catch(InvalidKeyException ike){
                handler.fireAlert();
            }
            // The chain and digest clones go to the next state, which needs them to check a
            // certificate verify.
            handler.setState(new ServerStateReceivedClientKeyExchange(handler,
                                                                      clientCertChain,
                                                                      md5, sha));
        break;

        default:
            // fatal, unexpected message
            Alert alert = new Alert(Alert.FATAL, 10);
            handler.fireAlert(alert);

        }
    }
}
