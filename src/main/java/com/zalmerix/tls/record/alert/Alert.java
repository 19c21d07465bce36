package com.zalmerix.tls.record.alert;

import com.zalmerix.tls.record.Message;

/**
 * This class represents a TLS alert
 */
public final class Alert implements Message {
	
	/** warning severity */
	public static final int WARNING = 1;
	/** fatal severity */
	public static final int FATAL   = 2;
	/**<p><blockquote><pre>
	 * Alert level
	 *     warning(1), fatal(2)
	 * </pre></blockquote></p>
	 */
	private int severity;
	/**<p><blockquote><pre>
	 * Alert type
	 *   unexpected_message 10,
	 *   bad_record_mac     20,
	 *   decryption_failed  21,
	 *   record_overflow    22,
	 *   decompression_failure 30,
	 *   handshake_failure  40,
	 *   bad_certificate    42, 
	 *   unsupported_certificate 43,
	 *   certificate_revoked   44, 
	 *   certificate_expired   45,
	 *   certificate_unknown   46,
	 *   illegal_parameter     47,
	 *   unknown_ca            48,
	 *   access_denied         49,
	 *   decode_error          50,
	 *   decrypt_error         51,
	 *   export_restriction    60,
	 *   protocol_version      70,
	 *   insufficient_security 71,
	 *   internal_error        80,
	 *   user_canceled         90,
	 *   no_renegotiation      100,
	 *   (255)
	 * </pre></blockquote></p>
	 */
	private int type;
	/**
	 * Create an Alert message with a specified type and severity
	 * @param sev the severity of the Alert
	 * @param typ the type of the Alert
	 */
	public Alert(int sev,int typ) {
		this.severity=sev;
		this.type    =typ;
	}


	/**
	 * Returns the severity of the Alert
	 */
	public int getSeverity() {
		return this.severity;
	}

	/**
	 * Returns the type of the Alert
	 */
	public int getAlertType() {
		return this.type;
	}
	/**
	 * Returns the record content type of an Alert message.
	 *
	 * @return the alert content type, 21
	 */
	public int getMessageType(){
		return 21;
	}
	/**
	 * Returns the length of the marshalled Alert message, i.e. the total of
	 * the length of all marshalled fields, which is always 2.
	 *
	 * @return the Alert message length in bytes
	 */
	public int getMessageLength(){
		return 2;
	}

	/**
	 * Returns a byte array representing this alert
	 */
	public byte[] toByteArray() {

		byte[] returnedAlert = new byte[2];
		returnedAlert[0]=(byte)(severity);
		returnedAlert[1]=(byte)(type);
		return returnedAlert;

	}
}
