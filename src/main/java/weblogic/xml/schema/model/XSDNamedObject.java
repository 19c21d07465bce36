package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * Base of the schema components named in their schema's target namespace.
 */
public abstract class XSDNamedObject extends XSDObject {
	private final String name;
	private String uri;

	protected XSDNamedObject(String name) {
		this.name = name;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public XMLName getXMLName() {
		return new ExpName(uri, name);
	}
}
