package weblogic.xml.stream;

/**
 * Thrown when an XML stream cannot be read or written.
 */
public class XMLStreamException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLStreamException(String msg) {
		super(msg);
	}

	public XMLStreamException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
