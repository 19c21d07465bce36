package weblogic.xml.stream;

/**
 * An attribute of an element.
 */
public interface Attribute {
	XMLName getName();

	String getValue();
}
