/*
 * Drives one side of a TLS, SSL 3.0 or SSL 2.0 handshake for a single connection: it sends the
 * client hello or a hello request, reassembles incoming handshake records into messages and passes
 * each to the current HandshakeState object, which moves the protocol forward through the
 * package-private setters and helpers here. Every handshake message sent through write and every
 * message received goes into running MD5 and SHA digests, which later produce the Finished verify
 * data and the certificate-verify hashes. Key material flows in one order: randoms and premaster
 * secret are stored, generateMasterSecret derives the master secret, generateSecurityParameters
 * builds the ciphers and MACs, and the change-cipher-spec methods install them on the read and
 * write handlers. The class also holds PKCS #1 padding helpers and the mapping from SSL 2.0 error
 * codes to exceptions.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.ciphersuite.SecurityParameters;
import com.zalmerix.tls.interfaceimpl.AlertEvent;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.record.CryptoRecordState;
import com.zalmerix.tls.record.MessageChangeCipherSpec;
import com.zalmerix.tls.record.WriteHandler;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

/**
 * Holds per-handshake state shared with the HandshakeState implementations; one instance belongs
 * to one TLSConnectionImpl and is not reused across connections.
 */
public final class HandshakeHandler implements ProtocolVersions, CryptoLabels, CryptoNames {
   public static final int SGCFlagDoHandshake = 0;
   public static final int SGCFlagInHandshake = 1;
   /**
    * Indexed by SGCFlagDoHandshake and SGCFlagInHandshake; getSGCFlags hands out this same array,
    * so callers that write into it change these flags directly.
    */
   private boolean[] sgcFlags = new boolean[2];
   private boolean ECDSA_fixed_ECDHFlag = false;
   private boolean RSA_fixed_ECDHFlag = false;
   private Principal[] clientCertDistinguishedNames;
   private X509Certificate[] clientCertChain;
   private HandshakeState state = null;
   /**
    * Bytes of a handshake message that arrived split across records; empty when nothing is
    * pending, and joined in front of the next record's data.
    */
   private HandshakeInputBuffer fragment = new HandshakeInputBuffer(new byte[0]);
   private byte[] serverRandom = null;
   private byte[] clientRandom = null;
   private byte[] preMasterSecret = null;
   private byte[] masterSecret = null;
   private CipherSuite pendingCipherSuite;
   private ProtocolVersion helloProtocol;
   private byte[] clientCertSignatureTypes;
   private TLSConnectionImpl connection;
   private MessageDigest md5;
   private MessageDigest sha;
   private CertificateSupport certificateSupport;
   private SecurityParameters parameters;
   private boolean debugFlag = false;
   private boolean HandshakeRollBackBug = false;
   private ProtocolVersion peerHelloProtocol;
   /**
    * Length used for the SSL 2.0 challenge; 16 unless a state changes it, and passed into the SSL
    * 2.0 security parameters.
    */
   private int challengeLength = 16;
   /**
    * Handshake type of the last message sent through write; a HelloRequest sent from
    * startHandshake bypasses write and does not change it.
    */
   private int LastMessageType = 0;

   public HandshakeHandler(TLSConnectionImpl connection, CertificateSupport certificateSupport) {
      // Starts from the null suite so that messages parsed before negotiation are read with no
      // cipher context.
      this.pendingCipherSuite = CipherSuites.TLS_NULL_WITH_NULL_NULL;
      this.connection = connection;
      this.certificateSupport = certificateSupport;
      this.helloProtocol = connection.getProtocolVersion();
      this.sgcFlags[SGCFlagInHandshake] = false;
      this.sgcFlags[SGCFlagDoHandshake] = false;
   }

   public void setDebugFlag() {
      this.debugFlag = true;
   }

   public boolean returnDebugFlag() {
      return this.debugFlag;
   }

   public int getLastMessageType() {
      return this.LastMessageType;
   }

   public void setHandshakeRollBackBug(boolean rollBackBug) {
      this.HandshakeRollBackBug = rollBackBug;
   }

   public boolean getHandshakeRollBackBug() {
      return this.HandshakeRollBackBug;
   }

