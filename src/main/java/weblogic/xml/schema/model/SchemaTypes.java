/*
 * Constants for the XML Schema namespace URI, its schema element, and xml:lang with its fixed
 * prefix "xml".
 */
package weblogic.xml.schema.model;

import weblogic.xml.stream.XMLName;

/**
 * Names of the XML Schema and XML namespaces.
 */
public final class SchemaTypes {
	public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";

	public static final XMLName SCHEMA_ENAME = new ExpName(XSD_URI, "schema");

	public static final XMLName XML_LANG = new ExpName("http://www.w3.org/XML/1998/namespace", "lang", "xml");

	private SchemaTypes() {
	}
}
