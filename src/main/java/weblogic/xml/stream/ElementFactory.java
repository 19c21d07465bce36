/*
 * Creates the events and attributes that codecs add to an output stream, all backed by the
 * package's Event class.
 */
package weblogic.xml.stream;

import java.util.Collections;

import weblogic.xml.schema.model.ExpName;

/**
 * Creates the events and attributes that are written to an XMLOutputStream.
 */
public final class ElementFactory {
	static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	private ElementFactory() {
	}

	public static StartElement createStartElement(XMLName name) {
		// Starts with an empty attribute list and namespace map, so lookups on it find no
		// attribute and no prefix.
		return new Event(XMLEvent.START_ELEMENT, name, Collections.emptyList(), Collections.emptyMap(), null);
	}

	public static XMLEvent createEndElement(XMLName name) {
		return new Event(XMLEvent.END_ELEMENT, name, null, null, null);
	}

	public static Characters createCharacters(String text) {
		return new Event(XMLEvent.CHARACTERS, null, null, null, text);
	}

	public static Attribute createAttribute(String name, String value) {
		// The name has no namespace and no prefix.
		return createAttribute(new ExpName(null, name), value);
	}

	public static Attribute createAttribute(XMLName name, String value) {
		return new Event.Att(name, value);
	}

	public static Attribute createNamespaceAttribute(String prefix, String uri) {
		// Example: prefix "ns0" gives an attribute in the xmlns namespace named ns0 with prefix
		// "xmlns", qualified as xmlns:ns0, whose value is the URI.
		return createAttribute(new ExpName(XMLNS_URI, prefix, "xmlns"), uri);
	}
}
