package weblogic.xml.schema.binding;

/**
 * Thrown when XML cannot be read as a value.
 */
public class DeserializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeserializationException(String msg) {
		super(msg);
	}

	public DeserializationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
