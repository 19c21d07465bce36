/*
 * Each newInstance call makes a new factory, and each createClassContext call makes a new
 * ClassContext for the type; nothing is cached.
 */
package weblogic.xml.schema.binding;

import weblogic.xml.stream.XMLName;

/**
 * Creates ClassContexts.
 */
public class ClassContextFactory {
	public static ClassContextFactory newInstance() {
		return new ClassContextFactory();
	}

	public ClassContext createClassContext(XMLName xmlType) {
		return new ClassContext(xmlType);
	}
}
