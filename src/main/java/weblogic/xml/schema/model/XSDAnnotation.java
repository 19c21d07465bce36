/*
 * Models the annotation component, with type code 12 and element name annotation.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * An annotation of a schema.
 */
public class XSDAnnotation extends XSDObject {
	public int getTypeCode() {
		return 12;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "annotation");
	}
}
