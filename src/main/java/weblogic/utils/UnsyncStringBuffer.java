package weblogic.utils;

/**
 * A string buffer without synchronization, for use by one thread at a time.
 */
public final class UnsyncStringBuffer {
	private final StringBuilder sb;

	public UnsyncStringBuffer(String s) {
		sb = new StringBuilder(s);
	}

	public UnsyncStringBuffer append(String s) {
		sb.append(s);
		return this;
	}

	public String toString() {
		return sb.toString();
	}
}