   /**
    * A client reaches ClientStateNoHandshake only from no state or ServerStateNoHandshake; a
    * server reaches ServerStateNoHandshake only from no state or ClientStateNoHandshake; any other
    * combination throws. The digests are then replaced with new instances, so message hashing
    * starts over for the next handshake.
    */
   public void resetState() {
      if (this.isClient() && (this.state == null || this.state instanceof ServerStateNoHandshake)) {
         this.state = new ClientStateNoHandshake(this);
      } else {
         if (this.isClient() || this.state != null && !(this.state instanceof ClientStateNoHandshake)) {
            throw new IllegalArgumentException(Resources.getMessage("12"));
         }

         this.state = new ServerStateNoHandshake(this);
      }

      try {
         this.md5 = MessageDigest.getInstance("MD5");
         this.sha = MessageDigest.getInstance("SHA");
      } catch (NoSuchAlgorithmException e) {
      }

   }

   /**
    * On a client, state must be ClientStateNoHandshake or an IllegalStateException is thrown; the
    * state moves to ClientStateSentHello before the hello is built so that replies are handled in
    * that state. On a server nothing is sent except, when a handshake has already progressed, a
    * HelloRequest asking the client to start again.
    */
   public void startHandshake() throws IOException {
      if (this.isClient() && !(this.state instanceof ClientStateNoHandshake)) {
         throw new IllegalStateException();
      } else if (this.isClient()) {
         this.state = new ClientStateSentHello(this);
         CipherSuite[] enabledSuites = this.getEnabledCipherSuites();
         TLSSessionImpl pendingSession = this.getPendingSession();
         // An empty session ID means there is nothing to resume and the hello offers a fresh
         // session.
         if (!pendingSession.getSessionID().isEmpty()) {
            // Try to resume the pending session; fall back to a fresh session if its suite is no longer enabled
            try {
               CipherSuite sessionSuite = CipherSuiteSupport.getCipherSuite(pendingSession.getCipherSuite());
               // Raising NoSuchAlgorithmException here reuses the catch below, which drops the
               // cached session and installs a new one with an empty ID under the same peer.
               if (!this.connection.getEnabledCipherSuitesVector().contains(sessionSuite)) {
                  throw new NoSuchAlgorithmException();
               }

               // When the hello is sent in SSL 2.0 format, the resumed session's own version
               // replaces it for both the hello and the connection.
               if (this.helloProtocol.isSSL2Hello()) {
                  ProtocolVersion sessionVersion = pendingSession.getProtocolVersion();
                  this.setHelloProtocol(sessionVersion);
                  this.connection.setProtocolVersion(sessionVersion);
               }

               this.state.handler.setPendingCipherSuite(sessionSuite);
               this.helloProtocol.resetRecord();
            } catch (NoSuchAlgorithmException e) {
               this.getSessionDB().remove(pendingSession.getPeerID());
               this.setPendingSession(new TLSSessionImpl(pendingSession.getPeerID(), this.getSessionDB(), new SessionID()));
            }
         }

         // SSL 2.0 format hello: when the connection itself is SSL 2.0 at least one enabled suite
         // must be an SSL 2.0 cipher, otherwise error 1 is sent and the connection is dropped
         // before any hello goes out.
         if (this.helloProtocol.isSSL2Hello()) {
            if (this.getProtocolVersion().equals(SSL20)) {
               boolean hasSSL2Cipher = false;

               for(int index = 0; index < enabledSuites.length; ++index) {
                  if (MapCipher.isSSL2Cipher(enabledSuites[index].getTag()) == 1) {
                     hasSSL2Cipher = true;
                     break;
                  }
               }

               if (!hasSSL2Cipher) {
                  this.write(new MessageSSL2Error(1));
                  this.flush();
                  this.handleSSL2Error(Alert.FATAL, 1);
                  return;
               }
            }

            MessageClientHelloVersion2 helloV2 = new MessageClientHelloVersion2(this.getPendingSessionID(), enabledSuites, this.helloProtocol, (new MessageRandom(16)).toByteArray());
            // The client random is taken from the TLS-form hello derived from the version 2
            // message, so both formats feed the same key derivation.
            this.clientRandom = helloV2.createTLSClientHello().getRandom().getRandomBytes();
            this.setChallengeLength(16);
            this.write(helloV2);
            this.flush();
         } else {
            SessionID sessionID = this.getPendingSessionID();
            // A pending server-gated-crypto restart switches to the in-handshake flag, which lets
            // getEnabledCipherSuites return the full list instead of exportable suites only, and
            // offers an empty session ID so no resumption is attempted.
            if (this.sgcFlags[SGCFlagDoHandshake]) {
               this.sgcFlags[SGCFlagDoHandshake] = false;
               this.sgcFlags[SGCFlagInHandshake] = true;
               enabledSuites = this.getEnabledCipherSuites();
               sessionID = new SessionID();
            }

            MessageClientHello hello = new MessageClientHello(sessionID, enabledSuites, this.helloProtocol, new MessageRandom());
            // The random is kept before the hello is written; write also adds the encoded hello to
            // the handshake digests.
            this.clientRandom = hello.getRandom().getRandomBytes();
            this.write(hello);
            this.flush();
         }
      } else {
         if (this.state != null && !(this.state instanceof ServerStateNoHandshake)) {
            HandshakeMessage helloRequest = new MessageHelloRequest();
            this.connection.getWriteHandler().write(helloRequest);
            this.flush();
         }

         this.state = new ServerStateNoHandshake(this);
      }
   }

