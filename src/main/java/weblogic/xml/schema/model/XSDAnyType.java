/*
 * Models a type definition whose simple flag picks both its type code and its element name.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * A simple or complex type definition.
 */
public class XSDAnyType extends XSDNamedObject {
	private final boolean simple;

	public XSDAnyType(String name, boolean simple) {
		super(name);
		this.simple = simple;
	}

	public int getTypeCode() {
		// 4 when simple, 7 when complex.
		return simple ? 4 : 7;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, simple ? "simpleType" : "complexType");
	}
}
