package com.zalmerix.tls.record;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.record.alert.Alert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Handles all writing of messages to the output stream. The Messages
 * are MACed and encrypted before being written. The
 * WriteHandler also fragments the messages into separate fragments if
 * there are too large.
 *
 * The WriteHandler also takes additional Records and Messages and MACs and
 * encrypts them before sending them to the
 * OutputStream
 */
public final class WriteHandler extends OutputStream implements ProtocolVersions
{

	private OutputStream out;
	private ByteArrayOutputStream buffer;
	private MessageFragmentor messageFragmentor;
	private CryptoRecordState cryptoRecordState;
	private boolean closed = false;
	private int WRITE_BLOCK_SIZE = 16384;
    private TLSConnectionImpl connection;

	/**
	 * Constructor
	 */
	public WriteHandler(TLSConnectionImpl connection, OutputStream out)
	{
	    this.connection = connection;
		this.out = out;
		buffer = new ByteArrayOutputStream(1460);
		messageFragmentor = new MessageFragmentor(this);
		cryptoRecordState = new CryptoRecordState();
	}

	/**
	 * Sets the current Write <CODE>CryptoRecordState</CODE> used by this <CODE>WriteHandler</CODE>.
	 * This also sets the sequence number.
	 */
	public void setCryptoRecordState(CryptoRecordState cryptoRecordState)
	{
		this.cryptoRecordState = cryptoRecordState;
	}

	/**
	 * Return the current Write <CODE>CryptoRecordState</CODE> used by this <CODE>WriteHandler</CODE>
	 * @return <CODE>CryptoRecordState</CODE>
	 */
	public CryptoRecordState getCryptoRecordState()
	{
		return cryptoRecordState;
	}

