package weblogic.xml.schema.model;

/**
 * One attribute of a schema component, as written in XML.
 */
public class XSDObjectAttribute {
	private final String name;
	private final String value;

	public XSDObjectAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
