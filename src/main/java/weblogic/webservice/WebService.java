package weblogic.webservice;

import java.util.Iterator;

import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;
import javax.xml.soap.SOAPElement;

import weblogic.webservice.context.ContextNotFoundException;
import weblogic.webservice.context.WebServiceContext;
import weblogic.xml.security.specs.SecurityDD;
import weblogic.xml.xmlnode.XMLNode;

/**
 * Representation of a WSDL service.&nbsp; <code>WebService</code> objects are
 * used as an in-memory representation of a WSDL service type.&nbsp; This object
 * is widely used for both server and client applications.&nbsp;
 * 
 * <p>
 * <em>Sample code for client operation:</em>
 * 
 * <pre>
 * WebService ws =
 *       WebServiceFactory.newInstance().readWSDL(
 *               &quot;http://middle.example/Middle?WSDL&quot;);
 * Port port = (Port) ws.getPorts().next();
 * </pre>
 * 
 * <p>
 * <em>Sample code for server operation:</em>
 * 
 * <pre>
 * xmlns:cs=&quot;urn:bw-codeserver&quot;
 * xmlns:tns=&quot;A namespace per enterprise&quot;
 * 
 * WebService service = WebServiceFactory.newInstance(cs).newWebService();
 * service.setName(&quot;MyService&quot;);
 * service.setTargetNamespace(&quot;http://tns.example/&quot;);
 * service.setTypes(&quot;&lt;cs:schema targetNamespace='&quot; + xqName.getNamespaceURI()
 * 		+ &quot;'&gt;&quot; + &quot;&lt;cs:element name='getId' type='xsd:string' /&gt;&quot;
 * 		+ &quot;&lt;cs:element name='getIdResponse' type='xsd:string' /&gt;&quot;
 * 		+ &quot;&lt;/cs:schema&gt;&quot;);
 * Port port = service.addPort(&quot;MyServicePort&quot;);
 * Operation op = port.addOperation(&quot;getId&quot;);
 * 
 * // Create an input operation...
 * Message input = op.getInput();
 * 
 * Part param = input.addPart();
 * param.setName(&quot;in&quot;);
 * param.setXMLType(&quot;tns:getId&quot;);
 * 
 * // Create an output operation...
 * Message output = op.getOutput();
 * 
 * Part param = output.addPart();
 * param.setName(&quot;out&quot;);
 * param.setElement();
 * param.setXMLType(&quot;ws:out&quot;);
 * </pre>
 * 
 * <p>
 * Developer added the possibility to declare the WSDL 1.1's <i>&lt;
 * types&gt;</i> using plain-old XML Schema. The developer should then do as
 * follow:
 * 
 * <pre>
 * xmlns:cs=&quot;urn:bw-codeserver&quot;
 * xmlns:tns=&quot;A namespace per enterprise&quot;
 * 
 * // x is a string representing the &lt;types&gt; component of a WSDL 1.1
 * // Application Content
 * XMLNode types = XMLNode
 * 		.createInstance(x, weblogic.xml.stream.XMLInputStreamFactory
 * 				.newInstance());
 * service.setTypes(types);
 * </pre>
 * 
 * <p>
 * If the &lt;types&gt; component is not provided, then developer *must* define
 * all Parts. The order in which the parts are added is the order in which this
 * WebService must handle them; both upon serialization and deserialization.
 * 
 * <pre>
 * class MyRequest {
 * 
 * 	String s;
 * 	int i;
 * 	List strs = new ArrayList();
 * 	// Javabean compliant
 * 	public String getString() {
 * 		return s;
 * 	}
 * 	public void setString(String s) {
 * 		this.s = s;
 * 	}
 * 	// Indexed javabean compliant
 * 	public String getStr(int c) {
 * 		return strs.get(c);
 * 	}
 * 	public void setStr(int c, String s) {
 * 		this.strs.put(c,s);
 * 	}
 * 	// Added declaration like XMLBeans
 * 	public int getInt() {
 * 		return i;
 * 	}
 * 	public void setInt(int i) {
 * 		this.i = i;
 * 	}
 * }
 * 
 * class MyResponse {
 * 	String s;
 * 	int c;
 * 	Vector v = new Vector();
 * 	public MyResponse(String sResponse, int iResponse, String[] args) {
 * 		s = sResponse;
 * 		c = iResponse;
 * 		for (int i = 0, len = args.length; i &lt; len; i++) {
 * 			v.add(args[i]);
 * 		}
 * 	}
 * 	public String getString() {
 * 		return s;
 * 	}
 * 	public Vector getArgs() {
 * 		return v;
 * 	}
 * 	public int getInt() {
 * 		return c;
 * 	}
 * }
 * 
 * Port port = service.addPort(&quot;MyServicePort&quot;);
 * Operation op = port.addOperation(&quot;addOperation&quot;);
 * op.setNamespace(&quot;http://tns.example/&quot;);
 * 
 * Message input = op.getInput();
 * Part param = input.addPart();
 * Message output = op.getOutput();
 * 
 * ...
 * // Input parameter
 * param.setName(&quot;in&quot;);
 * param.setJavaType (MyRequest.class);
 * // Output parameter
 * String schema = &quot;&lt;schema targetNamespace='&quot; + xqName.getNamespaceURI()
 * 			+ &quot;'&gt;&quot; 
 * 			+ &quot;&lt;element name='addOperation'&gt;&quot;
 * 			+ &quot;	&lt;complexType&gt;&quot;
 * 			+ &quot;		&lt;sequence&gt;&quot;
 * 			+ &quot;			&lt;element name='MyRequest'&gt;&quot; 
 * 			+ &quot;				&lt;complexType&gt;&quot; 
 * 			+ &quot;					&lt;sequence&gt;&quot;
 * 			+ &quot;						&lt;element name='string' type='xsd:string' nillable='true' /&gt;&quot;
 * 			+ &quot;						&lt;element name='integer' type='xsd:int' nillable='true' /&gt;&quot;
 * 			+ &quot;					&lt;/sequence&gt;&quot; 
 * 			+ &quot;				&lt;/complexType&gt;&quot;
 * 			+ &quot;			&lt;/element&gt;&quot; + &quot;		&lt;/sequence&gt;&quot;
 * 			+ &quot;	&lt;/complexType&gt;&quot;
 * 			+ &quot;&lt;/element&gt;&quot;
 * 			+ &quot;&lt;element name='addOperationResponse'&gt;&quot;
 * 			+ &quot;	&lt;complexType&gt;&quot;
 * 			+ &quot;		&lt;sequence&gt;&quot; 
 * 			+ &quot;			&lt;element name='MyResponse'&gt;&quot;
 * 			+ &quot;				&lt;complexType&gt;&quot;
 * 			+ &quot;					&lt;sequence&gt;&quot;
 * 			+ &quot;						&lt;element name='string' type='xsd:string' nillable='true' /&gt;&quot;
 * 			+ &quot;						&lt;element name='integer' type='xsd:int' signature='false' /&gt;&quot;
 * 			+ &quot; 						&lt;element name='args' type='xsd:string' signature='false' max-occurs='unbounded' nillable='true' /&gt;&quot;
 * 			+ &quot;					&lt;/sequence&gt;&quot;
 * 			+ &quot;				&lt;/complexType&gt;&quot;
 * 			+ &quot;			&lt;/element&gt;&quot;
 * 			+ &quot;		&lt;/sequence&gt;&quot;
 * 			+ &quot;	&lt;/complexType&gt;&quot;
 * 			+ &quot;&lt;/element&gt;&quot; 
 * 			+ &quot;&lt;/schema&gt;&quot;;
 * 
 * </pre>
 * 
 * <code>WebService</code> objects contain the following member variables:
 * 
 * <ol>
 * <li> The service name. For example, MyService. For a conversational service,
 * define the name of a conversational class.
 * <p>
 * 
 * <li> The target-Namespace. For example, http://namespace.example
 * <p>
 * 
 * <li> The service namespace -- as used as the &lt;types&gt; elements. In some
 * cases, this namespace is different from the target-Namespace.
 * <p>
 * 
 * <li> A collection of user defined handlers for this service.
 * <p>
 * 
 * <li> A collection of ports.
 * </ol>
 * 
 * <p>
 * WebService objects are specific to WebLogic Server and should be used only
 * when developing from scracth. There are also situations, in a client
 * environment, where a WebService object would be adequate. For example, such
 * scenario would happen if you write a Web service that is being tested against
 * some WSDLs ...and that you do not know in advance which WSDL is going to the
 * most prevalent for a particular test.
 * 
 * @see Port
 * @see Operation
 * @see Message
 * @see Part
 * 
 */