    /**
     * close. The output stream is closed and all further writes
     * to the WriteHandler throw an IOException
     */
	public void close()
	{
		try
		{
    		if(!closed)
    		{
    		    flush();
                buffer.close();
    			closed = true;
    	    }
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * Flush
	 */
	public void flush() throws IOException
	{
		try
		{
    		if(!closed)
    		{
                if(buffer.size() > 0)
                {
        			buffer.writeTo(out);
                    buffer.reset();
                }
                out.flush();
    		}
		}
		catch(IOException e)
		{
            if (!connection.getProtocolVersion().equals(SSL20))
            {
			    if (!connection.isCloseNotifyReceived())
			        connection.getSessionImpl().invalidate();
            }
            else
                if (!connection.isHandshakeComplete())
			        connection.getSessionImpl().invalidate();
		    throw e;
		}
	}

	/**
	 * Writes a byte to the output stream. The output stream
	 * is then ciphered and MACed.
	 */
	public void write(int b) throws IOException
	{
		byte[] data = new byte[1];
		data[0] = (byte) b;
		write(data);
	}

	/**
	 * Writes a byte[] to the output stream. The output stream
	 * is then ciphered and MACed.
	 */
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	/**
	 * Writes from a given offset and given length
	 * to the output stream. The output stream
	 * is then ciphered and MACed.
	 */
	public void write(byte[] b, int offset, int length) throws IOException
	{
	    if(closed) {
    	    throw new IOException(Resources.getMessage("148"));
	    }

	    synchronized(connection)
	    {
            if(!connection.isHandshakeComplete())
                connection.completeHandshake();
	    }

		if(length == 0) return;

		synchronized(this)
		{
			messageFragmentor.write(b, offset, length);

			flush();
		}
	}
	/**
	 * Writes a <CODE>Message</CODE>. The <CODE>Message</CODE> is automatically
	 * fragmented if the length of the message is too large.
	 * @see Message
	 */
	public void write(Message message) throws IOException
	{
		synchronized(this)
		{

	    if(closed) {
    	    throw new IOException(Resources.getMessage("148"));
	    }

			messageFragmentor.write(message);
		}
	}

	void compressEncryptSend(int messageType, byte[] message)
                                        		throws IOException
	{
		compressEncryptSend(messageType,message,0,message.length);
	}

	/**
	 * Takes a message of a given length and offset
	 * and a message type, MACs and ciphers
	 * it before attempting to send the data
	 */
	void compressEncryptSend(int messageType, byte[] message,
                                    int offset, int length)
                                        		throws IOException
	{
// This is the function which makes the message MACed and
// encrypted. All writes get done here

		Mac currentWriteMac;
		Cipher currentWriteCipher;
		byte result1[];
		int macSize = 0, padLength = 0;
        final ByteArrayOutputStream encryptedContent;

        try{
		if(connection.returnDebugFlag())
		{
		    System.out.print("Write ");
            Util.PrintDebugMessage(message, 2 , messageType, length);
            System.out.println("End Write\n");
		}

        // If this is an SSL version 2 write
        if(messageType == 0)
        {
            compressEncryptSendVersion2(message,offset,length);
            return;
        }

		// If handshaking has been completed and the SSL version 2 messages
		// went through the SSL 3 write methods, we must treat the message
		// as if it is just application data and go through the correct write methods
		final ProtocolVersion protocolVersion = connection.getProtocolVersion();
        if(protocolVersion.equals(ProtocolVersions.SSL20) &&
           messageType == 23 && connection.isHandshakeComplete())
	    {
            compressEncryptSendVersion2(message,offset,length);
	    	return;
	    }

        // At this point, don't compress the data, just MAC it
		currentWriteMac = cryptoRecordState.getMac();
    	currentWriteCipher = cryptoRecordState.getCipher();

    	// First Mac the data

		currentWriteMac.reset();

		currentWriteMac.update(cryptoRecordState.getSequenceNumber());
		currentWriteMac.update(Util.toUInt8(messageType));

		if(protocolVersion.equals(ProtocolVersions.TLS10))
		{
			currentWriteMac.update(Util.toUInt8(protocolVersion.getMajor()));
			currentWriteMac.update(Util.toUInt8(protocolVersion.getMinor()));
		}
		currentWriteMac.update(Util.toUInt16(length));
		currentWriteMac.update(message, offset, length);
		result1 = currentWriteMac.doFinal();

        int blockSize = currentWriteCipher.getBlockSize();
		macSize = currentWriteMac.getMacLength();

        padLength = 0;

        encryptedContent = new ByteArrayOutputStream(length + macSize + blockSize);
        encryptedContent.write(currentWriteCipher.update(message, offset,length));
        encryptedContent.write(currentWriteCipher.update(result1));
        if(blockSize> 1)
        {
            padLength = blockSize - ((length+macSize)%blockSize) -1;
            result1 = new byte[padLength+1];

            for(int i = 0; i < padLength+1; i++)
            {
                result1[i] = (byte)padLength;
            }
            encryptedContent.write(currentWriteCipher.update(result1));
        }
        Util.writeUInt8(messageType, buffer);

        Util.writeUInt8(protocolVersion.getRecordMajor(), buffer);
        Util.writeUInt8(protocolVersion.getRecordMinor(), buffer);

        Util.writeUInt16(encryptedContent.size(), buffer);
		encryptedContent.writeTo(buffer);

        cryptoRecordState.incrementSequenceNumber();
        }
		catch(IOException e)
		{
            if (!connection.getProtocolVersion().equals(SSL20))
            {
			    if (!connection.isCloseNotifyReceived())
			        connection.getSessionImpl().invalidate();
            }
            else
                if (!connection.isHandshakeComplete())
			        connection.getSessionImpl().invalidate();		throw e;
		}
	}

	void compressEncryptSendVersion2(byte[] message,
                                    int offset, int length)
                                        		throws IOException
    {

		Mac currentWriteMac;
		Cipher currentWriteCipher;
        byte mac[], header[];
        int recordLength = 0;

		currentWriteMac = cryptoRecordState.getMac();
    	currentWriteCipher = cryptoRecordState.getCipher();

		currentWriteMac.reset();

        // SSL 2 MACs the data followed by the sequence number

		currentWriteMac.update(message, offset, length);

		currentWriteMac.update(cryptoRecordState.getSSL2SequenceNumber());

        mac = currentWriteMac.doFinal();

        recordLength = length + mac.length;

        // The top bit marks a two byte SSL 2 record header

        recordLength = recordLength | 0x8000;
        header = Util.toUInt16(recordLength);
        ByteArrayOutputStream encryptedContent =
            new ByteArrayOutputStream(length + mac.length);

        // The MAC is sent in front of the data
        encryptedContent.write(currentWriteCipher.update(mac,0,mac.length));
        encryptedContent.write(currentWriteCipher.update(message, offset,length));

        if(encryptedContent.size() > 32767)
        {
            connection.getHandshakeHandler().fireSSL2ErrorException(Resources.getMessage("244") +
                                    Resources.getMessage("246"));
        }

        buffer.write(header);

        encryptedContent.writeTo(buffer);

		// Increment the crypto sequence number
        cryptoRecordState.incrementSequenceNumber();
    }

	/**
	 * Takes an <code>Alert</code> and attempts to send it.
     *
	 * @see Alert
	 */
	public void fireAlert(Alert alert) throws IOException
	{
		connection.fireAlertSent(alert);
	}

	/**
	 * Set the maximum block size of a data write.
	 */
	public void setWriteFragmentLength(int fragLength)
	{
		WRITE_BLOCK_SIZE = fragLength;
	}

	/**
	 * Return the maximum block size of a data write.
	 */
	public int getWriteFragmentLength()
	{
		return WRITE_BLOCK_SIZE;
	}
}
