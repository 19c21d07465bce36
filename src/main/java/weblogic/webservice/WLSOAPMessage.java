package weblogic.webservice;

/**
 * The interface <tt>WLSOAPMessage</tt> is the representation of a
 * SOAP message that is specific to WebLogic Web Services' SOAP runtime.
 * <code>WLSOAPMessage</code> is an interface that describes the
 * structure and default behavior of a message: which is an XML format
 * convetional envelope + body + optional attachment(s).
 *
 *
 */
public interface WLSOAPMessage {
  
  /**
   * Returns the content type for this <code>SOAPMessage</code>.
   *
   * @return A string can be returned if the SOAP runtime
   * did not explicitly write/update that information. For example,
   * coming from the transport protocol HTTP.
   *
   */
  public String getContentType();

  /**
   * Retrieves the SOAP character encoding.
   */
  public String getCharset();

  /**
   * Sets the mime encoding.
   */
  public void setCharset(String charset);

  /**
   * Determines whether this <code>SOAPMessage</code> is SOAP 1.2
   * message or not.&nbsp;
   * <p>
   * Some of the methods defined by <code>WLSOAPMessage</code> can modify
   * the behavior and internal representation of the message. For example, 
   * some elements of a SOAP message may hold different values depending
   * on the SOAP version.</p>
   */
  public boolean isSOAP12(); 

  /** Sets this message to conform to SOAP 1.2 specification. */
  public void setSOAP12();

  /** Sets this message to conform to SOAP 1.1 specification. */
  public void setSOAP11();
}
