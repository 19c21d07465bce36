package weblogic.webservice;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * This interfalce is used for internal use.
 *
 *
 */

public interface WLMessageContext extends SOAPMessageContext {

  /**
   * Property name for the binding object - internal use only. It returns
   * an object of type {@link weblogic.webservice.binding.Binding}
   */
  public final static String BINDING_PROP =
    "__BEA_PRIVATE_BINDING_PROP";

  /**
   * Property name to indicate this message is one way *
   * */
  public final static String ONEWAY_PROP =
    "__BEA_PRIVATE_ONEWAY_PROP";

  /** Property name to indicate this message is reliable ? */
  public final static String RELIABLE_PROP =
    "__BEA_PRIVATE_RELIABLE_PROP";

  /** Property name to indicate this message comes from a conversation */
  public final static String CONVERSATION_PROP =
    "__BEA_PRIVATE_CONVERSATION_PROP";

  /**
   * Property name to wrap result of an async operation invoke. Server
   * side. *
   */
  public final static String FUTURE_RESULT_PROP =
    "__BEA_PRIVATE_FUTURE_RESULT_PROP";

  /** Property name to indicate the WebServiceRuntime . */
  public static final String WEBSERVICE_RUNTIME_PROP =
    "__BEA_PRIVATE_WEBSERVICE_RUNTIME_PROP";

  /** Property name to indicate the authenticated user */
  public static final String SUBJECT_PROP =
    "__BEA_PRIVATE_AUTHENTICATED_SUBJECT_PROP";

  /** Property name to hold the full SOAPMessage object. */
  public final static String MESSAGE_PROP =
    "__BEA_PRIVATE_SOAP_MESSAGE_PROP";

  /** Property name to hold the full Endpoint object. */
  public final static String ENDPOINT_PROP =
    "__BEA_PRIVATE_ENDPOINT_PROP";

  /** Property name to hold the current SSLAdapter. */
  public final static String SSLADAPTER_PROP =
    "__BEA_PRIVATE_SSLADAPTER_PROP";

  /** MIME headers. */
  public final static String MIME_HEADERS_PROP =
    "__BEA_PRIVATE_MIME_HEADERS_PROP";

  /** What message dispatchers to use. */
  public final static String CLIENT_DISPATCHER =
    "weblogic.webservice.core.client-dispatcher";

  /** What properties to copy from local client context for a dynamic call */
  public final static String CONTEXT_PROP =
    "weblogic.webservice.context";

  /** The url for the security.xml configuration file */
  public final static String CLIENT_SECURITY_PROP =
    "weblogic.webservice.security";

  /**
   * The qualified name of the assertions to be applied to the service.
   */
  public final static String REQUEST_SECURITY_ASSERTIONS_PROP =
    "weblogic.webservice.security.assertions.request";

  /**
   * The qualified name of the assertions to be applied to the client.
   */
  public final static String RESPONSE_SECURITY_ASSERTIONS_PROP =
    "weblogic.webservice.security.assertions.response";

  /**
   * The operation dispatched to respond to this message, or
   * <code>null</code> if none.
   */
  Operation getOperation();

  /** Marks this message as a SOAPFault. */
  void setFault(boolean isFault);

  /** Returns true if this message is to be sent as SOAPFault. */
  boolean hasFault();

  /**
   * Resets the underlying <code>SOAPMessage</code> object and returns
   * the old one.
   */
  SOAPMessage clearMessage();

}
