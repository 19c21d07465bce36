/*
 * Reads and writes one XML Schema simple type, chosen by its local name, as the text of an element
 * or the value of an attribute. Serialization reads the context flags to pick attribute or element
 * output, writes nothing during the SOAP counting pass, and marks null as xsi:nil. Deserialization
 * gathers element text and parses it into the matching Java wrapper or String, turning number
 * format errors into DeserializationException.
 */
package weblogic.xml.schema.binding;

import weblogic.xml.schema.model.ExpName;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.Characters;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.StartElement;
import weblogic.xml.stream.XMLEvent;
import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLName;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLStreamException;

/**
 * The codec of an XML Schema simple type: its value is the text of an element or an attribute.
 */
class SimpleTypeCodec extends JAXRPCCodecBase {
	private final String type;

	SimpleTypeCodec(String type) {
		this.type = type;
	}

	public void serialize(Object obj, XMLName name, XMLOutputStream xmlos, SerializationContext sc)
			throws SerializationException {
		try {
			if (sc.isInAttribute()) {
				if (obj != null)
					xmlos.add(ElementFactory.createAttribute(name.getLocalName(), obj.toString()));
				return;
			}
			// During the SOAP FILL pass a simple value writes nothing.
			if (sc.getEncodingStyle() == EncodingStyle.SOAP && sc.getPhase() == SerializationPhase.FILL)
				return;
			ExpName en = new ExpName(name);
			String uri = sc.isQualifyElements() ? CodecBase.fillPrefixAddToMap(en, sc) : null;
			xmlos.add(ElementFactory.createStartElement(en));
			if (uri != null)
				CodecBase.declareNamespace(en, xmlos, sc);
			// A null value becomes the empty element carrying xsi:nil="true" with no text.
			if (obj == null)
				xmlos.add(RuntimeUtils.NIL_ATT);
			else
				xmlos.add(ElementFactory.createCharacters(obj.toString()));
			xmlos.add(ElementFactory.createEndElement(en));
			CodecBase.removePrefixFromMap(uri, sc);
		} catch (XMLStreamException e) {
			throw new SerializationException("stream error", e);
		}
	}

	public Object deserialize(XMLName name, XMLInputStream xmlis, DeserializationContext dc)
			throws DeserializationException {
		try {
			// skip only moves the cursor, so the next call to next() consumes the start element
			// itself.
			if (!xmlis.skip(XMLEvent.START_ELEMENT))
				throw new DeserializationException("invalid xml");
			boolean nil = RuntimeUtils.checkForXsiNil((StartElement) xmlis.next());
			StringBuilder text = new StringBuilder();
			// Concatenates every text event up to the next end element, which is consumed;
			// comments and processing instructions are dropped.
			for (XMLEvent e = xmlis.next(); e.getType() != XMLEvent.END_ELEMENT; e = xmlis.next())
				if (e.getType() == XMLEvent.CHARACTERS)
					text.append(((Characters) e).getContent());
			// A nil element yields null even if it holds text.
			return nil ? null : parse(text.toString());
		} catch (XMLStreamException e) {
			throw new DeserializationException(e.getMessage(), e);
		}
	}

	public Object deserialize(XMLName name, Attribute attribute, DeserializationContext dc)
			throws DeserializationException {
		return parse(attribute.getValue());
	}

	private Object parse(String text) throws DeserializationException {
		String s = text.trim();
		try {
			switch (type) {
			case "string":
				// Strings keep their whitespace; every other type is parsed from the trimmed text.
				return text;
			case "boolean":
				// Any value other than "true" or "1", such as "yes", becomes false rather than an
				// error.
				return Boolean.valueOf("true".equals(s) || "1".equals(s));
			case "int":
				// Example: " 42 " gives Integer 42, while "abc", or "300" under byte as out of
				// range, throws NumberFormatException and becomes a DeserializationException.
				return Integer.valueOf(s);
			case "long":
				return Long.valueOf(s);
			case "short":
				return Short.valueOf(s);
			case "byte":
				return Byte.valueOf(s);
			case "float":
				return Float.valueOf(s);
			default:
				// Every type name not listed above, in practice "double", is parsed as a Double.
				return Double.valueOf(s);
			}
		} catch (NumberFormatException e) {
			throw new DeserializationException("not an xsd:" + type + ": " + text, e);
		}
	}
}
