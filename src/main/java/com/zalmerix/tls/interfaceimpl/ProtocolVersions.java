package com.zalmerix.tls.interfaceimpl;

/**
 * The protocol versions of SSL 2.0, SSL 3.0 and TLS 1.0.
 */
public interface ProtocolVersions
{
	ProtocolVersion SSL20 = new ProtocolVersion("SSL2");
	ProtocolVersion SSL30 = new ProtocolVersion("SSL3");
	ProtocolVersion TLS10 = new ProtocolVersion("TLS1");
	/** TLS 1.0 offered in an SSL 2.0 format hello, the default hello */
	ProtocolVersion TLS10_WITH_SSL20_HELLO = new ProtocolVersion("TLS1/2HI");
}
