package com.zalmerix.tls.record;

import java.io.IOException;

/** This class is used by the record layer, WriteHandler, in order
 *  to fragment large messages before being written
 */
final class MessageFragmentor
{
    private WriteHandler writeHandler;

    /**
     * Constructor
     */
    MessageFragmentor(WriteHandler writeHandler)
    {
        this.writeHandler = writeHandler;
    }

    /**
     * Write <code>length</code> <code>byte[]</code> from a
     * a given offset.
     */
    void write(byte[] data, int offset, int length) throws IOException
    {
        int count = 0;
		int len = length;
		int fragLength = writeHandler.getWriteFragmentLength();

        if(len > fragLength)
        {

                // Need to fragment the data into multiple messages.

                while(len > 0)
                {
					// Send full fragments until the remainder fits
                    // into a single fragment

                    if(len > fragLength)
                    {
						writeHandler.compressEncryptSend(23, data,
                                        offset+count, fragLength);
						len -= fragLength;
						count += fragLength;
    		        }
                    else
	                {
						writeHandler.compressEncryptSend(23, data,
                                        offset+count, len);
                        len = 0;
                    }
                }
        }
        else
        {
			writeHandler.compressEncryptSend(23, data,
                            offset, len);
        }
    }

    void write(Message message) throws IOException
    {
		writeHandler.compressEncryptSend(message.getMessageType(),
            					message.toByteArray());
    }
}