public interface WebService {
	/**
	 * Returns the name for this WebService.
	 */
	public String getName();

	/**
	 * Sets the name for this WebService. This method overloads what is given in
	 * the service definition at creation time.
	 */
	public void setName(String name);

	/**
	 * Sets a target namespace for this WebService. This method overloads what is
	 * given in the service definition at creation time.
	 * 
	 * @see #getTargetNamespace
	 */
	public void setTargetNamespace(String tn);

	/**
	 * Returns the target namespace for this WebService. This method returns a null
	 * value if no target namespace has been set.
	 * 
	 * @see #setTargetNamespace
	 */
	public String getTargetNamespace();

	/** Returns the <i>&lt;types&gt;</i> XML node. */
	public XMLNode getTypes();

	/**
	 * Specifies the XML Schema to use for this WebService.
	 */
	public void setTypes(XMLNode xn);

	/**
	 * Creates a new port with name portName, and add it to the list of ports
	 * defined by this WebService. The portName must not already be defined in
	 * another port, service.
	 * 
	 * 
	 * @param portName
	 *            Name of the new port.
	 * 
	 * @return The newly created port, else null if it is already defined, or the
	 *         portName is invalid.
	 * @see #getPort
	 * @see #getPortForType
	 */
	public Port addPort(String portName);

