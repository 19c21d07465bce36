/*
 * Models an import, which adds a namespace to the schema location held by XSDInclusion.
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * An import of the schema of another namespace.
 */
public class XSDImport extends XSDInclusion {
	private final String namespace;

	public XSDImport(String namespace, String schemaLocation) {
		super(schemaLocation);
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public int getTypeCode() {
		// Type code 33 and element name import.
		return 33;
	}

	protected XMLName getXSDTypeName() {
		return new ExpName(SchemaTypes.XSD_URI, "import");
	}
}
