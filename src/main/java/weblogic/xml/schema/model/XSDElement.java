/*
 * Models a top-level element declaration, with type code 2 and element name element.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A top-level element declaration.
 */
public class XSDElement extends XSDNamedObject {
	public XSDElement(String name) {
		super(name);
	}

	public int getTypeCode() {
		return 2;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "element");
	}
}
