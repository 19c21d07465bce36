package weblogic.xml.schema.binding;

import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLName;

/**
 * Reads a Java value from an element or an attribute.
 */
public interface Deserializer {
	Object deserialize(XMLName name, XMLInputStream xmlis, DeserializationContext dc) throws DeserializationException;

	Object deserialize(XMLName name, Attribute attribute, DeserializationContext dc) throws DeserializationException;
}
