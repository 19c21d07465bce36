/*
 * Looks up schemas registered by location, matching the URL string exactly.
 */
package weblogic.xml.schema.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves schema locations to the schemas defined under those URLs.
 */
public class SimpleSchemaResolver {
	private final Map<String, XSDSchema> schemas = new HashMap<>();

	public void defineSchema(String url, XSDSchema schema) {
		// A later definition for the same URL replaces the earlier one.
		schemas.put(url, schema);
	}

	public XSDSchema resolveSchemaLocation(XSDSchema including, String fullUrl) throws XSDException {
		XSDSchema schema = schemas.get(fullUrl);
		// An unknown location throws rather than returning null.
		if (schema == null)
			throw new XSDException("no schema defined for " + fullUrl);
		return schema;
	}
}