   /**
    * Installs only the read side: a new CryptoRecordState built from the negotiated read cipher
    * and MAC, so generateSecurityParameters must have run first.
    */
   public void handleChangeCipherSpec() throws IOException {
      try {
         CryptoRecordState readState = new CryptoRecordState(this.parameters.createReadCipher(), this.parameters.createReadMac());
         this.connection.getReadHandler().setCryptoRecordState(readState);
      } catch (NoSuchAlgorithmException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
      }

   }

   public void changeCipherSpec() throws IOException {
      WriteHandler writeHandler = this.connection.getWriteHandler();
      // The ChangeCipherSpec message is handed to the write handler before the new write state is
      // set, so it is written under the previous state and only later records use the new keys.
      writeHandler.write(new MessageChangeCipherSpec());

      try {
         CryptoRecordState writeState = new CryptoRecordState(this.parameters.createWriteCipher(), this.parameters.createWriteMac());
         writeHandler.setCryptoRecordState(writeState);
      } catch (NoSuchAlgorithmException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
      }

   }

   /**
    * SSL 2.0 has no change-cipher-spec message, so the existing read and write states are updated
    * in place with the new ciphers and MACs.
    */
   public void setSSL2CryptoRecordState() throws IOException {
      try {
         CryptoRecordState readState = this.connection.getReadHandler().getCryptoRecordState();
         readState.setCipher(this.parameters.createReadCipher());
         readState.setMac(this.parameters.createReadMac());
         CryptoRecordState writeState = this.connection.getWriteHandler().getCryptoRecordState();
         writeState.setCipher(this.parameters.createWriteCipher());
         writeState.setMac(this.parameters.createWriteMac());
      } catch (NoSuchAlgorithmException e) {
         this.handleSSL2Error(Alert.FATAL, 40);
      }

   }

   public SecurityParameters getSecurityParameters() {
      return this.parameters;
   }

   /**
    * Needs the pending suite, master secret and both randoms to be set already; for SSL 2.0 the
    * challenge length is included and the record states are switched at once.
    */
   void generateSecurityParameters() throws IOException {
      try {
         TLSSessionImpl pendingSession;
         if (this.getProtocolVersion().equals(SSL20)) {
            this.parameters = new SecurityParameters(this.pendingCipherSuite, this.masterSecret, this.clientRandom, this.serverRandom, this.getProtocolVersion(), this.challengeLength, this.isClient());
            this.setSSL2CryptoRecordState();
         } else {
            this.parameters = new SecurityParameters(this.pendingCipherSuite, this.masterSecret, this.clientRandom, this.serverRandom, this.getProtocolVersion(), this.isClient());
         }

         // The negotiated suite, version and master secret are copied onto the pending session so
         // a later handshake can resume it.
         pendingSession = this.getPendingSession();
         pendingSession.setCipher(this.pendingCipherSuite);
         pendingSession.setProtocolVersion(this.getProtocolVersion());
         pendingSession.setMasterSecret(this.masterSecret);
      } catch (NoSuchAlgorithmException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
      }

   }

