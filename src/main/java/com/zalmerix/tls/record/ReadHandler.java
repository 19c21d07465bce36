package com.zalmerix.tls.record;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles all the reading tasks that involve the record layer.
 * A <code>CryptoRecordState</code> has to be instantiated in order to process
 * messages using the different security methods instantiated in the <code>CryptoRecordState</code>.
 * The <code>CryptoRecordState</code> is used to decrypt and verify the messages.
 */
public final class ReadHandler extends InputStream implements ProtocolVersions
{
	private InputStream in;
	private TLSConnectionImpl connection;
	private boolean closed = false;
	private CryptoRecordState cryptoRecordState;
	private byte dataBuffer[];
	private int dataBufferLen;

	/**
	 * Constructor
	 */
	public ReadHandler(TLSConnectionImpl connection, InputStream in)
	{
		dataBuffer = new byte[0];
		dataBufferLen = 0;
		this.connection = connection;
		this.in = in;
		cryptoRecordState = new CryptoRecordState();
	}

	/**
	 * Available
	 */
	public int available() throws IOException
	{
		return (dataBufferLen + in.available());
	}

	/**
	 * Close
	 */
    public void close()
    {
		closed = true;
    }

	/**
	 * Set the <code>CryptoRecordState</code> used for reading
	 */
	public void setCryptoRecordState(CryptoRecordState state)
	{
		cryptoRecordState = state;
	}

	/**
	 * Returns the current <code>CryptoRecordState</code> used.
	 * @return The <code>CryptoRecordState</code>
	 */
	public CryptoRecordState getCryptoRecordState()
	{
		return cryptoRecordState;
	}

	/**
	 * Reads the next decrypted and verified byte of data
	 * from the input stream.
	 *
	 * @return an <code>int</code>
	 * @exception IOException if an I/O error occurs.
	 */
	public int read() throws IOException
	{
		synchronized(this)
		{
			byte b[] = new byte[1];
			if(read(b) != -1)
			{
				return b[0] & 0xFF;
			}
			else
			{
				return -1;
			}
		}
	}


	/**
	 * Reads into an array of bytes. This method acts like read(b, 0, b.length)
	 */
	public int read(byte b[]) throws IOException
	{
		synchronized(this)
		{
			return read(b, 0, b.length);
		}
	}

	/**
	 * Reads the next SSL record.
	 *  see <link>read(b,offset,length)</link>
	 * @param b the start of the buffer.
	 * @param offset the offset in the buffer of the first byte to read data into.
	 * @param length the maximum number of bytes to read.
	 *
	 * @return the actual number of bytes read
	 * @exception IOException if I/O error occurs
	 */
	public int read(byte b[], int offset, int length) throws IOException
	{
		synchronized(this)
		{
			if(b == null)
	        {
		  	  throw new NullPointerException();
	        }
	        else if((offset < 0) || (length < 0) || (offset + length > b.length))
	        {
		  	  throw new IndexOutOfBoundsException();
	        }
	        else if(length == 0)
	        {
		  	  return 0;
	        }

			if(!closed)
			{
				try
				{
					while(dataBufferLen <= 0)
					{
                        synchronized (connection)
                        {
                            if(!connection.isHandshakeComplete())
                            {
                                connection.completeHandshake();
                            }
                        }

						if(readRecord() == -1 ||
						   closed == true)
						{
							return -1;
				       	}
					}
				}
				catch(IOException e)
				{
                    if (!connection.getProtocolVersion().equals(SSL20)) {
    					if (!connection.isCloseNotifyReceived())
				            connection.getSessionImpl().invalidate();
					}
					else if (!connection.isHandshakeComplete())
				        connection.getSessionImpl().invalidate();
					throw e;
				}

				// There is data in the buffer that might not all
				// be returned by this call

				if(length > dataBufferLen)
				{
					int lengthToReturn = dataBufferLen;
					System.arraycopy(dataBuffer, 0,
									b, offset, lengthToReturn);
                    dataBufferLen = 0;
					return lengthToReturn;
				}
				else
				{
					System.arraycopy(dataBuffer, 0,
									b, offset, length);

					// Keep the rest of the buffer
					System.arraycopy(dataBuffer,
						length, dataBuffer,
						0, dataBufferLen - length);

					dataBufferLen -= length;
					return length;
				}
	        }

			return -1;
		}
	}