	/**
	 * Creates a new port with a name and associates it with this WebService. The
	 * portName must not already be defined in another port, service. The handler
	 * registry is added to this port and its operations.
	 * 
	 * @param portName
	 *            Name of the new port.
	 * 
	 * @return The newly created port, else null if it is already defined.
	 * 
	 * @see #setName
	 * @see Port#addOperation(String, HandlerInfo[])
	 * @see Operation#getHandlerInfos
	 */
	public Port addPort(String portName, HandlerRegistry handlerRegistry);

	/**
	 * Finds a port from the list of defined ports. If no port matching the name
	 * has been found, tries again by using getPort(String typeName).
	 * 
	 * 
	 * @param portName
	 *            Name (or type name) of the port that is being sought for.
	 * 
	 * @return The Port matching the supplied name or typeName.
	 * @see #addPort
	 * @see #getPortForType
	 */
	public Port getPort(String portName);

	/**
	 * Finds a port from the list of defined ports. This method only compares
	 * string values defined for <b>typeName</b> (JWS type name), and each port
	 * type name. If no port matcthing the type name has been found, tries again
	 * by using <b>getPort</b> (lookup based on port and not type).
	 * 
	 * 
	 * @param typeName
	 *            Can be the name of a JWS (Java Web Service) <i>or</i> SWS
	 *            (Conversational Service). Or it can be the fully SOAPQualified
	 *            name of WSDL 1.1 portType.
	 * 
	 * @return The port associated to this typeName, else null if no such port
	 *         exists.
	 * 
	 * @see #addPort
	 * @see #getPort(String)
	 */
	public Port getPortForType(String typeName);

	/**
	 * Finds a port from the list of defined ports. This method only compares
	 * string values defined for portName. This method is similar to
	 * <code>getPort(String)</code>, except that it takes a namespace as a
	 * parameter.
	 * 
	 * @param portName
	 *            The name of the port wanted.
	 * 
	 * @param namespace
	 *            The namespace of the port wanted
	 * 
	 * @return The Port matching the supplied name, else null if no matching port
	 *         is found.
	 * 
	 * @see #getPort(String)
	 */
	public Port getPort(String portName, String namespace);

