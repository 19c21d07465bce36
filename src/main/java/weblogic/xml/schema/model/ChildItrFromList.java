package weblogic.xml.schema.model;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the child components held in a list.
 */
public class ChildItrFromList implements XSDObjectIterator {
	private final Iterator it;

	public ChildItrFromList(List list) {
		it = list.iterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public Object next() {
		return it.next();
	}
}
