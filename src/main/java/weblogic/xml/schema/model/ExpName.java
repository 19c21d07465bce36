/*
 * A namespace URI and local name with a changeable prefix. Equality and hash use only the URI and
 * local name, so a name found in any XMLName implementation matches, and changing the prefix
 * leaves hash keys intact.
 */
package weblogic.xml.schema.model;

import java.util.Objects;

import weblogic.xml.stream.XMLName;

/**
 * An XMLName with a settable prefix, equal to any XMLName of the same namespace and local name.
 */
public class ExpName implements XMLName {
	private final String namespaceUri;
	private final String localName;
	private String prefix;

	public ExpName(String namespaceUri, String localName) {
		this(namespaceUri, localName, null);
	}

	public ExpName(String namespaceUri, String localName, String prefix) {
		this.namespaceUri = namespaceUri;
		this.localName = localName;
		this.prefix = prefix;
	}

	public ExpName(XMLName name) {
		this(name.getNamespaceUri(), name.getLocalName(), name.getPrefix());
	}

	public static boolean compareStrings(String a, String b) {
		// Treats two nulls as equal, so names without a namespace compare equal.
		return a == null ? b == null : a.equals(b);
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getLocalName() {
		return localName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getQualifiedName() {
		// A null or empty prefix gives just the local name, otherwise "prefix:local".
		return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
	}

	public boolean equals(Object o) {
		// Accepts any XMLName, not only ExpName, and ignores the prefix on both sides.
		if (!(o instanceof XMLName))
			return false;
		XMLName n = (XMLName) o;
		return compareStrings(namespaceUri, n.getNamespaceUri()) && compareStrings(localName, n.getLocalName());
	}

	public int hashCode() {
		return Objects.hash(namespaceUri, localName);
	}

	public String toString() {
		// Written as {uri}local, or the bare local name when there is no namespace.
		return namespaceUri == null ? localName : "{" + namespaceUri + "}" + localName;
	}
}
