/*
 * Holds the href and id attribute names of SOAP encoding, both without a namespace.
 */
package weblogic.xml.schema.binding.internal;

import weblogic.xml.schema.model.ExpName;
import weblogic.xml.stream.XMLName;

/**
 * Names of the SOAP encoding attributes.
 */
public final class SoapTypes {
	public static final XMLName HREF_NAME = new ExpName(null, "href");

	public static final XMLName ID_NAME = new ExpName(null, "id");

	private SoapTypes() {
	}
}
