package weblogic.webservice;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPException;

import weblogic.webservice.async.AsyncInfo;
import weblogic.webservice.async.FutureResult;

/**
 * Corresponds to a W3C WSDL 1.1 operation.&nbsp; Contains the WSDL definitions
 * from an operation node.
 * 
 * 
 * <p>
 * <p>
 * A typical use for an Operation is to retrieve a list of all declared faults,
 * for example, to add support for SOAP faults in a client application. The
 * following code illustrates how to use an Operation for that purpose.
 * 
 * <pre>
 * Port port = service.getPort(&quot;SimpleSoap&quot;);
 * Operation op = port.getOperation(&quot;m&quot;);
 * 
 * // Get an iterator over all faults declared for the operation.
 * Iterator faultIt = op.getFaults();
 * 
 * while (faultIt.hasNext()) {
 * 	Message faultMessage = (Message) faultIt.next();
 * 	Iterator partIt = faultMessage.getParts();
 * 	while (partIt.hasNext()) {
 * 		Part part = (Part) partIt.next();
 * 		// The Part has the name of the exception, the Java class to marshall
 * 		// to/from, the XML QName for
 * 		// the fault/exception, and the namespace for the fault.
 * 
 * 	}
 * }
 * </pre>
 * 
 * @see javax.xml.rpc.encoding.TypeMappingRegistry
 */
public interface Operation {

	/**
	 * Style values named by setStyle and getStyle.
	 */
	public final static String RPC = "rpc";
	public final static String DOCUMENT = "document";
	public final static String DOCUMENT_WRAPPED = "documentwrapped";
	/**
	 * Conversation phase values named by setConversationPhase and getConversationPhase; the
	 * persist duration time only has meaning for an operation in the START phase.
	 */
	public final static String CONVERSATION_NONE = "NONE";
	public final static String CONVERSATION_START = "START";
	public final static String CONVERSATION_FINISH = "FINISH";
	public final static String CONVERSATION_CONTINUE = "CONTINUE";

	/**
	 * Returns the name of this operation.
	 */
	public abstract String getName();

	/**
	 * Sets the name of this operation.
	 */
	public abstract void setName(String opName);

	/**
	 * Returns the XML namespace for this operation. The namespace applies to all
	 * members of the operation.
	 */
	public abstract String getNamespace();

	/**
	 * Sets the XML namespace for this operation. The namespace applies to all
	 * members of the operation.
	 */
	public abstract void setNamespace(String namespace);

	/**
	 * Returns the input message for this operation.
	 */
	public abstract Message getInput();

	/**
	 * Returns the output message for this operation.
	 */
	public abstract Message getOutput();

	/**
	 * Returns an <tt>Iterator</tt> of <tt>Message</tt> objects for faults
	 * associated with this operation.
	 */
	public abstract Iterator getFaults();

	/**
	 * Returns a named fault for this operation.
	 * 
	 * 
	 * @param name
	 *            Name of the fault.
	 * 
	 * @return Returns a fault <tt>Message</tt> object that is found, else
	 *         <tt><b>null</b></tt> fi not found.
	 */
	public abstract Message getFault(String name);

	/**
	 * Adds a fault for this operation. Adds a fault and associates it with
	 * this operation. No corresponding Java bean is associated with this fault.
	 * 
	 * @return The newly created fault.
	 */
	public abstract Message addFault();

	/**
	 * Returns the SOAPAction associated with this operation.
	 */
	public abstract String getSoapAction();

	/**
	 * Sets the SOAPAction for this operation. Controls operation dispatch on the
	 * server. By default, operation name is used to dispatch a request to the
	 * correct service endpoint operation. If SOAPAction is supplied, it is used
	 * instead of the operation name.
	 */
	public abstract void setSoapAction(String action);

	/**
	 * Returns the current parameter-order for the parts of this operation.
	 */
	public abstract String[] getParameterOrder();

	/**
	 * Sets the parameter-order for this operation and all its messages. Arranges
	 * the order of all parameters in each message according to the
	 * parameterOrder string supplied.
	 */
	public abstract void setParameterOrder(String parameterOrder);