   /**
    * Parses every complete handshake message in the record and dispatches each in order; a
    * trailing partial message is kept in fragment and completed by the next call.
    */
   public void handleHandshakeMessages(byte[] data, int length, ProtocolVersion version) throws IOException {
      HandshakeInputBuffer buffer = new HandshakeInputBuffer(data, 0, length);
      HandshakeMessage message;
      if (this.fragment.available() > 0) {
         // Join the leftover partial message with the new data; the loop below reads all messages of the joined buffer
         int fragmentLength = this.fragment.available();
         int bufferLength = buffer.available();
         byte[] joined = new byte[fragmentLength + bufferLength];
         this.fragment.read(joined, 0, fragmentLength);
         buffer.read(joined, fragmentLength, bufferLength);
         buffer = new HandshakeInputBuffer(joined);
         // The leftover has been copied into the joined buffer, so fragment is emptied to avoid
         // joining it twice.
         this.fragment = new HandshakeInputBuffer(new byte[0]);
      }

      while(buffer.available() > 0) {
         // The mark lets a failed parse rewind to the start of the incomplete message, so the
         // saved fragment begins at a message boundary.
         buffer.mark();

         try {
            message = HandshakeMessage.create(buffer, this.pendingCipherSuite, version);
         } catch (IOException e) {
            // Incomplete message: keep the rest for the next call
            buffer.reset();
            this.fragment = buffer;
            return;
         } catch (IllegalArgumentException e) {
            this.fireAlert(new Alert(Alert.FATAL, 40));
            // After a parse error any stored fragment is discarded so later records are not joined
            // to bad data.
            this.fragment = new HandshakeInputBuffer(new byte[0]);
            return;
         }

         this.handleHandshakeMessage(message);
      }

   }

   /**
    * Handles one SSL 2.0 record, which carries a single message, so no fragment reassembly is
    * done.
    */
   public void handleVersion2HandshakeMessages(byte[] data) throws IOException {
      HandshakeMessage message;
      try {
         message = HandshakeMessage.createVersion2(data, this.connection.getEnabledCipherSuitesVector());
         // A client receiving SSL 2.0 error 2 writes the same error message back and stops,
         // without hashing it or passing it to the state.
         if (message instanceof MessageSSL2Error && ((MessageSSL2Error)message).getError() == 2 && this.isClient()) {
            this.write(message);
            this.flush();
            return;
         }
      } catch (IllegalArgumentException e) {
         this.handleSSL2Error(Alert.FATAL, 70);
         return;
      }

      this.handleHandshakeMessage(message);
   }

   /**
    * The Finished check runs before the message itself is hashed, because the expected verify data
    * covers only the messages that came before it.
    */
   private void handleHandshakeMessage(HandshakeMessage message) throws IOException {
      if (message.getHandshakeType() == HandshakeTypes.FINISHED) {
         MessageFinished finished = (MessageFinished)message;
         this.verifyHandshake(finished.getVerifyData());
      }

      this.updateHashes(message);
      if (message instanceof MessageSSL2Error) {
         this.handleSSL2ErrorMessage((MessageSSL2Error)message);
      } else {
         try {
            this.state.handle(message);
         } catch (SSLException e) {
            // SSL exceptions propagate to the caller unchanged; any other failure inside a state
            // is turned into a fatal alert.
            throw e;
         } catch (Exception e) {
            this.fireAlert();
         }

      }
   }

   boolean getNeedClientAuth() {
      return this.connection.getNeedClientAuth();
   }

