/*
 * Models a top-level attribute declaration, with type code 3 and element name attribute.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A top-level attribute declaration.
 */
public class XSDAttribute extends XSDNamedObject {
	public XSDAttribute(String name) {
		super(name);
	}

	public int getTypeCode() {
		return 3;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "attribute");
	}
}