	/**
	 * Returns an Iterator of all port objects currently associated with this
	 * service.
	 * 
	 * @return An Iterator of all Ports managed for this service, else null if
	 *         there are no ports associated to this service.
	 */
	public Iterator getPorts();

	/** Returns the SecurityDD corresponding to the security model, if any. */
	public SecurityDD getSecurity();

	/**
	 * Sets the security model for this service.
	 * 
	 * @see weblogic.xml.security.specs.SecurityDD
	 */
	public void setSecurity(SecurityDD sdd);

	/**
	 * Returns the HandlerInfo's corresponding to the Handler chain. This array
	 * corresponds to the array of Handler's returned from getHandlers()
	 */
	public HandlerInfo[] getHandlerInfos();

	/** Sets the HandlerInfo's corresponding to the Handler chain. */
	public void setHandlerInfos(HandlerInfo[] infos);

	/**
	 * Returns the server handler chain for this WebService.
	 * 
	 * @see HandlerChain
	 */
	public HandlerChain getServerHandlerChain();

	/**
	 * Called when this service is not going to be used anymore.
	 */
	public void destroy();

	/**
	 * Finds an operation of this service by its name.
	 */
	public Operation findOperation(String opname);

	/**
	 * Upon recieving an incoming message, finds an operation match from the
	 * SOAPBody. If the operation could not be found, then it tries with the action
	 * SOAPHeader.
	 */
	public Operation findOperation(SOAPElement body);

	/**
	 * Returns the context of a web service.
	 * 
	 * @return An object, never <tt>null</tt> that can be used to manage one or
	 *         more Web services. If no context can be found, new one is
	 *         automatically created and returned by this method.
	 * 
	 * @see WebServiceContext
	 */
	public WebServiceContext context();

	/**
	 * This is a run time object only used for converstional Web services. It does
	 * the following:
	 * <ol>
	 * <li>Get the dynamic context from the incoming message's protocol headers,
	 * then book keeping.
	 * <li>Apply JACindi authorization logic to the coming request.
	 * <li>Join the context propagated from the last service invoked.
	 * <li>Return the context if injection succeeded, or else create a context if
	 * no context can be retrieved from the incoming message. Or throw
	 * ContextNotFoundException it the conversation id is not found.
	 * <ol>
	 * 
	 * @exception ContextNotFoundException
	 *                An invalid conversation id is found on the incoming message.
	 * @see WebServiceContext
	 */
	public WebServiceContext joinContext() throws ContextNotFoundException;

	/** If true, WSDL is created and exposed on deploy. */
	public boolean getExposeWSDL();

	/**
	 * If setting is true, a WSDL is created and exposed on deploy.
	 */
	public void setExposeWSDL(boolean b);

	/**
	 * Sets the protocol for this service. HTTP, HTTPS or both must be supplied.
	 * Some service endpoint may only be available via SSL (ExposeWSDL through
	 * HTTPS).
	 */
	public void setProtocol(String value);

	/** Gets the protocol for this service. */
	public String getProtocol();

	/**
	 * Returns the Type Mapping Registry for this WebService.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public TypeMappingRegistry getTypeMappingRegistry();

	/**
	 * Set the Type Mapping Registry for this WebService.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public void setTypeMappingRegistry(TypeMappingRegistry reg);

	/**
	 * Specifies the size of the buffet used when intercepting a stream for a
	 * response. This method is meant to be called before the client code is
	 * expected to issue a request.
	 * 
	 * @param size
	 *            The desired buffer size. A value less than or equal to zero
	 *            resets the buffer to a big enough value to hold the full
	 *            response.
	 * 
	 * @see #getResponseBufferSize
	 */
	public void setResponseBufferSize(int size);

	/**
	 * Returns the requested buffer size that is used when receiving a resulting
	 * message on the client side.
	 * 
	 * @see #setResponseBufferSize
	 */
	public int getResponseBufferSize();
}
