/*
 * Writes XML events as text through a StAX stream writer, which keeps each start tag open so
 * attributes added right after it land on that element. A stack of prefix-to-URI maps follows the
 * nesting: a start pushes a copy, an end pops, and a namespaced attribute consults the current map
 * to decide whether its prefix needs a declaration first. Only start, end and text events are
 * written.
 */
package weblogic.xml.stream;

import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XMLOutputStream that writes XML text; it declares the prefix of an attribute that is not in scope.
 */
public class XMLTextOutputStream implements XMLOutputStream {
	private final XMLStreamWriter out;
	private final Deque<Map<String, String>> scopes = new ArrayDeque<>();
	private Map<String, String> ns = new HashMap<>();

	public XMLTextOutputStream(Writer text) throws XMLStreamException {
		try {
			out = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}

	public void add(XMLEvent event) throws XMLStreamException {
		try {
			switch (event.getType()) {
			case XMLEvent.START_ELEMENT:
				XMLName name = ((StartElement) event).getName();
				// An unprefixed name is written by local name alone; any namespace for it must
				// come as an xmlns attribute.
				if (name.getPrefix() == null)
					out.writeStartElement(name.getLocalName());
				else
					out.writeStartElement(name.getPrefix(), name.getLocalName(), name.getNamespaceUri());
				// The copy is pushed after the start tag so declarations from its attributes
				// belong to this element and are dropped at its end.
				scopes.push(ns);
				ns = new HashMap<>(ns);
				break;
			case XMLEvent.END_ELEMENT:
				out.writeEndElement();
				// An end without a matching start finds the stack empty, and pop throws
				// NoSuchElementException.
				ns = scopes.pop();
				break;
			case XMLEvent.CHARACTERS:
				out.writeCharacters(((Characters) event).getContent());
				break;
			default:
			}
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}

	public void add(Attribute attribute) throws XMLStreamException {
		XMLName name = attribute.getName();
		String uri = name.getNamespaceUri();
		try {
			if (ElementFactory.XMLNS_URI.equals(uri)) {
				out.writeNamespace(name.getLocalName(), attribute.getValue());
				ns.put(name.getLocalName(), attribute.getValue());
			} else if (uri == null) {
				out.writeAttribute(name.getLocalName(), attribute.getValue());
			} else {
				// Declares the prefix only when it is not already bound to this URI in scope; a
				// prefix bound to another URI is rebound on this element.
				if (!uri.equals(ns.get(name.getPrefix()))) {
					out.writeNamespace(name.getPrefix(), uri);
					ns.put(name.getPrefix(), uri);
				}
				out.writeAttribute(name.getPrefix(), uri, name.getLocalName(), attribute.getValue());
			}
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}

	public void flush() throws XMLStreamException {
		try {
			out.flush();
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}
}
