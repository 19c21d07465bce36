package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * An include of a schema of the same target namespace.
 */
public class XSDInclude extends XSDInclusion {
	public XSDInclude(String schemaLocation) {
		super(schemaLocation);
	}

	public int getTypeCode() {
		return 32;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "include");
	}
}
