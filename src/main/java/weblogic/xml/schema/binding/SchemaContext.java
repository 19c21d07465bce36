package weblogic.xml.schema.binding;

/**
 * The Java type for which a deserializer is looked up.
 */
public class SchemaContext {
	private final String javaTypeName;

	SchemaContext(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}

	String getJavaTypeName() {
		return javaTypeName;
	}
}
