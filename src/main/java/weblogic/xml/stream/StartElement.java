package weblogic.xml.stream;

import java.util.Map;

/**
 * The start of an element, with its attributes and the namespaces in scope (prefix to URI).
 */
public interface StartElement extends XMLEvent {
	XMLName getName();

	Attribute getAttributeByName(XMLName name);

	AttributeIterator getAttributes();

	Map getNamespaceMap();
}
