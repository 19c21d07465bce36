/*
 * Finishes the client side of a handshake after a ServerKeyExchange has already set the premaster
 * secret. It records a CertificateRequest, and on ServerHelloDone it sends the client Certificate
 * if one was asked for. It then sends a ClientKeyExchange built from the key that
 * ClientStateReceivedCertificate passed in, a CertificateVerify when a client chain exists, and
 * ChangeCipherSpec and Finished. After that it waits in ClientStateSentFinished.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.spec.DHPublicKey;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

public final class ClientStateReceivedServerKeyExchange extends HandshakeState implements CryptoNames {
    /**
     * passedKey is the server's temporary RSA key for algorithms 7 and 8, or the client's own
     * DHPublicKey for the Diffie-Hellman algorithms. passedPreMasterSecret is the 48-byte RSA
     * premaster for 7 and 8 and null otherwise. Both are read only at ServerHelloDone.
     */
    private Object passedKey, passedPreMasterSecret;

    public ClientStateReceivedServerKeyExchange(HandshakeHandler handler, Object key, Object preMasterSecret){
        super(handler);
        passedKey = key;
        passedPreMasterSecret = preMasterSecret;
    }

    void handle(HandshakeMessage msg) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        switch (msg.getHandshakeType()) {
        case HandshakeTypes.HELLO_REQUEST:
            break;
        case HandshakeTypes.CERTIFICATE_REQUEST:
            if (handler.returnDebugFlag()){
                System.out.println("CERTIFICATE_REQUEST \nEnd.");
            }
            int algorithm =
                handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
            // For 1 and 9 a CertificateRequest raises a fatal unexpected_message (10). For other
            // algorithms the types and names are kept, and a non-null type list later makes
            // ServerHelloDone send a Certificate.
            if (algorithm != 1 && algorithm != 9) {
                MessageCertificateRequest messageCertificateRequest = (MessageCertificateRequest)msg;
                handler.setClientCertSignatureTypes(messageCertificateRequest.getSignatureTypes());
                handler.setClientCertDistinguishedNames(messageCertificateRequest.getDistinguishedNames());
            } else {
                // a certificate request is unexpected for these key agreements
                handler.fireAlert(Alert.FATAL, 10);
            }
            break;
        case HandshakeTypes.SERVER_HELLO_DONE:
            if (handler.returnDebugFlag()){
                System.out.println("SERVER_HELLO_DONE \nEnd.");                                
                System.out.print("\nType: CLIENT_KEY_EXCHANGE ");
            }
            if (handler.getClientCertSignatureTypes() != null) {
                MessageCertificateRequest.findCertificateChainForHandler(handler);
                
                ProtocolVersion myproto = handler.getProtocolVersion();
                // Under SSL 3.0 a missing chain is reported with a no_certificate warning (41);
                // under any other version a Certificate message is built from the chain, even if
                // it is null.
                if(handler.getClientCertChain() == null && myproto.equals(ProtocolVersions.SSL30))
                    //when we can't find the certpath, and in SSLv3, I must explicitly say so
                    handler.fireAlert(Alert.WARNING, 41);
                else {
                    MessageCertificate messageCertificate =
                        new MessageCertificate(handler.getClientCertChain());

                    handler.write(messageCertificate);
                }

            }
            // send the client key exchange message for the pending key agreement
            int keyAgreement = handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
            // The premaster secret was derived earlier, so here it is only encrypted with PKCS#1
            // padding under the server's temporary key.
            if (keyAgreement == 7 || keyAgreement == 8) {
                // use the export RSA key or regular RSA
                Key rsaKeyShare = (Key)passedKey;
                byte[] rsaParameter = (byte[])passedPreMasterSecret;
                // do RSA encryption
                Cipher rsaEP = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsaEP.init(Cipher.ENCRYPT_MODE, rsaKeyShare, TLSSystem.getRandomNumberGenerator());
                byte[] encryptedKey = rsaEP.doFinal(rsaParameter, 0, rsaParameter.length);
                // send the client key exchange message
                MessageClientKeyExchangeRSA cke =
                    new MessageClientKeyExchangeRSA(encryptedKey, handler.getProtocolVersion());
                handler.write(cke);
            } else if (keyAgreement == 1 ||
                keyAgreement == 9 ||
                keyAgreement == 2 ||
                keyAgreement == 3 ||
                keyAgreement == 10 ||
                keyAgreement == 11 ||
                keyAgreement == 4
                ) {
                // send ClientDiffieHellmanPublic
                MessageClientKeyExchangeDH cke =
                    new MessageClientKeyExchangeDH(((DHPublicKey)passedKey).getY());
                // Only the client's public value Y is sent; the shared secret is already on the
                // handler.
                handler.write(cke);
            } else {
              // Any other key agreement value sends no ClientKeyExchange and raises the handler's
              // default alert.
              handler.fireAlert();
            }
            // Unlike ClientStateReceivedCertificate this has no fixed ECDH check, so any client
            // chain leads to a CertificateVerify.
            if (handler.getClientCertChain() != null) {
                MessageCertificateVerify certificateVerify =
                    new MessageCertificateVerify(handler);
                handler.write(certificateVerify);
            }
            // send ChangeCipherSpec
            handler.changeCipherSpec();
            // Built after changeCipherSpec, with the client-side verify data from
            // getVerifyData(true).
            MessageFinished messageFinished =
                new MessageFinished(handler.getVerifyData(true));
            if (handler.returnDebugFlag()){
            // send finished message
                System.out.print("Type: FINISHED ");
            }
            handler.write(messageFinished);
            handler.flush();
            // wait for the server's ChangeCipherSpec and Finished
            handler.setState(new ClientStateSentFinished(handler));
            break;
        // Any other message type is out of order here and raises a fatal unexpected_message (10).
        default:
            // shouldn't happen
            handler.fireAlert(Alert.FATAL, 10);
            break;
        }
    }
}
