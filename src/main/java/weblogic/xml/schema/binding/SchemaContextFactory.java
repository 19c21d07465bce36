/*
 * A factory for SchemaContext objects, which carry a Java type name for deserializer lookup.
 */
package weblogic.xml.schema.binding;

/**
 * Creates SchemaContexts.
 */
public class SchemaContextFactory {
	public static SchemaContextFactory newInstance() {
		return new SchemaContextFactory();
	}

	public SchemaContext createSchemaContext(String javaTypeName) {
		return new SchemaContext(javaTypeName);
	}
}
