package weblogic.xml.schema.model;

/**
 * Thrown when a schema breaks a validity constraint of XML Schema.
 */
public class XSDValidityException extends XSDException {
	private static final long serialVersionUID = 1L;

	public XSDValidityException(String msg) {
		super(msg);
	}
}