	/**
	 * Sets the parameter-order for this operation and all its messages from an
	 * array of parameter names.
	 */
	public abstract void setParameterOrder(String[] parameters);

	/**
	 * Sets the style of the operation. The style is a grammar for the operation.
	 * 
	 * @see #RPC
	 * @see #DOCUMENT
	 * @see #DOCUMENT_WRAPPED
	 */
	public abstract void setStyle(String value);

	/**
	 * Gets the style of the operation. The style specifies whether the style
	 * belongs to a RPC-style operation, or a document-style operation.
	 * 
	 * @see #RPC
	 * @see #DOCUMENT
	 * @see #DOCUMENT_WRAPPED
	 */
	public abstract String getStyle();

	/**
	 * Check if a Operation is DOCUMENT style
	 */
	public abstract boolean isDocumentStyle();

	/**
	 * Make a Operation DOCUMENT style
	 */
	public abstract void setDocumentStyle();

	/**
	 * Check if a Operation is RPC style
	 */
	public abstract boolean isRpcStyle();

	/**
	 * Make a Operation RPC style
	 */
	public abstract void setRpcStyle();

	/**
	 * Determines whether an operation returns an output message.
	 * 
	 * @return <code>true</code> if this operation only receives an input
	 *         message, else <code>false</code> if this operation expects to
	 *         return an output message.
	 */
	public abstract boolean isOneway();

	/**
	 * Determines whether an operation expects to return an output message, or
	 * just an input message.
	 * 
	 * @param b
	 *            If set to <code>true</code> then this operation only receives
	 *            an input message, else <code>false</code> if this operation
	 *            expects to return an output message.
	 */
	public abstract void setOneway(boolean b);

	/**
	 * Sets the phase for this operation. Phases are needed for conversational
	 * service only.
	 * 
	 * @see #CONVERSATION_CONTINUE
	 * @see #CONVERSATION_FINISH
	 * @see #CONVERSATION_NONE
	 * @see #CONVERSATION_START
	 */
	public abstract void setConversationPhase(String phase);

	/**
	 * Retrieves the phase for this operation.
	 * 
	 * @see #CONVERSATION_CONTINUE
	 * @see #CONVERSATION_FINISH
	 * @see #CONVERSATION_NONE
	 * @see #CONVERSATION_START
	 */
	public abstract String getConversationPhase();

	/**
	 * Sets the approximate time that an operation should persist in seconds. This
	 * is needed only for the <em>stateful conversational session</em> service
	 * model. If this operation initiates a new conversation itself, this value
	 * tells the client how long the conversation should stay alive without being
	 * used, before being removed from cache. <br>
	 * 
	 * This value only means something when the conversation phase is set to
	 * <code>CONVERSATION_START</code>.
	 */
	public abstract void setPersistDurationTime(int seconds);

	/**
	 * Retrieves the approximate time that an operation should persist in seconds.
	 * This is needed only for the <em>stateful conversational session</em>
	 * service model. If this operation initiates a new conversation itself, this
	 * value tells the client how long the conversation should stay alive without
	 * being used, before being removed from cache. <br>
	 * 
	 * This value only means something when the conversation phase is set to
	 * <code>CONVERSATION_START</code>.
	 */
	public abstract int getPersistDurationTime();

	/** Returns the HandlerInfos corresponding to this operation. */
	public abstract HandlerInfo[] getHandlerInfos();

	/** Sets the handler infos associated wtih this operation. */
	public abstract void setHandlerInfos(HandlerInfo[] handlerInfos);

	/** Returns the return part for this operation. */
	public Part getReturnPart();

	/**
	 * Invokes this operation using the supplied argument values.
	 * 
	 * @param args
	 *            An array of Objects that contains the incoming arguments.
	 *            Alternatively, this argument can be ServletRequest. In that
	 *            case, the argument is as previous with an extra ServletRequest
	 *            object at the end of the list. In other words, the order of
	 *            arguments on this method must follow the order of those
	 *            arguments declared by the WebMethod.
	 * 
	 * @return If this is a request/response operation, an Object containing the
	 *         return result value from the target method, else if a one-way
	 *         operation returns null.
	 */
	public Object invoke(Object[] args) throws SOAPException, SOAPFaultException,
			IOException;

