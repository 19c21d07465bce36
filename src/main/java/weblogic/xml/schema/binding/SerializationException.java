package weblogic.xml.schema.binding;

/**
 * Thrown when a value cannot be written as XML.
 */
public class SerializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public SerializationException(String msg) {
		super(msg);
	}

	public SerializationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
