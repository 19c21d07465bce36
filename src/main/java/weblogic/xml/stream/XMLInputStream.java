package weblogic.xml.stream;

/**
 * A stream of XML events that can be looked ahead and skipped.
 */
public interface XMLInputStream {
	/** The next event, not consumed; null at the end. */
	XMLEvent peek() throws XMLStreamException;

	XMLEvent next() throws XMLStreamException;

	/** Moves to the next event of the type without consuming it; false if there is none. */
	boolean skip(int type) throws XMLStreamException;

	/** Consumes the element at the cursor, from its start to its matching end. */
	void skipElement() throws XMLStreamException;

	ReferenceResolver getReferenceResolver() throws XMLStreamException;
}
