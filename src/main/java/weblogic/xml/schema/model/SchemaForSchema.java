/*
 * Builds the schema of the XML Schema namespace once, on the first call, and returns that same
 * instance after. It holds anyType as a complex type and each listed name as a simple type.
 */
package weblogic.xml.schema.model;

/**
 * The schema of the XML Schema namespace, holding the built-in types.
 */
public final class SchemaForSchema {
	private static final String SIMPLE_TYPES = "anySimpleType string boolean decimal float double duration dateTime"
			+ " time date gYearMonth gYear gMonthDay gDay gMonth hexBinary base64Binary anyURI QName NOTATION"
			+ " normalizedString token language NMTOKEN NMTOKENS Name NCName ID IDREF IDREFS ENTITY ENTITIES"
			+ " integer nonPositiveInteger negativeInteger long int short byte nonNegativeInteger unsignedLong"
			+ " unsignedInt unsignedShort unsignedByte positiveInteger";

	private static XSDSchema schema;

	private SchemaForSchema() {
	}

	/**
	 * Synchronized so concurrent first calls build the schema only once.
	 */
	public static synchronized XSDSchema getSchemaForSchemas() throws XSDException {
		if (schema == null) {
			XSDSchema s = new XSDSchema(false);
			s.setTargetNamespace(SchemaTypes.XSD_URI);
			s.addType(new XSDAnyType("anyType", false));
			// The list is split on single spaces, so each name must be separated by exactly one
			// space.
			for (String name : SIMPLE_TYPES.split(" "))
				s.addType(new XSDAnyType(name, true));
			// Assigned only after every type is added, so no caller sees a half-built schema.
			schema = s;
		}
		return schema;
	}
}
