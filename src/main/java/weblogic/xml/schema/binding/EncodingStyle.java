package weblogic.xml.schema.binding;

/**
 * How values are written: SOAP encoding (with multi-references) or literal.
 */
public enum EncodingStyle {
	SOAP, LITERAL
}
