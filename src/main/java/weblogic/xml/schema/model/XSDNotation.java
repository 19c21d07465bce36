/*
 * Models a notation declaration, with type code 31 and element name notation.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A notation declaration.
 */
public class XSDNotation extends XSDNamedObject {
	public XSDNotation(String name) {
		super(name);
	}

	public int getTypeCode() {
		return 31;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "notation");
	}
}
