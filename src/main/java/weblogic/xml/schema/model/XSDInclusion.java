package weblogic.xml.schema.model;

/**
 * An include, import or redefine of another schema by its location.
 */
public abstract class XSDInclusion extends XSDObject {
	private final String schemaLocation;

	protected XSDInclusion(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}
}
