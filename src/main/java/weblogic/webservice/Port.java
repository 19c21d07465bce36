package weblogic.webservice;

import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import weblogic.webservice.binding.Binding;
import weblogic.webservice.binding.BindingInfo;

/**
 * Represents the operations defined on an endpoint.&nbsp; A <code>Port</code>
 * is typically used by a WebService endpoint (such as a Java Web Service) to
 * get a hold of its operation(s)--only one in most cases--thereby giving the
 * endpoint access to the WSDL description of this operation.
 * 
 * <p>
 * Assuming <code>Middle</code> is the name of the Java Web Service, a Port
 * object reprensent the <code>MiddleSoap</code> port defined in the service
 * description. Such a catalog is useful for applications that use
 * <code>javax.xml.rpc</code> with help from dynamic proxies in order to
 * access the underlying portMap functionality.
 * 
 * 
 * @see javax.xml.rpc.Stub
 * @see javax.xml.rpc.encoding.TypeMappingRegistry
 * 
 * 
 */
public interface Port {

	/**
	 * Retrieves the name of the port.
	 */
	public String getName();

	/**
	 * Sets the name of a port. This method overloads what is given to
	 * WebService's <i>addPort</i> methods.
	 */
	public void setName(String name);

	/**
	 * Returns the name of the JWS assigned to this port.
	 */
	public String getTypeName();

	/**
	 * Assigns the name of the JWS to this port. The JWS can handle the request.
	 * 
	 * @param type
	 *            The name of JWS implementing this port.
	 */
	public void setTypeName(String type);

	/**
	 * Returns the HTTP user name used to access a protected portMap.
	 */
	public String getUserName();

	/**
	 * Assign a HTTP user name that is used to access a protected portMap.
	 */
	public void setUserName(String username);

	/**
	 * Retrieves the HTTP password used to access a protected portMap.
	 */
	public String getPassword();

	/**
	 * Assign a HTTP password that is used to access a protected portMap.
	 */
	public void setPassword(String password);

	/**
	 * The session Id if this request belongs to a session.
	 */
	public String getSessionID();

	/**
	 * Assigns the sessionID. If this request belongs to a session of calls,
	 * assigning a valid session will tell the client code to pass that to the
	 * remote endpoint.
	 */
	public void setSessionID(String sessionID);

	/**
	 * Gets the BindingInfo for this Port.
	 * 
	 * @see weblogic.webservice.binding.BindingInfo
	 */
	public BindingInfo getBindingInfo();

	/**
	 * Sets the BindingInfo for this Port.
	 * 
	 * @see weblogic.webservice.binding.BindingInfo
	 */
	public void setBindingInfo(BindingInfo bindingInfo);

	/**
	 * Returns the HandlerRegistry associated with this Port.
	 * 
	 * @see javax.xml.rpc.handler.HandlerRegistry
	 * @see javax.xml.rpc.handler.HandlerInfo
	 */
	public HandlerRegistry getHandlerRegistry();

	/**
	 * Sets the HandlerRegistry associated with this Port.
	 * 
	 * @see javax.xml.rpc.handler.HandlerRegistry
	 * @see javax.xml.rpc.handler.HandlerInfo
	 */
	public void setHandlerRegistry(HandlerRegistry handlerRegistry);

	/**
	 * Finds an operation in the list of operations based on its name.
	 * 
	 * @return The matched operation, or null if no match is found.
	 */
	public Operation getOperation(String opName);

	/**
	 * Adds an operation with the given name to this port.
	 * 
	 * @return The operation that was added.
	 */
	public Operation addOperation(String opName);

	/**
	 * Adds an operation to this port if the operation is unique, i.e the
	 * operation is not already registered to this port.
	 * 
	 * @param operation
	 *            The operation to add to this port. The operation must be
	 *            completed. In other words, it must have both its name, input, and
	 *            output parameters properly set before getting added.
	 */
	public void addOperation(Operation operation);

	/**
	 * Adds an operation to this port if the operation is unique, i.e the
	 * operation is not already registered to this port. The operation is set with
	 * the supplied array of handlers.
	 * 
	 * @return The entry that was added to this operation. A null value is
	 *         returned if the operation could not be added.
	 */
	public Operation addOperation(String opName, HandlerInfo[] infos);

	/**
	 * Removes an operation.
	 */
	public void removeOperation(String opName);

	/**
	 * Returns an iterator of all the Operations from this webService.
	 */
	public Iterator getOperations();

	/**
	 * Used by Client SOAP runtime only.
	 */
	public void invoke(Binding binding, Map context) throws SOAPException;

	/**
	 * Called when this port is not going to be used anymore.
	 */
	public void destroy();

	/**
	 * WebService points to its Port. Here is the getter.
	 */
	public WebService getService();

	/**
	 * Upon recieving an incoming message, finds an operation match from the
	 * SOAPBody. If the operation could not be found, then it tries with the action
	 * SOAPHeader.
	 */
	public Operation findOperation(SOAPElement body);

	/** Returns the optional style. */
	public String getStyle();

	/** Sets the optional style. */
	public void setStyle(String value);

	/** Check if a Port is RPC style */
	public boolean isRpcStyle();

	/** Check if a Port is DOCUMENT style */
	public boolean isDocumentStyle();

	/**
	 * Returns the Type Mapping Registry for this Port.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public TypeMappingRegistry getTypeMappingRegistry();

	/**
	 * Set the Type Mapping Registry for this Port.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public void setTypeMappingRegistry(TypeMappingRegistry reg);
}
