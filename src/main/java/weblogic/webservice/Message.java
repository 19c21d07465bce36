package weblogic.webservice;

/**
 * A WSDL message of an operation: its input, output or a fault.
 */
public interface Message {
}
