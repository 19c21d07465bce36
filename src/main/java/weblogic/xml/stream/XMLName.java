package weblogic.xml.stream;

/**
 * A namespace-qualified XML name with an optional prefix.
 */
public interface XMLName {
	String getNamespaceUri();

	String getLocalName();

	String getPrefix();

	String getQualifiedName();
}
