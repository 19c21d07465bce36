/*
 * Keeps two static codec registries, one keyed by Java class name and one by XML type name, and
 * fills both at class load with codecs for eight built-in XML Schema simple types. The serializer
 * and deserializer lookups try the XML type first and fall back to the Java type. Dispatch by
 * xsi:type uses only the XML registry. The helpers read xsi:type and xsi:nil off a start element.
 */
package weblogic.xml.schema.binding;

import java.util.HashMap;
import java.util.Map;

import weblogic.xml.schema.model.ExpName;
import weblogic.xml.schema.model.SchemaTypes;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.StartElement;
import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLName;

/**
 * Codecs by Java type and by XML type (the XML Schema simple types built in); xsi:type and xsi:nil.
 */
public final class RuntimeUtils {
	private static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

	public static final XMLName XSI_TYPE = new ExpName(XSI_URI, "type", "xsi");

	private static final XMLName XSI_NIL = new ExpName(XSI_URI, "nil", "xsi");

	public static final Attribute NIL_ATT = ElementFactory.createAttribute(XSI_NIL, "true");

	/**
	 * Keyed by Class.getName(), so int and Integer are separate keys, "int" and
	 * "java.lang.Integer", that map to one shared codec.
	 */
	private static final Map<String, JAXRPCCodecBase> byJavaType = new HashMap<>();
	private static final Map<XMLName, JAXRPCCodecBase> byXmlType = new HashMap<>();

	static {
		simpleType("string", String.class);
		simpleType("boolean", boolean.class, Boolean.class);
		simpleType("int", int.class, Integer.class);
		simpleType("long", long.class, Long.class);
		simpleType("short", short.class, Short.class);
		simpleType("byte", byte.class, Byte.class);
		simpleType("float", float.class, Float.class);
		simpleType("double", double.class, Double.class);
	}

	private RuntimeUtils() {
	}

	private static void simpleType(String type, Class... javaTypes) {
		SimpleTypeCodec codec = new SimpleTypeCodec(type);
		for (Class javaType : javaTypes)
			registerCodec(javaType, new ExpName(SchemaTypes.XSD_URI, type), codec);
	}

	/**
	 * A later call with the same class name or XML name replaces the earlier mapping.
	 */
	public static void registerCodec(Class javaType, XMLName xmlType, JAXRPCCodecBase codec) {
		byJavaType.put(javaType.getName(), codec);
		byXmlType.put(xmlType, codec);
	}

	/**
	 * A registered XML type from the class context wins over the Java type, so an int property
	 * whose context names xsd:string gets the string codec.
	 */
	public static Serializer lookup_serializer(Class javaType, ClassContext cc, SerializationContext sc)
			throws SerializationException {
		Serializer s = byXmlType.get(cc.getXmlType());
		if (s == null)
			s = byJavaType.get(javaType.getName());
		if (s == null)
			throw new SerializationException("no serializer for " + javaType.getName());
		return s;
	}

	public static Deserializer lookup_deserializer(XMLName xmlType, SchemaContext sc,
			DeserializationContext dc) throws DeserializationException {
		Deserializer d = byXmlType.get(xmlType);
		if (d == null)
			d = byJavaType.get(sc.getJavaTypeName());
		if (d == null)
			throw new DeserializationException("no deserializer for " + xmlType);
		return d;
	}

	public static Object invoke_deserializer(XMLName element, XMLName xsiType, XMLInputStream xmlis,
			DeserializationContext dc) throws DeserializationException {
		// There is no Java-type fallback here, so an unregistered xsi:type throws.
		Deserializer d = byXmlType.get(xsiType);
		if (d == null)
			throw new DeserializationException("no deserializer for xsi:type " + xsiType);
		return d.deserialize(element, xmlis, dc);
	}

	public static XMLName getXsiType(StartElement el) {
		Attribute a = el.getAttributeByName(XSI_TYPE);
		if (a == null)
			return null;
		// Example: " xsd:int " trims to "xsd:int", giving prefix "xsd", local name "int" and
		// whatever URI the element binds to "xsd". For "int", colon is -1, so the empty prefix is
		// looked up and the result has a null prefix.
		String value = a.getValue().trim();
		int colon = value.indexOf(':');
		String prefix = colon < 0 ? "" : value.substring(0, colon);
		return new ExpName((String) el.getNamespaceMap().get(prefix), value.substring(colon + 1),
				colon < 0 ? null : prefix);
	}

	public static boolean checkForXsiNil(StartElement el) {
		Attribute a = el.getAttributeByName(XSI_NIL);
		// Only "true" and "1" count, after trimming; "false", "0" or any other value means not
		// nil.
		return a != null && ("true".equals(a.getValue().trim()) || "1".equals(a.getValue().trim()));
	}
}
