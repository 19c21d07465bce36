/*
 * Parses a whole XML text up front with the StAX reader into a list of events, then serves them
 * through a cursor that next, peek, skip and skipElement move from pos up to end. Each start
 * element carries its attributes and the prefix-to-URI map in scope at it. resolve finds the start
 * element whose id attribute matches and returns a second stream over just that element's events,
 * sharing the same list.
 */
package weblogic.xml.stream;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import weblogic.xml.schema.model.ExpName;

/**
 * An XMLInputStream over XML text; it resolves an href to the element of the document with that id.
 */
public class XMLTextInputStream implements XMLInputStream, ReferenceResolver {
	/**
	 * Built with a null URI, the shape name() gives an attribute that has no namespace.
	 */
	private static final XMLName ID = new ExpName(null, "id");

	/**
	 * Shared with every stream resolve makes from it; pos is the cursor and end the exclusive
	 * limit.
	 */
	private final List<XMLEvent> events;
	private int pos;
	private final int end;

	public XMLTextInputStream(Reader text) throws XMLStreamException {
		events = new ArrayList<>();
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			// Coalescing joins adjacent text and CDATA, so one run of text becomes one CHARACTERS
			// event.
			f.setProperty(XMLInputFactory.IS_COALESCING, true);
			XMLStreamReader r = f.createXMLStreamReader(text);
			Deque<Map<String, String>> scopes = new ArrayDeque<>();
			Map<String, String> ns = new HashMap<>();
			while (r.hasNext()) {
				switch (r.next()) {
				case XMLStreamReader.START_ELEMENT:
					// Saves the parent map before copying it, so the pop at END_ELEMENT restores
					// it and the map kept in this element's event is not changed by later
					// declarations.
					scopes.push(ns);
					ns = new HashMap<>(ns);
					for (int i = 0; i < r.getNamespaceCount(); i++)
						ns.put(orEmpty(r.getNamespacePrefix(i)), r.getNamespaceURI(i));
					List<Attribute> atts = new ArrayList<>();
					for (int i = 0; i < r.getAttributeCount(); i++)
						atts.add(new Event.Att(name(r.getAttributeNamespace(i), r.getAttributeLocalName(i),
								r.getAttributePrefix(i)), r.getAttributeValue(i)));
					events.add(new Event(XMLEvent.START_ELEMENT, name(r.getNamespaceURI(), r.getLocalName(), r.getPrefix()),
							atts, ns, null));
					break;
				case XMLStreamReader.END_ELEMENT:
					events.add(new Event(XMLEvent.END_ELEMENT, name(r.getNamespaceURI(), r.getLocalName(), r.getPrefix()),
							null, null, null));
					ns = scopes.pop();
					break;
				case XMLStreamReader.CHARACTERS:
				case XMLStreamReader.CDATA:
				// Whitespace the parser reports as SPACE is kept as ordinary text.
				case XMLStreamReader.SPACE:
					events.add(new Event(XMLEvent.CHARACTERS, null, null, null, r.getText()));
					break;
				case XMLStreamReader.COMMENT:
					events.add(new Event(XMLEvent.COMMENT, null, null, null, r.getText()));
					break;
				case XMLStreamReader.PROCESSING_INSTRUCTION:
					events.add(new Event(XMLEvent.PROCESSING_INSTRUCTION, null, null, null, r.getPIData()));
					break;
				default:
				}
			}
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
		end = events.size();
	}

	private XMLTextInputStream(List<XMLEvent> events, int pos, int end) {
		this.events = events;
		this.pos = pos;
		this.end = end;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static XMLName name(String uri, String local, String prefix) {
		// An empty URI or prefix becomes null, so a name with no namespace has the same shape as
		// ID.
		return new ExpName(orEmpty(uri).isEmpty() ? null : uri, local, orEmpty(prefix).isEmpty() ? null : prefix);
	}

	public XMLEvent peek() {
		return pos < end ? events.get(pos) : null;
	}

	public XMLEvent next() throws XMLStreamException {
		if (pos >= end)
			throw new XMLStreamException("end of the XML stream");
		return events.get(pos++);
	}

	public boolean skip(int type) {
		// Stops on the matching event without consuming it; returns false, with pos at end, when
		// none is left.
		while (pos < end && events.get(pos).getType() != type)
			pos++;
		return pos < end;
	}

	public void skipElement() throws XMLStreamException {
		// Expects pos at a START_ELEMENT and counts depth back to 0: for <a><b/></a> it goes 1, 2,
		// 1, 0 and leaves pos just after the end of a. On any other event it consumes just that
		// event.
		int depth = 0;
		do {
			int type = next().getType();
			if (type == XMLEvent.START_ELEMENT)
				depth++;
			else if (type == XMLEvent.END_ELEMENT)
				depth--;
		} while (depth > 0);
	}

	public ReferenceResolver getReferenceResolver() {
		return this;
	}

	public String getId(String href) {
		return href.startsWith("#") ? href.substring(1) : href;
	}

	public XMLInputStream resolve(String id) throws XMLStreamException {
		// Searches the whole shared list, not only this stream's range, and the first element with
		// that id wins.
		for (int i = 0; i < events.size(); i++) {
			XMLEvent e = events.get(i);
			Attribute a = e.getType() == XMLEvent.START_ELEMENT ? ((StartElement) e).getAttributeByName(ID) : null;
			if (a != null && a.getValue().equals(id)) {
				// A scratch stream from i to the end of the list finds where the element closes: a
				// start at index 3 closed at index 7 leaves pos at 8, so the result covers events
				// 3 to 7.
				XMLTextInputStream element = new XMLTextInputStream(events, i, events.size());
				element.skipElement();
				return new XMLTextInputStream(events, i, element.pos);
			}
		}
		throw new XMLStreamException("no element with id " + id);
	}
}
