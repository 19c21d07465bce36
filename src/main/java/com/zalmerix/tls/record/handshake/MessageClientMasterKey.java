/*
 * Builds and reads the SSL 2.0 client-master-key handshake message, which carries a cipher spec
 * and the master key split into a clear part, an RSA-encrypted part and a key argument. On the
 * client, the constructor taking a handler and public key is followed by initMessage. initMessage
 * generates random key material, hands it to the handler as premaster secret, and serializes the
 * message with the secret part encrypted under the peer's RSA key. On the server, the stream
 * constructor parses the fields, and setClientMasterKey then checks them against the negotiated
 * suite and the private key, decrypts, and gives the assembled secret to the handler. Problems
 * found on either path can be reported to the peer as an SSL 2.0 error message through
 * handleError.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.record.alert.Alert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

final class MessageClientMasterKey extends HandshakeMessage {

    /**
     * TLS cipher suite tag; the wire carries a 3-byte SSL 2.0 code, converted with MapCipher when
     * reading and when writing.
     */
    private int cipher; 
    /**
     * The three key fields as read from the wire; setClientMasterKey concatenates them, in this
     * order, into secret.
     */
    private byte[] clearKey = null;
    private byte[] encryptedKey = null;
    private byte[] ivKey = null;
    
    // Parameters used for generating master secret and verifying.
    private PublicKey peerKey;
    /**
     * Master key assembled by setClientMasterKey; initMessage never sets it, since on that path
     * key material goes straight to the handler.
     */
    private byte[] secret;
    private HandshakeHandler handler;

    MessageClientMasterKey (HandshakeHandler handler, PublicKey peerKey) {
       this.handler = handler;
       this.peerKey = peerKey;
    }

    /**
     * Wire layout: a 3-byte cipher spec, three 16-bit lengths (clear, encrypted, key argument),
     * then the three byte strings in that same order. An unknown cipher spec does not stop parsing
     * here.
     */
    MessageClientMasterKey (ByteArrayInputStream in) 
      throws IOException, IllegalArgumentException 
    {
      int clearLen, encryptedLen, ivLen;

      cipher = MapCipher.mapCipherToTLS (Util.readUInt24 (in));
      
      try {
         CipherSuiteSupport.getCipherSuite (cipher);
      } catch (NoSuchAlgorithmException nsae) {
         handleError();
      }

      clearLen     = Util.readUInt16 (in);
      encryptedLen = Util.readUInt16 (in);
      ivLen        = Util.readUInt16 (in);
      
      clearKey = new byte[clearLen];
      Util.readFully (clearKey, in);
      encryptedKey = new byte[encryptedLen];
      Util.readFully (encryptedKey, in);
      ivKey = new byte[ivLen];
      Util.readFully (ivKey, in);
    }
    
    /**
     * Must follow the stream constructor, since it reads clearKey, encryptedKey and ivKey; each
     * failed length check is reported through handler.fireSSL2ErrorException.
     */
    void setClientMasterKey (HandshakeHandler handler, PrivateKey privateKey)
      throws IOException, IllegalArgumentException, InvalidKeyException
    {
      this.handler = handler;
      CipherSuite cs;
      int pos = 0;
      cs = CipherSuites.TLS_NULL_WITH_NULL_NULL; // initial value
      // Check if the Cipher suite is supported.
      try {
          cs = CipherSuiteSupport.getCipherSuite (cipher);
      } catch (NoSuchAlgorithmException nsae) {
          handleError();
      }
      // pos doubles as a found flag: it becomes 1 only if the requested suite is among the
      // connection's enabled suites.
      Vector enabledSuites = handler.getConnectionImpl().getEnabledCipherSuitesVector();
      for (int i = 0; i < enabledSuites.size(); i++) {
        if (enabledSuites.contains(cs)) {
           pos = 1;
           break;
        }
      }
      if (pos == 0) {
         handleError();
      }
      
      // Clear bytes expected: total key length minus secret material length; e.g. a 16-byte key
      // with 5 bytes of secret material gives 11. The 128-bit RC4 suite must send no clear bytes,
      // the 40-bit export RC4 suite exactly clearLen.
      int clearLen = cs.getCipherKeyLength() - cs.getCipherKeyMaterialLength();
      // Checking only if CLEAR-KEY-LENGTH and ENCRYPTED-KEY-LENGTH fields are error free.
      if ((cs.equals(CipherSuites.TLS_RSA_WITH_RC4_128_MD5) && (clearKey.length != 0)) ||
          (cs.equals(CipherSuites.TLS_RSA_EXPORT_WITH_RC4_40_MD5) && (clearKey.length != clearLen))) {
         handler.fireSSL2ErrorException (Resources.getMessage("244")+Resources.getMessage("247"));
      }
      // pos is reused as the RSA modulus size in bytes, rounded up: a 1024-bit modulus gives
      // (1024+7)/8 = 128, so the encrypted key must be exactly one RSA block.
      pos =  (((RSAPrivateKey)privateKey).getModulus().bitLength() + 7)/8;
      if (encryptedKey.length != pos) {
         handler.fireSSL2ErrorException (Resources.getMessage("244")+Resources.getMessage("248"));
      }
      
      // The key argument must be empty.
      if (ivKey.length != 0) {
         handler.fireSSL2ErrorException (Resources.getMessage("244")+Resources.getMessage("249"));
      }
      
      // Bytes the decrypted part must supply; e.g. a 16-byte key with 11 clear bytes leaves 5.
      int secretKeyLen = cs.getCipherKeyLength() - clearKey.length;
      if (secretKeyLen < 0) {
         handler.fireSSL2ErrorException (Resources.getMessage("244")+Resources.getMessage("250"));
      }
      // Random key material used in place of a malformed encrypted key, so
      // that a bad block only shows up later as a failed handshake.
      byte[] randomKey = new byte[Math.max (secretKeyLen, 0)];
      TLSSystem.getRandomNumberGenerator().nextBytes (randomKey);
      
      byte[] decryptedKey = null;
      try {
    	  // The cipher removes PKCS#1 padding and the result then also passes through
    	  // handler.removePKCS1Padding; an algorithm or runtime failure leaves decryptedKey null
    	  // instead of propagating.
    	  Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
          cipher.init (Cipher.DECRYPT_MODE, privateKey, TLSSystem.getRandomNumberGenerator());
          decryptedKey = cipher.doFinal (encryptedKey, 0, encryptedKey.length);
          decryptedKey = handler.removePKCS1Padding (decryptedKey);
      } catch (NoSuchAlgorithmException nsae) {
          decryptedKey = null;
      } catch (RuntimeException re) {
          decryptedKey = null;
      }
      
      // A failed decryption and a decryption of the wrong length are treated alike: both are
      // replaced by the random key of secretKeyLen bytes.
      if (decryptedKey == null || decryptedKey.length != randomKey.length) {
         decryptedKey = randomKey;
      }
        // Next generate the premaster and master secrets.
      secret = new byte [clearKey.length + decryptedKey.length + ivKey.length];
      System.arraycopy (clearKey, 0, secret, 0, clearKey.length);
      System.arraycopy (decryptedKey, 0, secret, clearKey.length, decryptedKey.length);
      System.arraycopy (ivKey, 0, secret, clearKey.length + decryptedKey.length, ivKey.length);
      
      handler.setPremasterSecret (secret);
      handler.setMasterSecret (secret);
    }
    
    /**
     * Sends SSL 2.0 error code 1 and flushes it, so it is on the wire before the handler processes
     * the same code as fatal.
     */
    private void handleError() throws IOException {
       // A parsed message has no handler yet: setClientMasterKey checks the cipher again
       if (handler == null) return;
       MessageSSL2Error errorMessage = new 
               MessageSSL2Error(1);
       handler.write (errorMessage);
       handler.flush();
       handler.handleSSL2Error (Alert.FATAL, 1);
    }
    
    /**
     * Uses the handler's pending suite and the peer key passed to the first constructor; checked
     * exceptions are caught here and not rethrown.
     */
    void initMessage () {
      int keylen;
      try{
        CipherSuite cs = handler.getPendingCipherSuite();
        cipher = cs.getTag();
        int ssl2Cipher = MapCipher.mapCipherToSSL2 (cipher);
        // Create the key arguments for the encrypted portion of MCMK.
        int ctclearlength = cs.getCipherKeyLength();
        int ivlength = 0;
        int ctkeysize = cs.getCipherKeyMaterialLength();
        
        // Key material is split: the first ctclearsize bytes go in clear, the last ctkeysize bytes
        // are encrypted; e.g. 16 total with 5 secret gives 11 clear and 5 encrypted.
        int ctclearsize = ctclearlength - ctkeysize;
        // RSA modulus size in bytes, which is also the size of the encrypted block written below.
        keylen = (((RSAPublicKey)peerKey).getModulus().bitLength() + 7)/8;
        byte[] keyMaterial = new byte[ctclearlength+ivlength];
        // Generate the random key material.
        TLSSystem.getRandomNumberGenerator().nextBytes(keyMaterial);
        // Set the premasterSecret + Master Secret prior to encryption.
        handler.setPremasterSecret (keyMaterial);
        // The whole key material, clear and secret parts together, becomes the premaster secret
        // before generateMasterSecret runs.
        handler.generateMasterSecret();
        // Now extract the key materials which need to be encrypted.
        byte[] encryptedKeyArg = new byte[ctkeysize];
        System.arraycopy (keyMaterial, ctclearsize, encryptedKeyArg, 0, ctkeysize);
        byte[] clearKeyArg = new byte[ctclearsize];
        System.arraycopy (keyMaterial, 0, clearKeyArg, 0, ctclearsize);
        // Initial size: 9 header bytes (3-byte cipher spec plus three 16-bit lengths), then clear
        // key, one RSA block and key argument.
        initBufferVersion2 (9+ ctclearsize + keylen + ivlength);
        Util.writeUInt24 (ssl2Cipher, buffer);
        Util.writeUInt16 (ctclearsize, buffer);
        Util.writeUInt16 (keylen, buffer);
        Util.writeUInt16 (ivlength, buffer);
        buffer.write (clearKeyArg);
        byte[] encryptedKey;
        // For an SSL 2.0 hello the cipher applies the padding; otherwise
        // handler.addPKCS1Type2Padding pads to keylen bytes and unpadded RSA encrypts the result.
        if (handler.getHelloProtocol().equals(ProtocolVersions.SSL20)){
           /* Version 2 lets the cipher apply PKCS#1 padding. */
           byte[] bytesToEncrypt = encryptedKeyArg;
           Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
           cipher.init (Cipher.ENCRYPT_MODE, peerKey, TLSSystem.getRandomNumberGenerator());
           encryptedKey = cipher.doFinal (bytesToEncrypt, 0, bytesToEncrypt.length);          	
        } else {
	           byte[] bytesToEncrypt = handler.addPKCS1Type2Padding(keylen, encryptedKeyArg);
	           Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
	           cipher.init (Cipher.ENCRYPT_MODE, peerKey, TLSSystem.getRandomNumberGenerator());
	           encryptedKey = cipher.doFinal (bytesToEncrypt, 0, bytesToEncrypt.length);
        	}	    
        buffer.write (encryptedKey);
        byte[] keyArg = new byte[ivlength];
        // ivlength is 0, so the key argument is empty, matching the empty key argument
        // setClientMasterKey requires.
        System.arraycopy (keyMaterial, ctclearlength, keyArg, 0, ivlength);
        // Do not perform padding for IV
        buffer.write (keyArg);
       } catch (IOException ioe) {}
         catch (NoSuchAlgorithmException iae) {}
         catch (InvalidKeyException iae) {}
    }

    byte[] getSecret() { 
      return secret;
    }

    int getCipherSuiteTag() {
      return cipher;
    }

    int getHandshakeType() {
      return MessageSSL2Types.MESSAGE_CLIENT_MASTER_KEY;
    }
    
    public int getMessageType(){
        return 0;	
    }
}
