/*
 * Handshake type codes of SSL 3.0 and TLS 1.0 messages, compared with getHandshakeType in the
 * handshake states.
 */
package com.zalmerix.tls.record.handshake;

/**
 * The SSL 3.0 and TLS 1.0 handshake message types.
 */
interface HandshakeTypes
{
	int HELLO_REQUEST = 0;
	int CLIENT_HELLO = 1;
	int SERVER_HELLO = 2;
	int CERTIFICATE = 11;
	int SERVER_KEY_EXCHANGE = 12;
	int CERTIFICATE_REQUEST = 13;
	int SERVER_HELLO_DONE = 14;
	int CERTIFICATE_VERIFY = 15;
	int CLIENT_KEY_EXCHANGE = 16;
	int FINISHED = 20;
}
