/*
 * Describes how one bean property maps to XML. It holds its element or attribute name, its XML and
 * Java types, and whether it is written as an attribute and in qualified form.
 */
package weblogic.xml.schema.binding.util.runtime;

import weblogic.xml.stream.XMLName;

/**
 * A property of a bean: its XML name and type, its Java type, and how it is written.
 */
public class PropertyInfo {
	private final XMLName xmlName;
	private final XMLName xmlType;
	private final Class javaType;
	private final boolean xmlAttribute;
	private final boolean formQualified;

	public PropertyInfo(XMLName xmlName, XMLName xmlType, Class javaType, boolean xmlAttribute, boolean formQualified) {
		this.xmlName = xmlName;
		this.xmlType = xmlType;
		this.javaType = javaType;
		this.xmlAttribute = xmlAttribute;
		this.formQualified = formQualified;
	}

	public XMLName getXmlName() {
		return xmlName;
	}

	public XMLName getXmlType() {
		return xmlType;
	}

	public Class getJavaType() {
		return javaType;
	}

	public String getJavaTypeName() {
		// Uses Class.getName(), e.g. "int" or "java.lang.Integer", the same form that RuntimeUtils
		// keys its Java-type registry by.
		return javaType.getName();
	}

	public boolean isXmlAttribute() {
		return xmlAttribute;
	}

	public boolean isFormQualified() {
		return formQualified;
	}
}
