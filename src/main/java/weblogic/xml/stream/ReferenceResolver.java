package weblogic.xml.stream;

/**
 * Finds the element that an href refers to.
 */
public interface ReferenceResolver {
	/** The id that the href names, without its leading '#'. */
	String getId(String href);

	/** A stream over the element with the id. */
	XMLInputStream resolve(String id) throws XMLStreamException;
}
