package weblogic.xml.schema.model;

/**
 * Thrown when a schema cannot be built or resolved.
 */
public class XSDException extends Exception {
	private static final long serialVersionUID = 1L;

	public XSDException(String msg) {
		super(msg);
	}

	public XSDException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
