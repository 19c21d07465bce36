/*
 * Models a named model group definition, with type code 6 and element name group.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A named model group definition.
 */
public class XSDModelGroupDefn extends XSDNamedObject {
	public XSDModelGroupDefn(String name) {
		super(name);
	}

	public int getTypeCode() {
		return 6;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "group");
	}
}
