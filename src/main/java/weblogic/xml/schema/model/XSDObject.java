/*
 * Base of the schema component model: each component reports a type code and XSD element name and
 * keeps a link to its parent. Attribute and child listing default to nothing.
 */
package weblogic.xml.schema.model;

import java.util.Collections;
import java.util.List;

import weblogic.utils.AssertionError;
import weblogic.xml.stream.XMLName;

/**
 * Base of every schema component: its type code, parent, attributes and children.
 */
public abstract class XSDObject implements Cloneable {
	private XSDObject parent;

	public abstract int getTypeCode();

	protected abstract XMLName getXSDTypeName();

	public XSDObject getParent() {
		return parent;
	}

	public void setParent(XSDObject parent) {
		this.parent = parent;
	}

	protected void getSubAttributes(List list, boolean forComparison) {
	}

	protected String getXMLNameAsXML(XMLName name, boolean qualified) {
		// Qualified gives the prefixed form through getQualifiedName, otherwise only the local
		// name.
		return qualified ? name.getQualifiedName() : name.getLocalName();
	}

	public XSDObjectIterator getChildren() {
		// Components with no children return an iterator that is empty from the start.
		return new ChildItrFromList(Collections.EMPTY_LIST);
	}

	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so a clone shares the same parent object.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError("not cloneable", e);
		}
	}
}
