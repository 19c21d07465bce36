package weblogic.xml.stream;

/**
 * A sink of XML events; attributes follow the start element they belong to.
 */
public interface XMLOutputStream {
	void add(XMLEvent event) throws XMLStreamException;

	void add(Attribute attribute) throws XMLStreamException;
}
