package weblogic.webservice;

import javax.xml.soap.SOAPException;

import weblogic.xml.stream.XMLInputStream;
import weblogic.xml.stream.XMLOutputStream;
import weblogic.xml.stream.XMLStreamException;

/**
 * The interface <tt>WLSOAPPart</tt> is the representation of a
 * MIME part that is specific to WebLogic Web Services' SOAP runtime.
 * <p>It uses the Strems API in order to provide better performance
 * for serialization and deserialization.
 * <p>The SOAP specification requires the MIME part content to be a valid
 * XML document.
 *
 *
 */
public interface WLSOAPPart {
  
  /**
   * Returns an XMLInputStream containing this part's content. 
   *
   * @see weblogic.xml.stream.XMLInputStream
   */
  public XMLInputStream getXMLStreamContent()
    throws SOAPException, XMLStreamException;
  
  /**
   * Sets the content of this part.
   *
   * @see weblogic.xml.stream.XMLInputStream
   */
  public void setContent(XMLInputStream stream);
      
  /**
   * Writes this <code>SOAPPart</code> object to the given
   * <code>XMLOutputStream</code> object.
   * @param os The XMLOutputStream to write to
   *
   * @see weblogic.xml.stream.XMLOutputStream
   */
  public void writeTo(XMLOutputStream os)
    throws SOAPException, XMLStreamException;
}
