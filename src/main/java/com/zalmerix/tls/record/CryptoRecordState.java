package com.zalmerix.tls.record;

import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;

/**
 * This class is used to maintain the state of the ciphering of
 * record layer messages. <br>
 * <blockquote>
 *  Note: The CryptoRecordState holds the security information
 *  used to encrypt and authenticate record data, together with
 *  the record sequence number.<br>
 * </blockquote>
 *
 * @see ProtocolMessage
 * @see Message
 */
public final class CryptoRecordState implements CryptoNames
{
	/** The Cipher object used to encrypt messages */
	private Cipher cipher;

	/** The <code>Mac</code> object used to
	 *  authenticate records
	 */
	private Mac mac;

	/** The sequence number */
	private long sequenceNumber = 0;

	private boolean topBitSet = false;

	/**
	 * Constructor
	 */
	public CryptoRecordState(Cipher cipher,
					Mac mac)
	{
		this.cipher = cipher;
		this.mac = mac;
	}

	/**
	 * Constructor
	 */
	public CryptoRecordState()
	{
		try
		{
			cipher = Cipher.getInstance("NullCipher");
			mac = Mac.getInstance("NullMac");
		}
		catch(Exception e)
		{}
	}

	public void setCipher(Cipher cipher)
	{
		this.cipher = cipher;
	}

	public void setMac(Mac mac)
	{
		this.mac =  mac;
	}

	/**
	 * Returns the sequence number
	 * @return <code>byte[]</code> array containing the sequence number.
	 */
	byte[] getSequenceNumber()
	{
			if (topBitSet)
				sequenceNumber |= 0x8000000000000000L;
        return Util.toUInt64(sequenceNumber);
	}

	byte[] getSSL2SequenceNumber()
	{
			if (topBitSet)
				sequenceNumber |= 0x8000000000000000L;
        return Util.toUInt32((int)sequenceNumber);
	}

	/**
	 * Return the <code>Cipher</code> used
	 * @return <CODE>Cipher</CODE>
	 */
	Cipher getCipher()
	{
		return cipher;
	}

	/**
	 * Return the <code>MAC</code> object used
	 * @return <CODE>Mac</CODE>
	 */
	Mac getMac()
	{
		return mac;
	}


	/**
	 * Increments the sequence number of this CryptoRecordState.
	 */
	public void incrementSequenceNumber()
	{
	    if (sequenceNumber == Long.MAX_VALUE) {
			topBitSet = !topBitSet;
			sequenceNumber = 0;
	    } else {
			sequenceNumber++;
	    }
	}
}
