package weblogic.webservice;

import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

/**
 * This interface is designed for internal use only. It encapsulates a handler
 * chain, IOW a collection of SOAPHandlers.
 * 
 */

public interface HandlerChain {

	/**
	 * Initializes a SOAPHandler chain using the supplied array of
	 * {@link HandlerInfo}objects.
	 */
	public abstract void init(HandlerInfo[] handlerInfos);

	/** For request message. */
	public abstract boolean handleRequest(MessageContext messageContext);

	/** For response message. */
	public abstract boolean handleResponse(MessageContext messageContext);

	/** Called before the chain is discarded. */
	public abstract void destroy();
}
