/*
 * An identity map, so two equal but distinct objects get separate entries, from each object met
 * during serialization to its serializer, type name, reference count, lazily assigned id and
 * recorded child values.
 */
package weblogic.xml.schema.binding.util.runtime;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import weblogic.xml.schema.binding.Serializer;
import weblogic.xml.stream.XMLName;

/**
 * The objects met while serializing, by identity, with how often each occurs.
 */
public class ObjectRefTable extends IdentityHashMap<Object, ObjectRefTable.Entry> {
	private static final long serialVersionUID = 1L;

	/** One object: its serializer, type name, reference count, id and property values. */
	public static class Entry {
		/**
		 * Shared by all entries of all tables, so ids keep rising across serializations: "ID1",
		 * "ID2" and so on.
		 */
		private static final AtomicInteger ids = new AtomicInteger();

		private Serializer serializer;
		private XMLName name;
		private int refCnt;
		private String id;
		private final List<Object> children = new ArrayList<>();

		public Serializer getSerializer() {
			return serializer;
		}

		public void setSerializer(Serializer serializer) {
			this.serializer = serializer;
		}

		public XMLName getName() {
			return name;
		}

		public void setName(XMLName name) {
			this.name = name;
		}

		public void incrementRefCnt() {
			refCnt++;
		}

		public int getRefCnt() {
			return refCnt;
		}

		public String getXmlIdString() {
			// The id is fixed on first request and reused after, so the href and id attributes of
			// the same object agree.
			if (id == null)
				id = "ID" + ids.incrementAndGet();
			return id;
		}

		public void addChild(Object child) {
			children.add(child);
		}

		/**
		 * Children are indexed in the order addChild recorded them.
		 */
		public Object getChild(int i) {
			return children.get(i);
		}
	}
}
