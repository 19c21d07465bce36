package weblogic.xml.schema.binding;

import weblogic.xml.stream.XMLName;
import weblogic.xml.stream.XMLOutputStream;

/**
 * Writes a Java value as XML under an element or attribute name.
 */
public interface Serializer {
	void serialize(Object obj, XMLName name, XMLOutputStream xmlos, SerializationContext sc)
			throws SerializationException;
}
