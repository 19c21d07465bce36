package weblogic.xml.schema.model;

import java.util.Comparator;

/**
 * Orders named schema components by local name.
 */
public class NamedObjComparator implements Comparator {
	public int compare(Object a, Object b) {
		return ((XSDNamedObject) a).getXMLName().getLocalName()
				.compareTo(((XSDNamedObject) b).getXMLName().getLocalName());
	}
}
