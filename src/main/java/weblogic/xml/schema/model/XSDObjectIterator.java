package weblogic.xml.schema.model;

import java.util.Iterator;

/**
 * Iterates over the child components of a schema component.
 */
public interface XSDObjectIterator extends Iterator {
}
