package weblogic.xml.xmlnode;

/**
 * A node of an XML tree, such as a WSDL types section.
 */
public interface XMLNode {
}