	/**
	 * Reads the next packet of data
	 * from the input stream until this connection's <code>HandshakeHandler</code> has been completed.
	 *
	 * @exception IOException if an I/O error occurs.
	 */
	public void readUntilHandshakeComplete() throws IOException
	{
		while(!connection.isHandshakeComplete())
		{


			if(readRecord() == -1)
			{
			    close();
				if (!connection.getProtocolVersion().equals(SSL20)) {
						if (!connection.isCloseNotifyReceived())
							connection.getSessionImpl().invalidate();
				}
				else if (!connection.isHandshakeComplete())
					connection.getSessionImpl().invalidate();
				throw new IOException(Resources.getMessage("236"));
			}
		}
	}

	/**
	 * Reads the next SSL record and hands its content on.
	 * Returns -1 at the end of the stream, otherwise 0.
	 */
	private int readRecord() throws IOException
	{
		int tempLength = 0, length = 0,
            tempByte = 0, majorVersion = 0, minorVersion = 0,
            contentType = 0;
		byte payload[] = null, plaintext[] = null;
		byte expectedMac[] = null;
		Cipher currentReadCipher = cryptoRecordState.getCipher();
		Mac currentReadMac = cryptoRecordState.getMac();
		InputStream in = this.in;
		// The first byte is either the content type or, with the
		// top bit set, the start of an SSL version 2 length header
		int lengthPart1;

		lengthPart1 = Util.readUInt8(in);
		HandshakeHandler handshakeHandler = connection.getHandshakeHandler();
        final ProtocolVersion protocolVersion = connection.getProtocolVersion();
        ProtocolVersion protocol = null;

		if(lengthPart1 == -1)
			return -1;

		// If the top most bit is set, it is an SSL 2 version record
		// with a two byte header.
		// If it is not set, it is the normal header
        if((lengthPart1 & 0x80) == 0x80)
        {
            // Version 2 Format

            tempByte = lengthPart1 & 0x7F;

            tempByte = tempByte << 8;

            length = Util.readUInt8(in);

            length = tempByte | length;


            payload = new byte[length];

            // This is a Version 2 Handshake
            Util.readFully(payload, in);

        }
        else
        {
            // lengthPart1 is the content type, followed by the version
            contentType = lengthPart1;
            majorVersion = Util.readUInt8(in);
            minorVersion = Util.readUInt8(in);


            ProtocolVersion recordProtocol =
                new ProtocolVersion(majorVersion, minorVersion);
            protocol = recordProtocol;

            payload = Util.readBytesLength16(in);

            if(contentType == 23 &&
                !recordProtocol.equals(protocolVersion))
                fireAlert(new Alert(Alert.FATAL, 70));
        }

		/* Decrypt the record */
		plaintext = currentReadCipher.update(payload);

		/* Extract variable length MAC, if present MAC size > 0
		   Otherwise, do nothing
		*/

		int maclen = currentReadMac.getMacLength();
		tempLength = plaintext.length - maclen;
		if(tempLength < 0)
		{
			fireAlert(new Alert(Alert.FATAL, 20));
			throw new IOException("Bad record MAC");
		}
		length = tempLength;

		boolean badPadding = false;
		if(currentReadCipher.getBlockSize() > 1)
		{
			tempByte = plaintext[plaintext.length - 1] & 0xFF;
			if(tempByte + 1 > length)
				badPadding = true;
			else
				length -= (tempByte + 1);
		}

		/** Now we have to calculate the MAC */

        if(protocolVersion.getMajor() == 3)
        {
            currentReadMac.update(
                cryptoRecordState.getSequenceNumber());
            currentReadMac.update(Util.toUInt8(contentType));
            if (protocolVersion.equals(
						ProtocolVersions.TLS10))
            {
                currentReadMac.update(Util.toUInt8(majorVersion));
                currentReadMac.update(Util.toUInt8(minorVersion));
            }

			currentReadMac.update(Util.toUInt16(length));
			currentReadMac.update(plaintext, 0, length);

            byte mac[] = currentReadMac.doFinal();
            int diff = (mac.length == maclen) ? 0 : 1;
            for (int i = 0; i < maclen && i < mac.length; i++)
            {
                diff |= plaintext[i + length] ^ mac[i];
            }
            if(badPadding || diff != 0)
                fireAlert(new Alert(Alert.FATAL, 20));
		}
		else
		{
			byte[] data = new byte[length];
			byte[] mac = new byte[currentReadMac.getMacLength()];
			System.arraycopy(plaintext,0,mac,0,maclen);
			System.arraycopy(plaintext,maclen,data,0,length);
			plaintext = data;
			currentReadMac.update(plaintext);
			currentReadMac.update(cryptoRecordState.
										getSSL2SequenceNumber());
			expectedMac = currentReadMac.doFinal();
            int diff = (mac.length == expectedMac.length) ? 0 : 1;
            for (int i = 0; i < mac.length && i < expectedMac.length; i++)
            {
				diff |= mac[i] ^ expectedMac[i];
			}
			if(badPadding || diff != 0)
				handshakeHandler.fireSSL2ErrorException("Mac verify failed");
		}

        cryptoRecordState.incrementSequenceNumber();
	try{
        interpretContent(plaintext, length, contentType, protocol);
	}
	catch(IOException e)
	{
		throw e;
	}
        return 0;
	}

