/*
 * Handles the server's messages right after ServerHello and picks the client's next path. A
 * Certificate is checked for trust and stored in the pending session, and its public key is passed
 * to ClientStateReceivedCertificate. A ServerKeyExchange with no certificate before it goes to
 * that state with a null key. A Finished at this point ends the handshake once the client has sent
 * its own ChangeCipherSpec and Finished.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;

final class ClientStateReceivedServerHello extends HandshakeState implements CryptoNames{
	ClientStateReceivedServerHello(HandshakeHandler handler) {
    	super(handler);
    }
    
    void handle(HandshakeMessage msg) throws IOException, NoSuchAlgorithmException,
        InvalidKeyException, SignatureException {
        switch (msg.getHandshakeType()) {
        case HandshakeTypes.HELLO_REQUEST:
            break;
        case HandshakeTypes.CERTIFICATE:
            if (handler.returnDebugFlag())
                System.out.println("CERTIFICATE \nEnd.");
            MessageCertificate messageCertificate = (MessageCertificate) msg;                
            // Trust is judged with the pending suite's description, the protocol version and the
            // connection's certificate callback; an untrusted chain raises a fatal bad_certificate
            // (42).
            if (!handler.getCertificateSupport().isServerTrusted(messageCertificate.getCertificateChain(),
                    handler.getPendingCipherSuite().getDescription(), handler.getProtocolVersion(), handler.getConnectionImpl().getCertificateCallbackRef()))
                handler.fireAlert(Alert.FATAL, 42);
            
            handler.getPendingSession().setPeerCertChain(messageCertificate.getCertificateChain());
            // Client SGC flag
            if (handler.getConnectionImpl().getServerGatedCrypto()){            
                ServerGatedCryptoCert sgcCert = new ServerGatedCryptoCert(messageCertificate.getCertificateChain());                                
                int sgcCertType = sgcCert.getSGCCertificateType();
                // For SGC certificate types 1 and 2, and only while the InHandshake flag is not
                // set, a new two-element flag array replaces the handler's, with DoHandshake true
                // and InHandshake false.
                if ((sgcCertType == 1 || sgcCertType == 2) &&  !handler.getSGCFlags()[HandshakeHandler.SGCFlagInHandshake]){
                    //set client SGC flag
                    boolean[] clientFlags = new boolean[2];
                    clientFlags[HandshakeHandler.SGCFlagDoHandshake] = true;
                    clientFlags[HandshakeHandler.SGCFlagInHandshake] = false;                            
                    handler.setSGCFlags(clientFlags);
                }
            }
                            
            // pass the server's public key to the next state
            PublicKey peerKey = messageCertificate.getPeerCertificateZalmerixImpl().getPublicKey();
            handler.setState(new ClientStateReceivedCertificate(handler, peerKey));
            break;

        // A one-off ClientStateReceivedCertificate with a null peer key handles the message and
        // sets the next state itself; that object is never installed as this handler's state
        // before handling.
        case HandshakeTypes.SERVER_KEY_EXCHANGE:
            // pass the Server Key Exchange message to the next state
            // no certificate will be available
            new ClientStateReceivedCertificate(handler, null).handle(msg);
            break;

        case HandshakeTypes.FINISHED:
            if (handler.returnDebugFlag()){                
                System.out.println("FINISHED \nEnd.");
                System.out.print("Type: FINISHED ");
            }
            // Send your finished message
            handler.changeCipherSpec();
            // ChangeCipherSpec precedes the client Finished so it goes out under the new keys;
            // completeHandshake runs before the state switches to ClientStateNoHandshake.
            MessageFinished fin = new MessageFinished(handler.getVerifyData(true));
            handler.write(fin);
            handler.flush();            
            
            handler.completeHandshake();
            handler.setState(new ClientStateNoHandshake(handler));            
            break;
        // Any other message type is out of order here and raises a fatal unexpected_message (10).
        default:
            // shouldn't happen
            handler.fireAlert(Alert.FATAL, 10);
            break;
        }
    }
}
