/*
 * Declares no members beyond a private constructor, so other classes cannot instantiate it.
 */
package com.zalmerix.tls.record.handshake;

public class NCipherAPI {
	
	private NCipherAPI(){
	}
}
