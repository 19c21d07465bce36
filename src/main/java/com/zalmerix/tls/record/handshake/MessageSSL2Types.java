/*
 * SSL 2.0 message codes. Their values overlap those of HandshakeTypes, so a state must know the
 * version before it compares them.
 */
package com.zalmerix.tls.record.handshake;

/**
 * The SSL 2.0 handshake message types.
 */
interface MessageSSL2Types
{
	int MESSAGE_ERROR = 0;
	int MESSAGE_CLIENT_HELLO = 1;
	int MESSAGE_CLIENT_MASTER_KEY = 2;
	int MESSAGE_CLIENT_FINISHED = 3;
	int MESSAGE_SERVER_HELLO = 4;
	int MESSAGE_SERVER_VERIFY = 5;
	int MESSAGE_SERVER_FINISHED = 6;
}
