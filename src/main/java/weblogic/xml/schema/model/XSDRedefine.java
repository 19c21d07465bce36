/*
 * Models a redefine of another schema, with type code 34 and element name redefine.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A redefine of another schema.
 */
public class XSDRedefine extends XSDInclusion {
	public XSDRedefine(String schemaLocation) {
		super(schemaLocation);
	}

	public int getTypeCode() {
		return 34;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "redefine");
	}
}
