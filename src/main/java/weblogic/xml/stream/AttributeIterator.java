package weblogic.xml.stream;

/**
 * Iterates over the attributes of an element.
 */
public interface AttributeIterator {
	boolean hasNext();

	Attribute next();
}