   /**
    * Digests a clone, so the running hash keeps collecting later messages; returns null if the
    * digest cannot be cloned.
    */
   byte[] getMD5Digest() {
      try {
         return ((MessageDigest)this.md5.clone()).digest();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   byte[] getSHA1Digest() {
      try {
         return ((MessageDigest)this.sha.clone()).digest();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   TLSConnectionImpl getConnectionImpl() {
      return this.connection;
   }

   void setPendingSessionID(SessionID sessionID) {
      this.getPendingSession().setSessionID(sessionID);
   }

   SessionID getPendingSessionID() {
      return this.getPendingSession().getSessionID();
   }

   TLSSessionDB getSessionDB() {
      return this.connection.getSessionDB();
   }

   boolean isClient() {
      return this.connection.isClient();
   }

   ProtocolVersion getHelloProtocol() {
      return this.helloProtocol;
   }

   public void setHelloProtocol(ProtocolVersion helloProtocol) {
      this.helloProtocol = helloProtocol;
   }

   ProtocolVersion getPeerHelloProtocol() {
      return this.peerHelloProtocol;
   }

   void setPeerHelloProtocol(ProtocolVersion peerHelloProtocol) {
      this.peerHelloProtocol = peerHelloProtocol;
   }

   void setClientRandom(byte[] clientRandom) {
      this.clientRandom = clientRandom;
   }

   public byte[] getClientRandom() {
      return this.clientRandom;
   }

   void setChallengeLength(int challengeLength) {
      this.challengeLength = challengeLength;
   }

   public int getChallengeLength() {
      return this.challengeLength;
   }

   void setServerRandom(byte[] serverRandom) {
      this.serverRandom = serverRandom;
   }

   public byte[] getServerRandom() {
      return this.serverRandom;
   }

   ProtocolVersion getProtocolVersion() {
      return this.connection.getProtocolVersion();
   }

   void setProtocolVersion(ProtocolVersion version) {
      this.connection.setProtocolVersion(version);
   }

   /**
    * Returns the connection's enabled suites in their original order; on a client doing the first
    * server-gated-crypto hello only exportable suites are kept. Example: four enabled suites with
    * indexes 1 and 3 exportable give a two-element array holding suite 1 then suite 3.
    */
   CipherSuite[] getEnabledCipherSuites() {
      Vector suitesVector = this.connection.getEnabledCipherSuitesVector();
      int size = suitesVector.size();
      boolean[] exportable = new boolean[size];
      int count = size;
      // For the first server-gated-crypto hello only exportable suites are offered
      boolean exportOnly = this.isClient() && !this.sgcFlags[SGCFlagInHandshake] && this.connection.getServerGatedCrypto();
      if (exportOnly) {
         // First pass counts exportable suites and marks them, so the result array can be sized
         // before the second pass fills it.
         int exportableCount = 0;

         for(int index = 0; index < size; ++index) {
            if (((CipherSuite)suitesVector.elementAt(index)).isExportable()) {
               ++exportableCount;
               exportable[index] = true;
            } else {
               exportable[index] = false;
            }
         }

         count = exportableCount;
      }

      CipherSuite[] suites = new CipherSuite[count];
      if (exportOnly) {
         int target = 0;

         for(int index = 0; index < size; ++index) {
            if (exportable[index]) {
               suites[target] = (CipherSuite)suitesVector.elementAt(index);
               ++target;
            }
         }

         return suites;
      } else {
         suitesVector.copyInto(suites);
         return suites;
      }
   }

   void setPremasterSecret(byte[] preMasterSecret) {
      this.preMasterSecret = preMasterSecret;
   }

   void setPendingCipherSuite(CipherSuite pendingCipherSuite) {
      this.pendingCipherSuite = pendingCipherSuite;
   }

   CipherSuite getPendingCipherSuite() {
      return this.pendingCipherSuite;
   }

   void setPendingSession(TLSSessionImpl session) {
      // The pending session is stored on the connection, not here, so getPendingSession always
      // returns what the connection currently holds.
      this.connection.setSessionImpl(session);
   }

   TLSSessionImpl getPendingSession() {
      return this.connection.getSessionImpl();
   }

   CertificateSupport getCertificateSupport() {
      return this.certificateSupport;
   }

   void setClientCertSignatureTypes(byte[] clientCertSignatureTypes) {
      this.clientCertSignatureTypes = clientCertSignatureTypes;
   }

   void setClientCertDistinguishedNames(Principal[] clientCertDistinguishedNames) {
      this.clientCertDistinguishedNames = clientCertDistinguishedNames;
   }

   byte[] getClientCertSignatureTypes() {
      return this.clientCertSignatureTypes;
   }

   Principal[] getClientCertDistinguishedNames() {
      return this.clientCertDistinguishedNames;
   }

   void setClientCertChain(X509Certificate[] clientCertChain) {
      this.clientCertChain = clientCertChain;
   }

   X509Certificate[] getClientCertChain() {
      return this.clientCertChain;
   }

   /**
    * Returns the live array rather than a copy.
    */
   boolean[] getSGCFlags() {
      return this.sgcFlags;
   }

   void setSGCFlags(boolean[] sgcFlags) {
      this.sgcFlags = sgcFlags;
   }

   public boolean getECDSA_fixed_ECDHFlag() {
      return this.ECDSA_fixed_ECDHFlag;
   }

   void setECDSA_fixed_ECDHFlag(boolean flag) {
      this.ECDSA_fixed_ECDHFlag = flag;
   }

   public boolean getRSA_fixed_ECDHFlag() {
      return this.RSA_fixed_ECDHFlag;
   }

   void setRSA_fixed_ECDHFlag(boolean flag) {
      this.RSA_fixed_ECDHFlag = flag;
   }

   /**
    * The Finished message received comes from the peer, so the expected data is computed for the
    * other side; a mismatch raises fatal alert 51 but does not stop the message from being hashed
    * and dispatched.
    */
   private void verifyHandshake(byte[] receivedVerifyData) throws IOException {
      boolean fromClient = !this.isClient();
      byte[] expectedVerifyData = this.getVerifyData(fromClient);
      if (!MessageDigest.isEqual(receivedVerifyData, expectedVerifyData)) {
         Alert alert = new Alert(Alert.FATAL, 51);
         this.fireAlert(alert);
      }

   }

   /**
    * Completes in this order: the connection is marked complete, the session becomes resumable,
    * then the running digests are reset for the next handshake.
    */
   void completeHandshake() {
      this.connection.setHandshakeComplete(true);
      this.getPendingSession().makeResumable(this.isClient());
      this.resetHandshakeParams();
   }

   void resetHandshakeParams() {
      this.sha.reset();
      this.md5.reset();
   }

   void fireAlert(int severity, int alertType) throws IOException {
      Alert alert = new Alert(severity, alertType);
      this.fireAlert(alert);
   }

   void fireAlert() throws IOException {
      this.fireAlert(new Alert(Alert.FATAL, 40));
   }

   void fireAlert(Alert alert) throws IOException {
      this.connection.fireAlertSent(alert);
   }

   /**
    * Only fatal errors have an effect: the connection is dropped and an AlertEvent is passed to
    * its exception listeners; other severities are ignored.
    */
   void handleSSL2Error(int severity, int alertType) throws IOException {
      if (severity == Alert.FATAL) {
         this.connection.drop();
         this.fireSSL2ErrorException(alertType);
      }

   }

   public void fireSSL2ErrorException(int alertType) throws IOException {
      Alert alert = new Alert(Alert.FATAL, alertType);
      // The fatal flag in the event is always true here because the alert is built with FATAL
      // severity.
      AlertEvent event = new AlertEvent(this.connection, alert.getSeverity() == Alert.FATAL, alert.getAlertType());
      this.connection.fireException(event);
   }

   /**
    * Drops the connection first, then throws, so the caller never continues on a dead connection.
    */
   public void fireSSL2ErrorException(String message) throws IOException {
      this.connection.drop();
      throw new SSLProtocolException(message);
   }

   void setState(HandshakeState state) {
      this.state = state;
   }

   void setMasterSecret(byte[] masterSecret) {
      this.masterSecret = masterSecret;
   }

   public byte[] getMasterSecret() {
      return this.masterSecret;
   }

   /**
    * Needs the premaster secret and both randoms; TLS 1.0 uses the TLS PRF with the master-secret
    * label and SSL 3.0 the SSL 3 PRF, both producing 48 bytes. For SSL 2.0 the premaster secret is
    * used unchanged, and any other version raises a fatal alert and leaves the master secret as it
    * was.
    */
   void generateMasterSecret() throws IOException {
      try {
         if (this.getProtocolVersion().equals(TLS10)) {
            this.masterSecret = SecurityParameters.TLS_PRF(this.preMasterSecret, MASTER_SECRET, this.clientRandom, this.serverRandom, 48);
         } else if (this.getProtocolVersion().equals(SSL30)) {
            this.masterSecret = SecurityParameters.SSL3_PRF(this.preMasterSecret, this.clientRandom, this.serverRandom, 48);
         } else {
            if (!this.getProtocolVersion().equals(SSL20)) {
               throw new NoSuchAlgorithmException();
            }

            this.masterSecret = this.preMasterSecret;
         }
      } catch (NoSuchAlgorithmException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
      }

   }

   /**
    * Returns a copy, so callers may finalize it without disturbing the running hash;
    * getV3CertificateVerify methods expect such copies.
    */
   MessageDigest getMD5Clone() throws CloneNotSupportedException {
      return (MessageDigest)this.md5.clone();
   }

   MessageDigest getSHAClone() throws CloneNotSupportedException {
      return (MessageDigest)this.sha.clone();
   }

   /**
    * Works on clones of the running digests so hashing can continue after the Finished message is
    * computed; versions other than TLS 1.0 and SSL 3.0 raise a fatal alert and return null.
    */
   byte[] getVerifyData(boolean client) throws IOException {
      byte[] verifyData = null;

      try {
         MessageDigest md5Copy = (MessageDigest)this.md5.clone();
         MessageDigest shaCopy = (MessageDigest)this.sha.clone();
         if (this.getProtocolVersion().equals(TLS10)) {
            byte[] label;
            if (client) {
               label = CLIENT_FINISHED;
            } else {
               label = SERVER_FINISHED;
            }

            // TLS 1.0: 12 bytes of PRF output keyed by the master secret, labeled by side, seeded
            // with the MD5 and SHA digests of the handshake messages.
            verifyData = SecurityParameters.TLS_PRF(this.masterSecret, label, md5Copy.digest(), shaCopy.digest(), 12);
         } else {
            if (!this.getProtocolVersion().equals(SSL30)) {
               throw new NoSuchAlgorithmException();
            }

            byte[] sender;
            if (client) {
               sender = SSL3_CLIENT_FINISHED;
            } else {
               sender = SSL3_SERVER_FINISHED;
            }

            // SSL 3.0: for each hash, inner = hash(messages, sender, master secret, inner pad) and
            // outer = hash(master secret, outer pad, inner); the result is the MD5 value followed
            // by the SHA value, 16 + 20 = 36 bytes.
            md5Copy.update(sender);
            md5Copy.update(this.masterSecret);
            md5Copy.update(SSL3_IPAD_MD5);
            MessageDigest outerMd5 = MessageDigest.getInstance("MD5");
            outerMd5.update(this.masterSecret);
            outerMd5.update(SSL3_OPAD_MD5);
            outerMd5.update(md5Copy.digest());
            byte[] md5Hash = outerMd5.digest();
            shaCopy.update(sender);
            shaCopy.update(this.masterSecret);
            shaCopy.update(SSL3_IPAD_SHA);
            MessageDigest outerSha = MessageDigest.getInstance("SHA");
            outerSha.update(this.masterSecret);
            outerSha.update(SSL3_OPAD_SHA);
            outerSha.update(shaCopy.digest());
            byte[] shaHash = outerSha.digest();
            verifyData = new byte[md5Hash.length + shaHash.length];
            System.arraycopy(md5Hash, 0, verifyData, 0, md5Hash.length);
            System.arraycopy(shaHash, 0, verifyData, md5Hash.length, shaHash.length);
         }

         return verifyData;
      } catch (CloneNotSupportedException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
         return verifyData;
      } catch (NoSuchAlgorithmException e) {
         this.fireAlert(new Alert(Alert.FATAL, 40));
         return verifyData;
      }
   }

   /**
    * Hashing comes before writing so the digests reflect every message in the order sent, which
    * the Finished computation relies on.
    */
   void write(HandshakeMessage message) throws IOException {
      this.updateHashes(message);
      this.connection.getWriteHandler().write(message);
      this.LastMessageType = message.getHandshakeType();
   }

   void flush() throws IOException {
      this.connection.getWriteHandler().flush();
   }

   /**
    * Messages of handshake type 0 are left out of the digests; all other types, sent or received,
    * are added in full encoded form.
    */
   void updateHashes(HandshakeMessage message) {
      byte[] encoded = message.toByteArray();
      if (message.getHandshakeType() != 0) {
         this.md5.update(encoded);
         this.sha.update(encoded);
      }

   }

   /**
    * Builds a PKCS #1 type 1 block: 0x00, 0x01, 0xFF filler, 0x00, data. Data of blockLength - 3
    * bytes or more yields an empty array, so at least one filler byte is always present. Example:
    * blockLength 16 and 5 data bytes give filler at indexes 2 to 9, a zero at 10 and data at 11 to
    * 15.
    */
   public byte[] addPKCS1Padding(int blockLength, byte[] data) {
      byte[] empty = new byte[0];
      if (data.length >= blockLength - 3) {
         return empty;
      } else {
         byte[] padded = new byte[blockLength];
         int pos = 0;
         padded[pos++] = 0;
         padded[pos++] = 1;

         // The loop stops one short of where the data starts, leaving room for the zero separator.
         for(; pos < blockLength - data.length - 1; pos++) {
            padded[pos] = -1;
         }

         padded[pos++] = 0;
         System.arraycopy(data, 0, padded, pos, data.length);
         return padded;
      }
   }

   /**
    * Same layout as addPKCS1Padding but with block type 2 and random filler; a zero filler byte
    * would be read as the separator when unpadding, so zeros are redrawn.
    */
   public byte[] addPKCS1Type2Padding(int blockLength, byte[] data) {
      byte[] empty = new byte[0];
      if (data.length >= blockLength - 3) {
         return empty;
      } else {
         byte[] padded = new byte[blockLength];
         int pos = 0;
         padded[pos++] = 0;
         padded[pos++] = 2;

         // Padding bytes are random non-zero values
         SecureRandom random = new SecureRandom();
         for(; pos < blockLength - data.length - 1; pos++) {
            byte value;
            do {
               value = (byte)random.nextInt(256);
            } while (value == 0);
            padded[pos] = value;
         }

         padded[pos++] = 0;
         System.arraycopy(data, 0, padded, pos, data.length);
         return padded;
      }
   }

   /**
    * Accepts blocks of at least 4 bytes that start with 0x00 followed by type 1 or 2, and returns
    * the bytes after the first zero found from index 2; with no zero it returns an empty array.
    * Any other input comes back unchanged. Example: 00 02 07 09 00 AA BB finds the zero at index 4
    * and returns AA BB.
    */
   public byte[] removePKCS1Padding(byte[] padded) {
      byte[] result = new byte[0];
      int pos = -1;
      if (padded.length >= 4 && padded[0] == 0) {
         switch (padded[1]) {
            case 1:
            case 2:
               pos = 2;

               // Find the zero byte that separates padding from data
               byte[] separator;
               for(separator = new byte[]{0}; pos < padded.length && !this.isEqual(padded, pos, 1, separator, 0, 1); ++pos) {
               }

               if (pos == padded.length) {
                  return result;
               }

               result = new byte[padded.length - (pos + 1)];
               System.arraycopy(padded, pos + 1, result, 0, result.length);
               return result;
            default:
               return padded;
         }
      } else {
         return padded;
      }
   }

   /**
    * Consumes the given digest, so pass a clone of the running hash; the result is SHA(master
    * secret, outer pad, SHA(messages, master secret, inner pad)), with no sender bytes unlike the
    * Finished hash.
    */
   byte[] getV3CertificateVerifySHAHash(MessageDigest digest) throws NoSuchAlgorithmException {
      digest.update(this.masterSecret);
      digest.update(SSL3_IPAD_SHA);
      MessageDigest outer = MessageDigest.getInstance("SHA");
      outer.update(this.masterSecret);
      outer.update(SSL3_OPAD_SHA);
      outer.update(digest.digest());
      return outer.digest();
   }

   /**
    * MD5 counterpart of getV3CertificateVerifySHAHash, with the same rule about passing a clone.
    */
   byte[] getV3CertificateVerifyMD5Hash(MessageDigest digest) throws NoSuchAlgorithmException {
      digest.update(this.masterSecret);
      digest.update(SSL3_IPAD_MD5);
      MessageDigest outer = MessageDigest.getInstance("MD5");
      outer.update(this.masterSecret);
      outer.update(SSL3_OPAD_MD5);
      outer.update(digest.digest());
      return outer.digest();
   }

   /**
    * Compares two byte ranges element by element; differing lengths are unequal at once. Each
    * offset plus length must lie inside its array or Java raises an index exception.
    */
   public boolean isEqual(byte[] first, int firstOffset, int firstLength, byte[] second, int secondOffset, int secondLength) {
      if (firstLength != secondLength) {
         return false;
      } else {
         for(int index = 0; index < firstLength; ++index) {
            if (first[firstOffset + index] != second[secondOffset + index]) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Maps the received SSL 2.0 error code to a localized message, then drops the connection and
    * throws; codes 3, 5 and any unknown code share one message.
    */
   public void handleSSL2ErrorMessage(MessageSSL2Error error) throws IOException {
      String message;
      switch(error.getError()) {
      case 1:
         message = Resources.getMessage("245");
         break;
      case 2:
         message = Resources.getMessage("73");
         break;
      case 3:
      case 5:
      default:
         message = Resources.getMessage("137");
         break;
      case 4:
         message = Resources.getMessage("3");
         break;
      case 6:
         message = Resources.getMessage("135");
      }

      this.fireSSL2ErrorException(message);
   }
}
