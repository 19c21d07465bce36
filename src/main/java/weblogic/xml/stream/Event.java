/*
 * One class serves start elements, end elements and text, with the type code telling which fields
 * matter. Fields that a type does not use stay null: end elements carry only a name, and text
 * carries only its content. Attributes are matched by XMLName equality, so with ExpName only the
 * namespace URI and local name decide.
 */
package weblogic.xml.stream;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An XML event as held by the streams of this package.
 */
class Event implements StartElement, Characters {
	private final int type;
	private final XMLName name;
	private final List<Attribute> attributes;
	private final Map<String, String> namespaces;
	private final String text;

	Event(int type, XMLName name, List<Attribute> attributes, Map<String, String> namespaces, String text) {
		this.type = type;
		this.name = name;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public XMLName getName() {
		return name;
	}

	public String getContent() {
		return text;
	}

	public Map getNamespaceMap() {
		return namespaces;
	}

	public Attribute getAttributeByName(XMLName name) {
		// Linear scan; the first match wins if the list holds duplicate names.
		for (Attribute a : attributes)
			if (a.getName().equals(name))
				return a;
		return null;
	}

	public AttributeIterator getAttributes() {
		// Wraps the list iterator into the package's own AttributeIterator interface.
		final Iterator<Attribute> it = attributes.iterator();
		return new AttributeIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Attribute next() {
				return it.next();
			}
		};
	}

	/** An attribute and its value. */
	static class Att implements Attribute {
		/**
		 * Att holds the name as given, so an ExpName prefix set here is what the qualified name
		 * shows.
		 */
		private final XMLName name;
		private final String value;

		Att(XMLName name, String value) {
			this.name = name;
			this.value = value;
		}

		public XMLName getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