	private void interpretContent(byte[] plaintext, int length,
                      int contentType, ProtocolVersion recordProtocol)
                                throws IOException
	{
		HandshakeHandler handshakeHandler = connection.getHandshakeHandler();

		if(connection.returnDebugFlag())
		{
        	System.out.print("\nAttempting to read ");
            Util.PrintDebugMessage(plaintext, 2, contentType, plaintext.length);

            if(contentType == 22 ||
                contentType == 0)
                System.out.print("Message was: ");
            else

            System.out.println("End read");

		}

		/*
		 * Dispatch the decrypted payload by its content type
		 */
		switch(contentType)
		{
			case 0:
			{
				// This must be a version 2 handshake message

// If handshaking has been completed and the SSL version 2 messages
				// went through the SSL 3 write methods, we must
				// be receiving an message that was encrypted
				// with the read methods that were set for
				// SSL version 3, treat it as if it is application data
                if(!connection.isHandshakeComplete())
                {
                    handshakeHandler.handleVersion2HandshakeMessages(plaintext);
                }
                else
                {
    				byte[] data = new byte[length + dataBufferLen];

                    System.arraycopy(dataBuffer, 0, data, 0, dataBufferLen);
    				System.arraycopy(plaintext, 0, data, dataBufferLen, length);

                    dataBuffer = data;
                    dataBufferLen = length + dataBufferLen;
                }
				break;
			}
			case 20:
				handshakeHandler.handleChangeCipherSpec();
				break;
			case 21:
				ByteArrayInputStream byteArrayInputStream =
					new ByteArrayInputStream(plaintext, 0, length);
				connection.getAlertHandler().handleAlertMessages(byteArrayInputStream);
				break;
			case 22:
				handshakeHandler.handleHandshakeMessages(plaintext,
									length, recordProtocol);
				break;
			case 23:

				// Application data is not expected before the
				// handshake has been completed

	            if(!connection.isHandshakeComplete())
					fireAlert(new Alert(Alert.FATAL, 47));
				// This must be application data

                {
                    byte[] data = new byte[length + dataBufferLen];

                    System.arraycopy(dataBuffer, 0, data, 0, dataBufferLen);
                    System.arraycopy(plaintext, 0, data, dataBufferLen, length);

                    dataBuffer = data;
                    dataBufferLen = length + dataBufferLen;
                }
				break;
			default:
				fireAlert(new Alert(Alert.FATAL, 50));
		}

	}

	private void fireAlert(Alert alert) throws IOException
	{
		if(!connection.fireAlertSent(alert).isIgnored())
		{
			// Alert was not ignored, close the connection
			connection.close();
		}
	}
}
