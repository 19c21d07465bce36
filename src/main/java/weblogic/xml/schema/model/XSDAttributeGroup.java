/*
 * Models a named attribute group, with type code 17 and element name attributeGroup.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A named attribute group definition.
 */
public class XSDAttributeGroup extends XSDNamedObject {
	public XSDAttributeGroup(String name) {
		super(name);
	}

	public int getTypeCode() {
		return 17;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "attributeGroup");
	}
}