	/**
	 * Invokes the coresponding method in SOAP.
	 * 
	 * @param context
	 *            A dynamic context to use with this invocation of the target
	 *            method.
	 * 
	 * @param args
	 *            An array of Objects that contains the incoming arguments.
	 *            Alternatively, this argument can be ServletRequest. In that
	 *            case, the argument is as previous with an extra ServletRequest
	 *            object at the end of the list. In other words, the order of
	 *            arguments on this method must follow the order of those
	 *            arguments declared by the WebMethod.
	 * 
	 * @return If this is a request/response operation, an Object containing the
	 *         return result value from the target method, else if a one-way
	 *         operation returns null.
	 */
	public Object invoke(Map context, Object[] args) throws SOAPException,
			SOAPFaultException, IOException;

	/**
	 * Asynchronously invokes the coresponding method in SOAP.
	 * 
	 * @param callContext
	 *            A dynamic context to use with this invocation of the target
	 *            method.
	 * @param args
	 *            An array of Objects that contains the incoming arguments.
	 *            Alternatively, this argument can be ServletRequest. In that
	 *            case, the argument is as previous with an extra ServletRequest
	 *            object at the end of the list. In other words, the order of
	 *            arguments on this method must follow the order of those
	 *            arguments declared by the WebMethod.
	 * @param asyncInfo
	 *            Contains asynchronous callback behavior and information. It must
	 *            not be <code>null</code>.
	 * @param pw
	 *            Only for debugging purposes.
	 * @return A future holding the result of the invocation.
	 */
	public FutureResult asyncInvoke(Map callContext, Object[] args,
			AsyncInfo asyncInfo, PrintStream pw) throws SOAPException,
			SOAPFaultException, IOException;

	/**
	 * Returns the associated invocation handler.
	 * 
	 * @return An invocation handler, or null if no invocation handler has been
	 *         use for this operation.
	 */
	public InvocationHandler getInvocationHandler();

	/**
	 * Sets the associated invocation handler.
	 */
	public void setInvocationHandler(InvocationHandler ih);

	/**
	 * Used by Client SOAP runtime only.
	 */
	public void process(WLMessageContext messageContext) throws SOAPException;

	/**
	 * Called when this operation is not going to be used anymore.
	 */
	public void destroy();

	/**
	 * Operation is descendant of Port. Here is the getter.
	 */
	public Port getPort();

	/**
	 * Sets the input message for this operation.
	 * 
	 * @param message
	 *            An erroneous value will be indicated by either the return
	 *            message is null, or the returned message does not have any
	 *            parts.
	 */
	public void setInput(Message message);

	/**
	 * Sets the output message for this operation.
	 * 
	 * @param message
	 *            An erroneous value will be indicated by either the return
	 *            message is null, or the returned message does not have any
	 *            parts.
	 */
	public void setOutput(Message message);

	/**
	 * Returns the Type Mapping Registry for this Operation.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public TypeMappingRegistry getTypeMappingRegistry();

	/**
	 * Set the Type Mapping Registry for this Operation.
	 * 
	 * @see javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public void setTypeMappingRegistry(TypeMappingRegistry reg);

	/**
	 * Invokes this operation with a property map and a header map.
	 * 
	 * @param context
	 *            A property map that dynamically controls the invocation of the
	 *            target method. Specifically, controls, when using a client
	 *            stack, anything from security controls to stub property setting.
	 * @param headers
	 *            A map where incoming headers can be communicated back to the
	 *            client. This is, the server upon returning the result may send
	 *            SOAP header blocks. This map is one vehicle to communicate those
	 *            headers to the caller. For example, this map may contain the
	 *            ContentType, and other similar headers added thru the HTTP
	 *            transport layer.
	 * @param pw
	 *            Only for debugging purposes.
	 * @return If this is a request/response operation, an Object containing the
	 *         return result value from the target method, else if a one-way
	 *         operation returns null.
	 */
	public Object invoke(Map context, Map headers, PrintStream pw)
			throws SOAPException, SOAPFaultException, IOException;
}
