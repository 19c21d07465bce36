package weblogic.xml.schema.binding;

import weblogic.xml.stream.XMLName;

/**
 * The XML type for which a serializer is looked up.
 */
public class ClassContext {
	private final XMLName xmlType;

	ClassContext(XMLName xmlType) {
		this.xmlType = xmlType;
	}

	XMLName getXmlType() {
		return xmlType;
	}
}
