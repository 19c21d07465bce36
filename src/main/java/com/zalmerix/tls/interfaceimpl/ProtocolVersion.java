package com.zalmerix.tls.interfaceimpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A protocol version with the hello options of a connection: the SSL 2.0
 * hello format, whether the peer may answer with a higher version (roll
 * forward) or a lower one (roll back), and the version written in record
 * headers until <code>resetRecord</code>.
 * <p>
 * The String form is a name, "SSL2", "SSL3" or "TLS1", followed by flags:
 * "/2HI" for an SSL 2.0 format hello, "/RF" for roll forward and "/RB"
 * for roll back, as in "SSL3/2HI".
 */
public final class ProtocolVersion implements Serializable
{
	private static final String[] NAMES = { "SSL2", "SSL3", "TLS1" };
	private static final int[][] VERSIONS = { { 0, 2 }, { 3, 0 }, { 3, 1 } };

	private int major;
	private int minor;
	private int recordMajor;
	private int recordMinor;
	private boolean ssl2Hello;
	private boolean rollForward;
	private boolean rollBack;

	/**
	 * Reads the String form; an SSL 3.0 or TLS 1.0 hello goes in SSL 3.0
	 * records until the version is negotiated.
	 */
	public ProtocolVersion(String version) throws IllegalArgumentException
	{
		String[] parts = version.split("/", -1);
		int index = NAMES.length - 1;
		while (index >= 0 && !NAMES[index].equals(parts[0]))
			index--;
		if (index < 0)
			throw new IllegalArgumentException(version);
		major = VERSIONS[index][0];
		minor = VERSIONS[index][1];
		ssl2Hello = major != 3;
		for (int i = 1; i < parts.length; i++)
		{
			if (parts[i].equals("2HI"))
				ssl2Hello = true;
			else if (parts[i].equals("RF"))
				rollForward = true;
			else if (parts[i].equals("RB"))
				rollBack = true;
			else
				throw new IllegalArgumentException(version);
		}
		recordMajor = major;
		recordMinor = major == 3 ? 0 : minor;
	}

	public ProtocolVersion(int major, int minor)
	{
		this.major = recordMajor = major;
		this.minor = recordMinor = minor;
	}

	/**
	 * Reads the two version bytes.
	 */
	public ProtocolVersion(InputStream in) throws IOException
	{
		this(in, null);
	}

	/**
	 * Reads the two version bytes of a hello that came in a record of
	 * the given version.
	 */
	public ProtocolVersion(InputStream in, ProtocolVersion recordVersion) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		major = recordMajor = data.readUnsignedByte();
		minor = recordMinor = data.readUnsignedByte();
		if (recordVersion != null)
		{
			recordMajor = recordVersion.major;
			recordMinor = recordVersion.minor;
		}
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getRecordMajor()
	{
		return recordMajor;
	}

	public int getRecordMinor()
	{
		return recordMinor;
	}

	/**
	 * From now on records carry this version.
	 */
	public void resetRecord()
	{
		recordMajor = major;
		recordMinor = minor;
	}

	public boolean isSSL2Hello()
	{
		return ssl2Hello;
	}

	public boolean isRollForward()
	{
		return rollForward;
	}

	public boolean isRollBack()
	{
		return rollBack;
	}

	public byte[] toByteArray()
	{
		return new byte[] { (byte)major, (byte)minor };
	}

	/**
	 * Versions are equal when major and minor are; the options do not count.
	 */
	public boolean equals(Object other)
	{
		return other instanceof ProtocolVersion
			&& ((ProtocolVersion)other).major == major
			&& ((ProtocolVersion)other).minor == minor;
	}

	public int hashCode()
	{
		return major << 8 | minor;
	}

	public String toString()
	{
		String name = major + "." + minor;
		for (int i = 0; i < NAMES.length; i++)
			if (VERSIONS[i][0] == major && VERSIONS[i][1] == minor)
				name = NAMES[i];
		if (ssl2Hello && major == 3)
			name += "/2HI";
		if (rollForward)
			name += "/RF";
		if (rollBack)
			name += "/RB";
		return name;
	}
}
